/*
 * Draws a blurred copy of the part of another view that lies under this one. On each draw it
 * renders that view into an offscreen bitmap the size of this view, shifted by the gap between the
 * two views' window positions. It then passes the bitmap to the blur and paints the result. The
 * pre-draw listener is registered only while the view is attached, and detaching also cancels the
 * blur.
 */
package color.support.design.widget.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * 模糊视图：绘制其下方视图（{@link #setBlurredView}）模糊后的图像
 *
 * Blur runs through {@link BlurDispatcher}; where the system offers none, the view draws nothing
 * and {@link #isBlurEnabled()} says so.
 */
public class ColorBlurringView extends View {
    View blurredView;
    private final BlurImpl blurImpl;
    private final BlurPreDrawListener preDrawListener;
    private Bitmap bitmapToBlur;
    private Canvas blurringCanvas;
    private boolean blurEnabled = true;

    public ColorBlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blurImpl = new BlurDispatcher(context, new BlurBuilder().build());
        preDrawListener = new BlurPreDrawListener(this);
    }

    /**
     * 设置需要被模糊的视图（位于本视图下方）
     */
    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    /**
     * False once a draw has found that the system offers no blur.
     */
    public boolean isBlurEnabled() {
        return blurEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        blurImpl.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The bitmap and its canvas are reused across draws and rebuilt only when the size
        // changes; e.g. a 200 by 100 view keeps one 200 by 100 bitmap until it is resized.
        if (bitmapToBlur == null || bitmapToBlur.getWidth() != getWidth() || bitmapToBlur.getHeight() != getHeight()) {
            bitmapToBlur = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            blurringCanvas = new Canvas(bitmapToBlur);
        }
        // 将被模糊视图中位于本视图下方的部分绘制到位图中
        int[] blurredLocation = new int[2];
        int[] location = new int[2];
        blurredView.getLocationInWindow(blurredLocation);
        getLocationInWindow(location);
        // The reused bitmap still holds the last frame, so it is cleared first; otherwise
        // transparent parts of the blurred view would show the old image.
        bitmapToBlur.eraseColor(Color.TRANSPARENT);
        blurringCanvas.save();
        // Shifting by the blurred view's position less this view's puts the region under this view
        // at the bitmap's origin; e.g. blurred view at y 0 and this view at y 300 gives -300, so
        // row 300 lands on row 0.
        blurringCanvas.translate(blurredLocation[0] - location[0], blurredLocation[1] - location[1]);
        blurredView.draw(blurringCanvas);
        blurringCanvas.restore();

        Bitmap blurred = blurImpl.blur(bitmapToBlur, false, 0);
        // A null result counts as no blur available; the flag is recomputed on every draw, so it
        // follows the latest result.
        blurEnabled = blurred != null;
        if (blurEnabled) {
            canvas.drawBitmap(blurred, 0, 0, null);
        }
    }
}
