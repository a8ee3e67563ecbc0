package color.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calvofen.support.widget.SpinnerPopupCallback;

/**
 * A popup window whose owner sets its window attributes and animates its dismissal: dismiss()
 * hands the window to the owner, which calls dismissImmediately() when its animation ends.
 */
public class ColorPopupWindow extends PopupWindow {
    private final SpinnerPopupCallback callback;

    public ColorPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, SpinnerPopupCallback callback) {
        super(context, attrs, defStyleAttr);
        this.callback = callback;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        if (isShowing()) {
            View window = getContentView().getRootView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            callback.applyWindowAttributes(params);
            ((WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE))
                    .updateViewLayout(window, params);
        }
    }

    @Override
    public void dismiss() {
        callback.performDismiss(this);
    }

    /** Closes the window now, then tells the owner. */
    public void dismissImmediately() {
        super.dismiss();
        callback.onDismissed();
    }
}
