/*
 * Mutable holder for a source bitmap and a blur radius, set through two setters.
 */
package color.support.design.widget.blur;

import android.graphics.Bitmap;

/**
 * 模糊配置
 *
 */
public final class BlurConfig {

    private Bitmap bitmap;
    private int radius;

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void setRadius(int radius) {
        this.radius = radius;
    }

}
