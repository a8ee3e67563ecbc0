/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur at the radius from the options.
 * Output bitmaps are cached by height, and the input and output allocations are rebuilt only when
 * the size changes, so calls with the same size reuse one output bitmap. cancel ends pending tasks
 * and then, under the lock, destroys the context, the script and the allocations.
 */
package color.support.design.widget.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于 RenderScript 的模糊实现
 *
 */
class RenderScriptBlurImpl extends BaseBlurImpl {
    private static final String TAG = "h";
    private Bitmap outputBitmap;
    /**
     * lock keeps blurBitmap's use of the allocations and script from overlapping with cancel
     * destroying them.
     */
    private final RenderScript renderScript;
    private final ScriptIntrinsicBlur blurScript;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private final Object lock;
    private Map bitmapCache;
    private int cachedWidth, cachedHeight;

    public RenderScriptBlurImpl(Context context, BlurOptions options) {
        super(options);
        lock = new Object();
        bitmapCache = new HashMap();

        renderScript = RenderScript.create(context);
        // U8_4 is four 8-bit channels per pixel, matching ARGB_8888 bitmaps.
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    @Override
    public final Bitmap blur(Bitmap bitmap, boolean useCache, int sampleSize) {
        return blurBitmap(bitmap);
    }

    @Override
    public final void cancel() {
        super.cancel();
        // Held so destruction cannot run in the middle of a blur.
        synchronized (lock) {
            if (renderScript != null)
                renderScript.destroy();
            if (blurScript != null)
                blurScript.destroy();
            releaseAllocations();
        }
    }

    private Bitmap blurBitmap(Bitmap bitmap) {
        // 判断是否需要复用上次的bitmap
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // Keyed by height only, like the desaturator; a same-height bitmap of another width gets a
        // new output that replaces the entry.
        Bitmap cachedBitmap = (Bitmap) bitmapCache.get(height);
        // 如果 cache bitmap 宽高相等则使用cache bitmap
        if (cachedBitmap != null && cachedBitmap.getWidth() == width
                && cachedBitmap.getHeight() == height) {
            outputBitmap = cachedBitmap;
        }
        // 否则创建新的bitmap
        else {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCache.put(height, outputBitmap);
        }

        synchronized (lock) {
            // Allocations are sized to the bitmap, so they are rebuilt on first use or when either
            // side changes, e.g. 100x50 then 100x60; equal sizes reuse them and only copy the new
            // pixels in.
            if (inputAllocation == null
                    || cachedWidth != width || cachedHeight != height) {
                cachedWidth = width;
                cachedHeight = height;
                releaseAllocations();
                inputAllocation = Allocation.createFromBitmap(renderScript, bitmap,
                        Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT);
                outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            }
            inputAllocation.copyFrom(bitmap);
            // Read on every call; ScriptIntrinsicBlur accepts radii above 0 and up to 25.
            blurScript.setRadius(options.getRadius());

            blurScript.setInput(inputAllocation);
            // The blurred result goes into the output allocation and is then copied into the
            // cached output bitmap.
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(outputBitmap);
        }

        return outputBitmap;
    }

    /**
     * Each field is nulled after destroy, so the next blur sees a null input allocation and
     * rebuilds both.
     */
    private void releaseAllocations() {
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
    }
}
