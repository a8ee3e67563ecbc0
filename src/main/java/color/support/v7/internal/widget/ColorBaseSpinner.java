package color.support.v7.internal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import color.support.v7.R;

/**
 * Spinner base: shows the selected item of its adapter as its one child and, in drop-down mode
 * (spinnerMode 1), opens the list of all items in the popup that the subclass creates.
 */
public abstract class ColorBaseSpinner extends AdapterView<SpinnerAdapter> {
    private static final int MODE_DROPDOWN = 1;

    /** The drop-down; null outside drop-down mode. */
    SpinnerDelegate delegate;
    SpinnerAdapter spinnerAdapter;
    /** The adapter's drop-down views, as the drop-down list shows them. */
    ListAdapter listAdapter;
    /** The padding the selected view is measured and placed in. */
    final Rect tempRect = new Rect();
    int widthMeasureSpec;
    private int heightMeasureSpec;
    int selectedPosition = INVALID_POSITION;
    int dropDownGravity = Gravity.START;
    int dropDownWidth;
    /** When set, the drop-down appears without motion. */
    boolean instant;
    OnItemClickListener itemClickListener;
    /** Set while the adapter binds the shown view, whose changes this spinner lays out itself. */
    private boolean blockLayoutRequests;

    ColorBaseSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSpinner, defStyle, 0);
        dropDownWidth = a.getLayoutDimension(R.styleable.ColorSpinner_android_dropDownWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (a.getInt(R.styleable.ColorSpinner_spinnerMode, 0) == MODE_DROPDOWN) {
            delegate = createDropDownPopup(context, attrs, defStyle);
        }
        a.recycle();
    }

    abstract SpinnerDelegate createDropDownPopup(Context context, AttributeSet attrs, int defStyle);

    @Override
    public SpinnerAdapter getAdapter() {
        return spinnerAdapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        spinnerAdapter = adapter;
        listAdapter = adapter == null ? null : new DropDownAdapter(adapter);
        selectedPosition = (adapter == null || adapter.getCount() == 0) ? INVALID_POSITION : 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(0);
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return spinnerAdapter == null ? 0 : spinnerAdapter.getCount();
    }

    @Override
    public void setSelection(int position) {
        selectPosition(position);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        itemClickListener = listener;
    }

    /** Stores the position without laying out the spinner or telling its listener. */
    void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** Selects the position, shows its item and tells the item-selected listener of a change. */
    void selectPosition(int position) {
        boolean changed = position != selectedPosition;
        selectedPosition = position;
        requestLayout();
        invalidate();
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (changed && listener != null && position != INVALID_POSITION) {
            listener.onItemSelected(this, getSelectedView(), position, spinnerAdapter.getItemId(position));
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!handled && delegate != null) {
            handled = true;
            if (!delegate.isShowing()) {
                delegate.show(getTextDirection(), getTextAlignment());
            }
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (delegate != null && delegate.isShowing()) {
            delegate.dismiss();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        tempRect.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        int width = tempRect.left + tempRect.right;
        int height = tempRect.top + tempRect.bottom;
        View view = obtainView(selectedPosition);
        if (view != null) {
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            width += view.getMeasuredWidth();
            height += view.getMeasuredHeight();
        }
        setMeasuredDimension(
                resolveSizeAndState(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec, 0),
                resolveSizeAndState(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec, 0));
        // Wide enough for the drop-down's items, within what the parent allows.
        if (delegate != null && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            int contentWidth = Math.max(getMeasuredWidth(), measureContentWidth(spinnerAdapter, getBackground()));
            setMeasuredDimension(Math.min(contentWidth, MeasureSpec.getSize(widthMeasureSpec)), getMeasuredHeight());
        }
    }

    /** The adapter's view for the position, made from the current child where it can be. */
    private View obtainView(int position) {
        if (spinnerAdapter == null || position < 0 || position >= spinnerAdapter.getCount()) {
            return null;
        }
        View convertView = spinnerAdapter.getViewTypeCount() == 1 ? getSelectedView() : null;
        blockLayoutRequests = true;
        View view = spinnerAdapter.getView(position, convertView, this);
        blockLayoutRequests = false;
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(generateDefaultLayoutParams());
        }
        return view;
    }

    @Override
    public void requestLayout() {
        if (!blockLayoutRequests) {
            super.requestLayout();
        }
    }

    /** The widest of the adapter's views, plus the background's padding. */
    int measureContentWidth(SpinnerAdapter adapter, Drawable background) {
        if (adapter == null) {
            return 0;
        }
        int width = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, this);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(generateDefaultLayoutParams());
            }
            view.measure(unspecified, unspecified);
            width = Math.max(width, view.getMeasuredWidth());
        }
        if (background != null) {
            Rect padding = new Rect();
            background.getPadding(padding);
            width += padding.left + padding.right;
        }
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        performLayout();
    }

    void performLayout() {
        layoutChild(selectedPosition, false);
    }

    /**
     * Shows the item at the position as the one child, measured within tempRect and centred
     * vertically; at the start edge (left, or right in RTL).
     */
    void layoutChild(int position, boolean animate) {
        View view = obtainView(position);
        if (view != getSelectedView()) {
            removeAllViewsInLayout();
            if (view != null) {
                addViewInLayout(view, 0, view.getLayoutParams());
            }
        }
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            view.measure(getChildMeasureSpec(widthMeasureSpec, tempRect.left + tempRect.right, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, tempRect.top + tempRect.bottom, lp.height));
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            int childLeft = getLayoutDirection() == LAYOUT_DIRECTION_RTL
                    ? getWidth() - tempRect.right - width : tempRect.left;
            int childTop = tempRect.top + (getHeight() - tempRect.top - tempRect.bottom - height) / 2;
            view.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
        invalidate();
    }

    /** The drop-down appears at once: the press highlight and the drawables take their end state. */
    void setUpRevealAnimation() {
        jumpDrawablesToCurrentState();
    }

    /** The drop-down closes at once, as the spinner leaves its window. */
    void cleanUpRevealAnimation() {
        jumpDrawablesToCurrentState();
    }

    /** Ends the press highlight before the picked item is shown. */
    void cleanUpPressAnimation() {
        setPressed(false);
        jumpDrawablesToCurrentState();
    }

    /** Shows each item's drop-down view in the drop-down list. */
    private static final class DropDownAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        DropDownAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
