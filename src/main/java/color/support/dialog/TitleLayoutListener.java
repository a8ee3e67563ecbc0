/*
 * Sets the dialog title's alignment after its first layout, when the line count is known, then
 * unregisters itself.
 */
package color.support.dialog;

import android.view.View;
import android.view.ViewTreeObserver;

final class TitleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ColorAlertDialog dialog;

    TitleLayoutListener(ColorAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onGlobalLayout() {
        // multi-line titles align to the start, single-line titles are centered
        if (dialog.titleView.getLineCount() > 1) {
            // Text alignment needs API 17, so on older versions the title keeps its style's
            // alignment.
            dialog.titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        } else {
            dialog.titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        dialog.titleView.setText(dialog.titleView.getText());
        // Removing the listener here means it runs only once, not on every later layout pass.
        dialog.titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
