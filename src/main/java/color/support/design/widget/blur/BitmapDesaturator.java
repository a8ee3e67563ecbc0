/*
 * Process-wide singleton that draws a bitmap through a saturation color filter into a reused
 * output bitmap and returns it. Outputs and their canvases are cached by height, so repeated calls
 * with the same size reuse memory. The returned bitmap is overwritten by the next call of the same
 * size, so a caller that needs to keep a result must copy it.
 */
package color.support.design.widget.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.SparseArray;

public class BitmapDesaturator {
    /**
     * volatile for double-checked locking; the second null check inside the lock stops two threads
     * from each creating an instance.
     */
    private static volatile BitmapDesaturator instance = null;
    private SparseArray bitmapCache;
    private SparseArray canvasCache;
    private Paint paint;
    private Canvas canvas;
    private Bitmap cachedBitmap;

    private BitmapDesaturator() {
        bitmapCache = new SparseArray();
        canvasCache = new SparseArray();
    }

    public static BitmapDesaturator getInstance() {
        if (instance == null) {
            synchronized (BitmapDesaturator.class) {
                if (instance == null)
                    instance = new BitmapDesaturator();
            }
        }

        return instance;
    }

    /**
     * 生成调整饱和度后的bitmap
     */
    public final Bitmap desaturate(final Bitmap source, float sat) {
        if (bitmapCache == null) {
            bitmapCache = new SparseArray();
        }
        if (canvasCache == null) {
            canvasCache = new SparseArray();
        }
        // The paint is built only on the first call, so the sat given then stays in effect and
        // later values are not applied; in setSaturation, 0 gives greyscale and 1 leaves colors
        // unchanged.
        if (paint == null) {
            paint = new Paint();
            final ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(sat);
            final ColorMatrix alphaMatrix = new ColorMatrix();
            alphaMatrix.postConcat(saturationMatrix);
            paint.setColorFilter(new ColorMatrixColorFilter(alphaMatrix));
        }

        // 判断是否需要复用上次的canvas
        final int width = source.getWidth();
        final int height = source.getHeight();

        // Keyed by height only; e.g. 100x50 then 200x50 finds the 100-wide entry, fails the width
        // check and replaces it in both caches.
        Bitmap cachedBitmapItem = (Bitmap) bitmapCache.get(height);
        // 如果 cache bitmap 宽高相等则使用cache bitmap
        if (cachedBitmapItem != null && cachedBitmapItem.getWidth() == width
                && cachedBitmapItem.getHeight() == height) {
            cachedBitmap = cachedBitmapItem;
            // Clears the previous result, which would show through a partly transparent source.
            cachedBitmap.eraseColor(Color.TRANSPARENT);
            canvas = (Canvas) canvasCache.get(height);
        }
        // 否则创建新的bitmap
        else {
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCache.put(height, cachedBitmap);
            Canvas newCanvas = new Canvas(cachedBitmap);
            canvasCache.put(height, newCanvas);
            canvas = newCanvas;
        }

        // 创建新的Canvas
        if (canvas == null && cachedBitmap != null) {
            canvas = new Canvas(cachedBitmap);
        }

        // Drawn at the origin through the filter; the sizes match, so the source fills the output.
        canvas.drawBitmap(source, 0, 0, paint);

        return cachedBitmap;
    }
}
