package color.support.design.widget.blur;

import android.graphics.Bitmap;

/**
 * 模糊实现基类，具体实现类：{@link RenderScriptBlurImpl}
 *
 */
public interface BlurImpl {
    /**
     * 开始模糊任务
     * @param bitmap 需要模糊的背景图片
     */
    public Bitmap blur(Bitmap bitmap, boolean useCache, int sampleSize);

    /**
     * Implementations may release their resources here. After RenderScriptBlurImpl.cancel(), that
     * instance can no longer blur.
     */
    public void cancel();
}
