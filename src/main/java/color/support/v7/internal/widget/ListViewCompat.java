/*
 * ListView that draws its own selector behind the items, in dispatchDraw, using selectorRect,
 * which positionSelector sets from the chosen child plus the selector's padding. setSelector wraps
 * the selector in a StateGatedDrawable so that setSelectorEnabled can turn its state changes,
 * drawing and visibility on or off. positionSelector also reads and writes the private AbsListView
 * field mIsChildViewEnabled through reflection to match the enabled state of the child under the
 * selector. measureContentHeight adds up the item heights for sizing a popup, capped at a given
 * maximum.
 */
package color.support.v7.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.reflect.Field;

public class ListViewCompat extends ListView {
    /**
     * Wraps the selector so that its state changes and drawing can be switched off.
     */
    private StateGatedDrawable selectorWrapper;

    /**
     * Bounds of the selector, drawn in dispatchDraw.
     */
    final Rect selectorRect = new Rect();
    /**
     * Stays null when the reflective lookup fails; every use checks for null first.
     */
    private Field childEnabledField;
    /**
     * The selector's own padding, copied in setSelector and used to grow selectorRect beyond the
     * child's bounds; all four are 0 when no selector is set.
     */
    int selectorPaddingLeft = 0;
    int selectorPaddingTop = 0;
    int selectorPaddingRight = 0;
    int selectorPaddingBottom = 0;
    private static final int[] stateSet = {0};

    public ListViewCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            childEnabledField = AbsListView.class
                    .getDeclaredField("mIsChildViewEnabled");
            childEnabledField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSelector(Drawable sel) {
        // A null selector is passed on as null, and the padding fields are then reset to 0.
        selectorWrapper = (null != sel) ? new StateGatedDrawable(sel) : null;
        super.setSelector(selectorWrapper);
        Rect padding = new Rect();
        if (null != sel) {
            sel.getPadding(padding);
        }
        selectorPaddingLeft = padding.left;
        selectorPaddingTop = padding.top;
        selectorPaddingRight = padding.right;
        selectorPaddingBottom = padding.bottom;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The wrapper is re-enabled on each state change; the selector takes the view's state only
        // when isSelectorEnabled returns true and the view is pressed, and the version in this
        // class always returns false.
        setSelectorEnabled(true);
        Drawable selector = getSelector();
        if (selector != null && (isSelectorEnabled() && isPressed())) {
            selector.setState(getDrawableState());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The selector is drawn before super.dispatchDraw, so it sits behind the children; an
        // empty rect means nothing is drawn.
        if (!selectorRect.isEmpty()) {
            Drawable selector = getSelector();
            if (selector != null) {
                selector.setBounds(selectorRect);
                selector.draw(canvas);
            }
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Moves the selector over the given child view and updates its hotspot.
     */
    protected final void positionSelector(int position, View sel,
                                          float x, float y) {
        Drawable selector = getSelector();
        // Visibility and the centered hotspot are handled only when there is a selector and the
        // position is valid.
        final boolean manageState = (null != selector && position != INVALID_POSITION);
        if (manageState) {
            selector.setVisible(false, false);
        }
        // get new selector bounds
        selectorRect.set(sel.getLeft(), sel.getTop(), sel.getRight(), sel.getBottom());
        // Each edge grows by the selector padding: child bounds (0,10,100,58) with padding 4 on
        // every side give (-4,6,104,62).
        selectorRect.left -= selectorPaddingLeft;
        selectorRect.top -= selectorPaddingTop;
        selectorRect.right += selectorPaddingRight;
        selectorRect.bottom += selectorPaddingBottom;

        boolean isChildViewEnabled = false;
        boolean enable = false;
        try {
            isChildViewEnabled = childEnabledField != null && childEnabledField.getBoolean(this);
            enable = sel.isEnabled();
            // When the child's enabled state differs from the stored flag, the flag is flipped,
            // and for a valid position the drawable state is refreshed to match.
            if (childEnabledField != null && enable != isChildViewEnabled) {
                childEnabledField.set(this, !isChildViewEnabled);
                if (position != ListView.INVALID_POSITION) {
                    refreshDrawableState();
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (manageState) {
            final float exactCenterX = selectorRect.exactCenterX();
            final float exactCenterY = selectorRect.exactCenterY();
            // The selector is shown again only if this view is VISIBLE, and its hotspot is first
            // set to the rect's center.
            selector.setVisible(getVisibility() == View.VISIBLE, false);
            DrawableCompat.setHotspot(selector, exactCenterX, exactCenterY);
        }
        selector = getSelector();
        // For a valid position the hotspot ends at the touch point (x, y), replacing the center
        // set above.
        if (selector != null && position != ListView.INVALID_POSITION) {
            DrawableCompat.setHotspot(selector, x, y);
        }

    }

    /**
     * Returns the vertical list padding plus each item's measured height plus dividers between
     * items, stopping at maxHeight: paddings 8 and 8, three 48-pixel items and 1-pixel dividers
     * give 16 + 48 + 1 + 48 + 1 + 48 = 162. With a null adapter only the padding is returned. The
     * cap is compared against the total including padding.
     */
    public final int measureContentHeight(int widthMeasureSpec, int maxHeight) {
        int listContentHeight = 0;
        int listPaddingBottom = 0;
        int listPaddingTop = 0;
        int listPaddingRight = 0;
        int listPaddingLeft = 0;
        int dividerHeight;

        listPaddingTop = getListPaddingTop();
        listPaddingBottom = getListPaddingBottom();
        listPaddingLeft = getListPaddingLeft();
        listPaddingRight = getListPaddingRight();
        dividerHeight = getDividerHeight();
        Drawable divider = getDivider();
        ListAdapter adapter = getAdapter();
        listContentHeight = (listPaddingTop + listPaddingBottom);
        if (adapter == null) {
            return listContentHeight;
        }
        // Dividers count only when their height is positive and a divider drawable is set.
        if (dividerHeight <= 0 || divider == null) {
            dividerHeight = 0;
        }
        int widthMeasureSpec_;
        int heightMeasureSpec;
        int count = adapter.getCount();
        View child = null;
        // A measured view is passed back to the adapter for reuse only while consecutive items
        // share a view type; a type change clears it.
        for (int i = 0, type, viewType = 0; i < count; i++) {
            type = adapter.getItemViewType(i);
            if (type != viewType) {
                child = null;
                viewType = type;
            }
            child = adapter.getView(i, child, this);
            final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // Items whose layout params give a positive height are measured at exactly that
            // height; all others get an unspecified height.
            if (null != layoutParams && 0 < layoutParams.height) {
                widthMeasureSpec_ = widthMeasureSpec;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                widthMeasureSpec_ = widthMeasureSpec;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(widthMeasureSpec_, heightMeasureSpec);
            if (i > 0) {
                listContentHeight += dividerHeight;
            }
            listContentHeight += child.getMeasuredHeight();
            if (listContentHeight >= maxHeight) {
                listContentHeight = maxHeight;
                break;
            }
        }
        return listContentHeight;

    }

    protected final void setSelectorEnabled(boolean enabled) {
        if (selectorWrapper != null) {
            selectorWrapper.setEnabledState(enabled);
        }
    }

    /**
     * Gates the setState call in drawableStateChanged; as written it returns false.
     */
    protected boolean isSelectorEnabled() {
        return false;
    }
}
