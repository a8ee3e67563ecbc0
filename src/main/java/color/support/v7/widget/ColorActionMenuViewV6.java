/*
 * Action menu view that lays out up to five visible items itself and manages its own overflow
 * popup. onMeasure decides from the parent whether the items are packed from the start edge or
 * spread with the first item at the far edge, and in packed mode sizes the view to its items plus
 * spacing. onLayout reads that decision, so it depends on a preceding measure, and more than five
 * visible items fall back to ActionMenuView's layout. addView gives each child a ripple background
 * and a long-click listener and hooks up the overflow button. The menu field, set by initialize
 * and getMenu, feeds onMeasure and the rebuild of overflowPopup's items.
 */
package color.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.ViewUtils;
import androidx.core.view.ViewCompat;

import color.support.v7.R;
import com.calvofen.support.RippleHelper;
import com.calvofen.support.widget.popupwindow.DropdownPopupWindow;
import com.calvofen.support.widget.popupwindow.PopupItem;

import java.util.ArrayList;
import java.util.List;

public class ColorActionMenuViewV6 extends ActionMenuView {
    /**
     * Null until initialize or getMenu sets it; while it is null, onMeasure defers entirely to
     * ActionMenuView.
     */
    MenuBuilder menu = null;
    public DropdownPopupWindow overflowPopup;
    /**
     * Items shown in overflowPopup, rebuilt index by index from the menu's non-action items.
     */
    ArrayList popupItems;
    /**
     * Scratch reference to the item being converted in setOverflowReserved.
     */
    MenuItemImpl currentItem;
    /**
     * Extra gap for a first item that carries text when that item is pinned to the far edge in the
     * non-packed layout.
     */
    private int textSidePadding = 0;
    /**
     * Minimum width given to the overflow button.
     */
    private int minItemWidth;
    /**
     * Added once for a last visible item that carries text: onMeasure adds it to the packed width,
     * and the non-packed layout uses it to shift that item inward.
     */
    private int textExtraWidth;
    /**
     * Gap between neighbouring visible items, counted n - 1 times in the packed width.
     */
    private int itemSpacing;
    /**
     * Written by each onMeasure that has a menu and read by onLayout; true packs the items from
     * the start edge.
     */
    private boolean centerLayout = true;
    private List pendingItems = new ArrayList();
    public ColorActionMenuViewV6(Context context) {
        this(context, null);
    }

    public ColorActionMenuViewV6(Context context, AttributeSet attr) {
        super(context, attr);
        textSidePadding = getResources().getDimensionPixelSize(R.dimen.action_menu_text_side_padding);
        minItemWidth = getResources().getDimensionPixelSize(R.dimen.action_menu_overflow_min_width);
        textExtraWidth = getResources().getDimensionPixelSize(R.dimen.action_menu_text_extra_width);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.action_menu_item_spacing);
    }

    @Override
    public void addView(View childView, int index, ViewGroup.LayoutParams params) {
        // Every child gets a long-click listener with haptic feedback off, and its own background
        // loaded from the drawable resource.
        childView.setOnLongClickListener(new ActionItemLongClickListener(this));
        childView.setHapticFeedbackEnabled(false);
        int rippleRadius = getResources().getDimensionPixelSize(R.dimen.action_menu_item_ripple_radius);
        Drawable background = getContext().getDrawable(R.drawable.action_menu_item_background);
        // Below API 23 a RippleDrawable background gets its radius set through RippleHelper; on
        // newer versions the drawable is used as loaded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && background instanceof RippleDrawable) {
            RippleHelper.setRadius((RippleDrawable) background, rippleRadius);
        }
        childView.setBackground(background);
        // The overflow button is recognised by its exact class name. It is made full height and
        // given the minimum width, and its touch listener is cleared in favour of
        // OverflowButtonClickListener. The height change lands before super.addView, so it takes
        // effect.
        if (childView.getClass().getName().equals("androidx.appcompat.widget.ActionMenuPresenter$OverflowMenuButton")) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            childView.setMinimumWidth(minItemWidth);
            childView.setOnTouchListener(null);
            childView.setOnClickListener(new OverflowButtonClickListener(this, childView));
        }
        super.addView(childView, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (menu == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The layout is packed unless the parent is a Toolbar whose title is centered.
        if (!(getParent() instanceof Toolbar) || !((Toolbar) getParent()).isTitleCentered()) {
            centerLayout = true;
        } else {
            centerLayout = false;
        }
        // Horizontal padding is zeroed before measuring, so neither the children nor the packed
        // width account for it.
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        boolean isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
        int contentWidth = 0;
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int horizontalSpaceUsed = 0;
        final int childCount = getChildCount();
        // Gone children are neither measured nor counted. Each visible child is measured against
        // the space left after the earlier children and their margins, so later children get less
        // room, and horizontalSpaceUsed ends as the sum of measured widths plus horizontal
        // margins.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidthUsed = lp.leftMargin + lp.rightMargin;
            int childDims = getPaddingLeft() + getPaddingRight() + childWidthUsed + horizontalSpaceUsed;
            int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, childDims, lp.width);
            int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + 0,
                    lp.height);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            horizontalSpaceUsed += child.getMeasuredWidth() + childWidthUsed;
        }
        if (centerLayout) {
            if (childCount > 0) {
                int nonGoneChildCount = 0;
                int viewLastShown = -1;
                for (int i = 0; i < childCount; i++) {
                    if (getChildAt(i).getVisibility() != GONE) {
                        nonGoneChildCount++;
                        viewLastShown = i;
                    }
                }
                // For example, three visible 48 px items with no margins and 8 px spacing give 144
                // + 8 * 2 = 160, plus textExtraWidth when the last visible child is a TextView
                // with text.
                contentWidth = horizontalSpaceUsed +
                        itemSpacing * (nonGoneChildCount - 1);
                if (viewLastShown != -1 && getChildAt(viewLastShown) instanceof TextView) {
                    if (!TextUtils.isEmpty(((TextView)getChildAt(viewLastShown)).getText())) {
                        contentWidth = contentWidth + textExtraWidth;
                    }
                }
            }
            // With no children the packed width is 0; when the layout is not packed, the width
            // stays the size from the width spec.
            widthSize = contentWidth;
            if (isRtl) {
                setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int visibleChildCount = 0;

        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                visibleChildCount++;
            }
        }
        // More than five visible items use the default action menu layout.
        if (visibleChildCount > 5) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            boolean isLayoutRtl = ViewUtils.isLayoutRtl(this);
            int height = bottom - top;
            int childTop;
            int childBottom;
            // In the packed layout, each visible child is centered vertically and placed after the
            // previous one plus its margins and itemSpacing. In RTL the children run inward from
            // the right padding; otherwise they run from the left padding.
            if (centerLayout) {
                if (isLayoutRtl) {
                    int rightLimit = getWidth() - getPaddingRight();
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) child.getLayoutParams();
                        if (child.getVisibility() != View.GONE) {
                            int childRight = rightLimit - lp.rightMargin;

                            int childWidth = child.getMeasuredWidth();
                            int childHeight = child.getMeasuredHeight();
                            // Integer halving can leave a 1 px bias: a height of 49 with a 24 px
                            // child gives a top of 24 - 12 = 12 and a bottom of 36.
                            childTop = height / 2 - childHeight / 2;
                            childBottom = childTop + childHeight;
                            child.layout(childRight - childWidth, childTop, childRight, childBottom);

                            rightLimit = childRight - (childWidth + lp.leftMargin + itemSpacing);
                        }
                    }
                } else {
                    int leftLimit = getPaddingLeft();
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) child.getLayoutParams();
                        if (child.getVisibility() != View.GONE) {
                            int childLeft = leftLimit + lp.leftMargin;

                            int childWidth = child.getMeasuredWidth();
                            int childHeight = child.getMeasuredHeight();
                            childTop = height / 2 - childHeight / 2;
                            childBottom = childTop + childHeight;
                            child.layout(childLeft, childTop, childLeft + childWidth, childBottom);

                            leftLimit = childLeft + (childWidth + lp.rightMargin + itemSpacing);
                        }
                    }
                }
            } else {
                // Items are placed from the last one; the first item is pinned to the opposite edge.
                if (isLayoutRtl) {
                    // In this branch childTop holds each child's left x and childBottom holds its
                    // top y.
                    int leftLimit = getPaddingLeft();
                    // lastShownView stays 1 until the first visible child met in this backward
                    // walk, which is the last visible item; only that item gets the textExtraWidth
                    // shift.
                    int lastShownView = 1;
                    for (int i = childCount - 1; i >= 0; i--) {
                        View child = getChildAt(i);
                        ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) child.getLayoutParams();
                        if (child.getVisibility() != View.GONE) {
                            childTop = leftLimit + lp.leftMargin;
                            if (lastShownView == 1) {
                                lastShownView = 0;
                                if (getChildAt(i) instanceof TextView) {
                                    if (!TextUtils.isEmpty(((TextView) getChildAt(i)).getText())) {
                                        childTop = childTop + textExtraWidth;
                                    }
                                }
                            }
                            int childWidth = child.getMeasuredWidth();
                            int childHeight = child.getMeasuredHeight();
                            childBottom = height / 2 - childHeight / 2;
                            int childRight;
                            // When more than one item is visible, child 0 lands flush with the
                            // right padding and margin, moved a further textSidePadding inward if
                            // it carries text, and leftLimit is not advanced for it.
                            if (i == 0 && visibleChildCount > 1) {
                                if(getChildAt(i) instanceof TextView) {
                                    if (!TextUtils.isEmpty(((TextView)getChildAt(i)).getText())) {
                                        childRight = getWidth() - getPaddingRight() - lp.rightMargin - childWidth - textSidePadding;
                                    } else {
                                        childRight = getWidth() - getPaddingRight() - lp.rightMargin - childWidth;
                                    }
                                } else {
                                    childRight = getWidth() - getPaddingRight() - lp.rightMargin - childWidth;
                                }
                                child.layout(childRight, childBottom, childRight + childWidth, childBottom + childHeight);
                            } else {
                                child.layout(childTop, childBottom, childTop + childWidth, childBottom + childHeight);
                                leftLimit = childTop + (childWidth + lp.rightMargin + itemSpacing);
                            }
                        }
                    }
                } else {
                    // In this mirror case, childLeft is the child's right edge. For a 400 px width
                    // with no padding or margins, 48 px items and 8 px spacing, the last item goes
                    // at 352 to 400 and the one before it at 296 to 344.
                    int rightLimit = getWidth() - getPaddingRight();
                    int lastShownView = 1;
                    for (int i = childCount - 1; i >= 0; i--) {
                        View child = getChildAt(i);
                        ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) child.getLayoutParams();
                        if (child.getVisibility() != View.GONE) {
                            int childLeft = rightLimit - lp.rightMargin;
                            if (lastShownView == 1) {
                                lastShownView = 0;
                                if (getChildAt(i) instanceof TextView) {
                                    if (!TextUtils.isEmpty(((TextView) getChildAt(i)).getText())) {
                                        childLeft = childLeft - textExtraWidth;
                                    }
                                }
                            }
                            int childWidth = child.getMeasuredWidth();
                            int childHeight = child.getMeasuredHeight();
                            childTop = height / 2 - childHeight / 2;
                            childBottom = childTop + childHeight;
                            int childLeftLayout;
                            // Child 0 goes to the left padding and margin instead, plus
                            // textSidePadding when it is a TextView with text.
                            if (i == 0 && visibleChildCount > 1) {
                                if(getChildAt(i) instanceof TextView) {
                                    if (!TextUtils.isEmpty(((TextView)getChildAt(i)).getText())) {
                                        childLeftLayout = getPaddingLeft() + lp.leftMargin + textSidePadding;
                                    } else {
                                        childLeftLayout = getPaddingLeft() + lp.leftMargin;
                                    }
                                } else {
                                    childLeftLayout = getPaddingLeft() + lp.leftMargin;
                                }
                                child.layout(childLeftLayout, childTop, childLeftLayout + childWidth, childBottom);
                            } else {
                                child.layout(childLeft - childWidth, childTop, childLeft, childBottom);
                                rightLimit = childLeft - (childWidth + lp.leftMargin + itemSpacing);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void setOverflowReserved(boolean flag) {
        // ActionMenuPresenter calls this after each update of the menu. While the overflow popup is
        // showing, its items are rebuilt from the non-action items. An empty list dismisses the
        // popup. Otherwise the list is refreshed, then remeasured and resized in place.
        super.setOverflowReserved(flag);
        // menu and popupItems are read without null checks, so both must be set whenever
        // overflowPopup is showing.
        if (overflowPopup != null && overflowPopup.isShowing()) {
            popupItems.clear();
            if (menu.getNonActionItems().size() == 0) {
                ((BaseAdapter)overflowPopup.getListView().getAdapter()).notifyDataSetChanged();
                overflowPopup.dismiss();
            } else {
                for (int i = 0; i < menu.getNonActionItems().size(); i++) {
                    currentItem = (MenuItemImpl) menu.getNonActionItems().get(i);
                    // Items with an icon use the icon constructor; in both cases a null title
                    // becomes an empty string and the enabled state is copied.
                    if (currentItem.getIcon() != null) {
                        popupItems.add(i, new PopupItem(currentItem.getIcon(), currentItem.getTitle() != null ? currentItem.getTitle().toString() : "", currentItem.isEnabled()));
                    } else {
                        popupItems.add(i, new PopupItem(currentItem.getTitle() != null ? currentItem.getTitle().toString() : "", currentItem.isEnabled()));
                    }
                }
                ((BaseAdapter)overflowPopup.getListView().getAdapter()).notifyDataSetChanged();
                overflowPopup.measureContent();
                overflowPopup.update(overflowPopup.getWidth(), overflowPopup.getHeight());
            }
        }
    }

    @Override
    public final Menu getMenu() {
        // Keeps the field in step with the menu returned by super, because onMeasure and
        // setOverflowReserved read it.
        menu = (MenuBuilder) super.getMenu();
        return menu;
    }

    @Override
    public final void initialize(MenuBuilder menu) {
        // The field is stored first, so it already refers to this menu while super.initialize
        // runs.
        this.menu = menu;
        super.initialize(menu);
    }
}
