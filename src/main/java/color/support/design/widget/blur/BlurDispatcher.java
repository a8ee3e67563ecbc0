/*
 * Chooses the blur implementation once, in the constructor: RenderScript blur when the ColorOS
 * version is 11 or higher, the SDK is 26 or higher and blur is not disabled for the context;
 * otherwise there is no delegate. Without a delegate, blur returns null and cancel does nothing,
 * so callers have to handle a null bitmap.
 */
package color.support.design.widget.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.calvofen.support.util.ColorOsVersionUtil;
import com.calvofen.support.util.ColorViewUtils;

/**
 * 模糊实现分发器，根据ColorOS和Android版本选择模糊实现
 *
 */
public final class BlurDispatcher implements BlurImpl {
    private BlurImpl delegate;

    public BlurDispatcher(Context context, BlurOptions options) {
        if (ColorOsVersionUtil.getColorOsVersion() >= 11 && Build.VERSION.SDK_INT >= 26) {
            // ColorOS 11 及 Android O 及以上使用RenderScript模糊
            if (!ColorViewUtils.isBlurDisabled(context)) {
                delegate = new RenderScriptBlurImpl(context, options);
            }
        }
        // 其它情况不支持模糊，返回null
    }

    @Override
    public final Bitmap blur(Bitmap bitmap, boolean fromCache, int background) {
        return (delegate != null ? delegate.blur(bitmap, fromCache, background) : null);
    }

    @Override
    public final void cancel() {
        if (delegate != null)
            delegate.cancel();
    }

}
