/*
 * Runs the marker slide on message 17, restarting the shared animator each time so that a new page
 * selection interrupts the slide in progress.
 */
package color.support.v7.widget.pageindicator;

import android.os.Handler;
import android.os.Message;

final class IndicatorHandler extends Handler {
    final ColorPageIndicator indicator;

    IndicatorHandler(ColorPageIndicator indicator) {
        this.indicator = indicator;
    }

    public final void handleMessage(Message msg) {
        // Message 17 restarts the slide animation
        if (msg.what == 17 && indicator.slideAnimator != null) {
            // Set before cancel() so the interrupted run's end callback skips its width reset;
            // onAnimationStart clears it again for the new run.
            if (!indicator.animationCancelled)
                indicator.animationCancelled = true;
            if (indicator.slideAnimator != null && indicator.slideAnimator.isRunning())
                indicator.slideAnimator.cancel();
            indicator.slideAnimator.start();
        }
        super.handleMessage(msg);
    }
}
