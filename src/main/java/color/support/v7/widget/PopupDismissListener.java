package color.support.v7.widget;

import android.widget.PopupWindow;

/**
 * Told when a library popup's window has closed.
 */
public interface PopupDismissListener extends PopupWindow.OnDismissListener {
}
