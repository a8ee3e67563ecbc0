package color.support.v7.widget;

import android.view.MotionEvent;
import android.view.View;

import com.calvofen.support.widget.SpinnerPopupCallback;

/**
 * Touch interceptor of a library popup's window. The base leaves every touch to the window;
 * subclasses take the touches their popup handles itself.
 */
public class PopupTouchListener implements View.OnTouchListener {
    public PopupTouchListener(SpinnerPopupCallback popup) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
