package color.support.v7.internal.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import color.support.v7.widget.ColorPopupWindow;
import color.support.v7.widget.PopupDismissListener;
import com.calvofen.support.widget.SpinnerPopupCallback;

/**
 * The spinner's drop-down: its adapter's items in a list, in a window shown below the spinner.
 * The window hands its dismissal and its attributes to the subclass (SpinnerPopupCallback).
 */
abstract class SpinnerDelegate implements SpinnerPopupCallback {
    private final ColorBaseSpinner anchor;
    final ColorPopupWindow dropdownWindow;
    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int gravity;

    SpinnerDelegate(ColorBaseSpinner anchor, Context context, AttributeSet attrs, int defStyleAttr) {
        this.anchor = anchor;
        dropdownWindow = new ColorPopupWindow(context, attrs, defStyleAttr, this);
        // Modal: it takes the keys, so Back closes it, and a touch outside it closes it.
        dropdownWindow.setFocusable(true);
        dropdownWindow.setOutsideTouchable(true);
    }

    abstract void show(int textDirection, int textAlignment);

    /** Shows the window below the spinner, or moves and resizes it when it is showing. */
    void show() {
        int windowHeight = buildDropDown();
        if (dropdownWindow.isShowing()) {
            // -1 keeps the size the window has.
            dropdownWindow.update(anchor, 0, getVerticalOffset(), width < 0 ? -1 : width,
                    windowHeight < 0 ? -1 : windowHeight);
        } else {
            dropdownWindow.setWidth(width);
            dropdownWindow.setHeight(windowHeight);
            dropdownWindow.showAsDropDown(anchor, 0, getVerticalOffset(), gravity);
        }
    }

    void dismiss() {
        dropdownWindow.dismiss();
    }

    boolean isShowing() {
        return dropdownWindow.isShowing();
    }

    /** The list's width: the spinner's, or the widest item where the spinner wraps its items. */
    void computeContentWidth() {
        int spinnerWidth = anchor.getWidth() - anchor.getPaddingLeft() - anchor.getPaddingRight();
        if (anchor.dropDownWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setWidth(Math.max(anchor.measureContentWidth(anchor.spinnerAdapter, getBackground()), spinnerWidth));
        } else if (anchor.dropDownWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            setWidth(spinnerWidth);
        } else {
            setWidth(anchor.dropDownWidth);
        }
    }

    /** A drop-down list never needs the input method. */
    void prepareForShow() {
        dropdownWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    /**
     * Makes the list on the first show after a dismissal, hands it the spinner's items, and returns
     * the window's height: the one set, or the list's own.
     */
    protected int buildDropDown() {
        if (listView == null) {
            Context context = anchor.getContext();
            listView = new ListView(context);
            listView.setOnItemClickListener(itemClickListener);
            FrameLayout content = new FrameLayout(context);
            content.addView(listView);
            dropdownWindow.setContentView(content);
        }
        if (listView.getAdapter() != anchor.listAdapter) {
            listView.setAdapter(anchor.listAdapter);
        }
        if (height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            return height;
        }
        listView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dropdownWindow.getMaxAvailableHeight(anchor, getVerticalOffset()),
                        View.MeasureSpec.AT_MOST));
        return listView.getMeasuredHeight();
    }

    /** After the window has closed: the next show makes a new list. */
    void dismissPopup() {
        dropdownWindow.setContentView(null);
        listView = null;
    }

    ListView getListView() {
        return listView;
    }

    void setDropDownGravity(int gravity) {
        this.gravity = gravity;
    }

    Drawable getBackground() {
        return dropdownWindow.getBackground();
    }

    void setOnDismissListener(PopupDismissListener listener) {
        dropdownWindow.setOnDismissListener(listener);
    }

    void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    void setWidth(int width) {
        this.width = width;
    }

    void setHeight(int height) {
        this.height = height;
    }

    View getAnchorView() {
        return anchor;
    }

    /** The list opens right below the spinner. */
    int getVerticalOffset() {
        return 0;
    }
}
