/*
 * Lays out item views for the menu's entries in a single row, giving each an equal share of the
 * width plus extra padding at the two outer ends, and mirrors the order for RTL. buildMenuItems
 * creates one ColorNavigationItemView for each visible item among the first five menu positions.
 * It applies the stored colors, text size and background, and restores any badge saved under the
 * item's id. updateMenuItems rebinds the existing views, or rebuilds them when the menu size has
 * changed. The presenter calls both on menu changes, and this view suspends the presenter while it
 * rebinds. Selection is tracked as an item id and as a position, and the previous position is kept
 * for the label fades.
 */
package com.calvofen.support.widget.navigation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.calvofen.support.util.ScreenUtil;

public class ColorNavigationMenuView extends ViewGroup implements MenuView {
    private Animator checkedAnimator;
    private int itemBackgroundResource;
    /**
     * Indexed by menu position and sized to the whole menu; the slots for hidden items and for
     * positions five and later stay null.
     */
    ColorNavigationItemView[] itemViews;
    MenuBuilder menu;
    ColorNavigationPresenter presenter;
    /**
     * Selection is held twice: selectedId by item id for saved state, and selectedPosition by
     * index for the badge and the fades. buildMenuItems resets selectedId only when the menu is
     * empty.
     */
    private int selectedId;
    /**
     * The position that was selected before the last updateSelectedPosition call;
     * playLabelAnimations reads it.
     */
    int previousPosition = 0;
    private final float unselectedAlpha = 0.3f;
    private final float selectedAlpha = 1.0f;
    private int itemPadding = 0;
    private int itemHeight = 0;
    /**
     * Per-child widths worked out in onMeasure; the five slots match the five-view cap in
     * buildMenuItems.
     */
    private int[] itemWidths = null;
    /**
     * Orientation at the last build, compared against the new one in onConfigurationChanged.
     */
    private int layoutMode = 0;
    private ColorStateList iconTintList = null;
    private ColorStateList textColorList = null;
    private int itemTextSize = 0;
    int selectedPosition = 0;
    boolean updating = false;
    /**
     * Badge value and mode keyed by menu item id; they survive rebuilds so that new views can show
     * the same badge.
     */
    private SparseArray savedStates = new SparseArray();
    private TransitionSet transitionSet;
    private View.OnClickListener clickListener;

    public ColorNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // TransitionSet needs API 19. The fade and the text scale run together, in 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.transitionSet = new TransitionSet();
            this.transitionSet.addTransition(new Fade());
            this.transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
            this.transitionSet.setDuration(100L);
            this.transitionSet.setInterpolator(new FastOutSlowInInterpolator());
            this.transitionSet.addTransition(new TextScaleTransition());
        }
        // onMeasure adds itemPadding at the two outer ends of the row.
        this.itemPadding = getResources().getDimensionPixelSize(color.support.v7.R.dimen.navigation_item_padding);
        this.clickListener = new ItemClickListener(this);
        this.itemWidths = new int[5];
        this.layoutMode = ScreenUtil.getOrientation(context);
    }

    public ColorNavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, color.support.v7.R.attr.colorNavigationMenuViewStyle);
        init(context);
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    @Override // androidx.appcompat.view.menu.MenuView
    public final void initialize(MenuBuilder menu) {
        this.menu = menu;
    }

    @Override // androidx.appcompat.view.menu.MenuView
    public int getWindowAnimations() {
        return 0;
    }

    private boolean isRtl() {
        // getLayoutDirection exists from API 17 on, so older versions always count as LTR.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The usable width, after reserving itemPadding at both outer ends of the row.
        int width = (View.MeasureSpec.getSize(widthMeasureSpec) - this.itemPadding) - this.itemPadding;
        int childCount = getChildCount();
        // With no children, count stays 1 so the division below cannot divide by zero.
        int count = 1;
        if (childCount != 0) {
            count = childCount;
        }
        // Every child gets exactly itemHeight.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(this.itemHeight, View.MeasureSpec.EXACTLY);
        int baseWidth = width / count;
        // The leftover pixels from the integer division go one each to the first children.
        // Example: spec width 1080 and itemPadding 24 give width 1032; five children get 206 each
        // with 2 left over, so the first two get 207.
        int extraWidth = width - (baseWidth * childCount);
        for (int i = 0; i < childCount; i++) {
            this.itemWidths[i] = baseWidth;
            if (extraWidth > 0) {
                int[] widths = this.itemWidths;
                widths[i] = widths[i] + 1;
                extraWidth--;
            }
        }
        int newWidth = 0;
        for (int i3 = 0; i3 < childCount; i3++) {
            View child = getChildAt(i3);
            if (child.getVisibility() != View.GONE) {
                // A lone child takes both outer paddings, so its width is its share plus twice
                // itemPadding.
                if (childCount == 1) {
                    child.setPadding(this.itemPadding, 0, this.itemPadding, 0);
                    child.measure(View.MeasureSpec.makeMeasureSpec(this.itemWidths[i3] + this.itemPadding + this.itemPadding, View.MeasureSpec.EXACTLY), heightSpec);
                } else if (i3 == 0) {
                    // The first child takes the padding on the start side (left in LTR, right in
                    // RTL) and is measured that much wider; in the example it measures 207 + 24 =
                    // 231.
                    child.setPadding(isRtl() ? 0 : this.itemPadding, 0, isRtl() ? this.itemPadding : 0, 0);
                    child.measure(View.MeasureSpec.makeMeasureSpec(this.itemWidths[i3] + this.itemPadding, View.MeasureSpec.EXACTLY), heightSpec);
                } else if (i3 == childCount - 1) {
                    // The last child takes the padding on the end side, and middle children get
                    // none.
                    child.setPadding(isRtl() ? this.itemPadding : 0, 0, isRtl() ? 0 : this.itemPadding, 0);
                    child.measure(View.MeasureSpec.makeMeasureSpec(this.itemWidths[i3] + this.itemPadding, View.MeasureSpec.EXACTLY), heightSpec);
                } else {
                    child.setPadding(0, 0, 0, 0);
                    child.measure(View.MeasureSpec.makeMeasureSpec(this.itemWidths[i3], View.MeasureSpec.EXACTLY), heightSpec);
                }
                child.getLayoutParams().width = child.getMeasuredWidth();
                newWidth += child.getMeasuredWidth();
            }
        }
        // Both specs passed here are EXACTLY, so the row reports the sum of its children's widths
        // and exactly itemHeight, whatever size the parent offered.
        setMeasuredDimension(View.resolveSizeAndState(newWidth, View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY), 0), View.resolveSizeAndState(this.itemHeight, heightSpec, 0));
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int width = r - l;
        int height = b - t;
        int startX = 0;
        int startY = 0;
        // Children are placed edge to edge from the start side at full height, and GONE children
        // take no space. In RTL the offset is measured from the right: with width 1080, a first
        // child 231 wide spans 849 to 1080.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                if (isRtl()) {
                    int right = width - startX;
                    child.layout(right - child.getMeasuredWidth(), startY, right, height);
                } else {
                    child.layout(startX, startY, child.getMeasuredWidth() + startX, height);
                }
                startX += child.getMeasuredWidth();
            }
        }
    }

    @Deprecated
    public final void setIconTintList(ColorStateList iconTintList) {
        // This setter and the three below each store the value so that later builds apply it, then
        // push it to the current views, skipping null slots.
        this.iconTintList = iconTintList;
        ColorNavigationItemView[] views = this.itemViews;
        if (views == null) {
            return;
        }
        for (ColorNavigationItemView item : views) {
            if (item != null) {
                item.setIconTintList(iconTintList);
            }
        }
    }

    public final void setTextColor(ColorStateList color) {
        this.textColorList = color;
        ColorNavigationItemView[] views = this.itemViews;
        if (views == null) {
            return;
        }
        for (ColorNavigationItemView item : views) {
            if (item != null) {
                item.setTextColor(color);
            }
        }
    }

    public final void setTextSize(int size) {
        this.itemTextSize = size;
        ColorNavigationItemView[] views = this.itemViews;
        if (views == null) {
            return;
        }
        for (ColorNavigationItemView item : views) {
            if (item != null) {
                item.setTextSize(size);
            }
        }
    }

    public final void setItemBackgroundResource(int background) {
        this.itemBackgroundResource = background;
        ColorNavigationItemView[] views = this.itemViews;
        if (views == null) {
            return;
        }
        for (ColorNavigationItemView item : views) {
            if (item != null) {
                item.setItemBackgroundResource(background);
            }
        }
    }

    public final void setPresenter(ColorNavigationPresenter presenter) {
        this.presenter = presenter;
    }

    public final void buildMenuItems() {
        // The menu must already be set by initialize. The build starts from scratch by removing
        // all views, and an empty menu resets the selection to 0 and leaves no views.
        int size = this.menu.size();
        int i = 0;
        removeAllViews();
        if (size == 0) {
            this.selectedId = 0;
            this.selectedPosition = 0;
            this.itemViews = null;
            return;
        }
        this.itemViews = new ColorNavigationItemView[size];
        while (true) {
            if (i >= size) {
                break;
            }
            MenuItemImpl item = (MenuItemImpl) this.menu.getItem(i);
            // Hidden items get no view and leave a null slot.
            if (item.isVisible()) {
                // only the first five menu positions get a view
                if (i >= 5) {
                    // The loop ends at the first visible item at position five or later, so no
                    // later item gets a view either.
                    break;
                }
                ColorNavigationItemView child = new ColorNavigationItemView(getContext());
                this.itemViews[i] = child;
                // setIconTintList runs before initialize, so with no item bound yet it only stores
                // the tint list.
                child.setIconTintList(this.iconTintList);
                child.setTextColor(this.textColorList);
                child.setTextSize(this.itemTextSize);
                child.setItemBackgroundResource(this.itemBackgroundResource);
                child.initialize(item, 0);
                child.setPosition(i);
                child.setOnClickListener(this.clickListener);
                // A badge that updateBadge saved under this item id is restored on the new view.
                IntPair pair = (IntPair) this.savedStates.get(item.getItemId());
                if (pair != null) {
                    child.updateBadge(pair.getFirst(), pair.getSecond());
                }
                addView(child);
            }
            i++;
        }
        // The selection is clamped to the last menu index and that item is marked checked; for
        // example, position 4 in a menu that shrank to 3 items becomes 2.
        this.selectedPosition = Math.min(this.menu.size() - 1, this.selectedPosition);
        this.menu.getItem(this.selectedPosition).setChecked(true);
    }

    public final void updateMenuItems() {
        MenuItem item;
        int menuSize = this.menu.size();
        // A missing view array or a changed menu size needs a full rebuild, because itemViews is
        // indexed by menu position.
        if (this.itemViews == null || menuSize != this.itemViews.length) {
            buildMenuItems();
            return;
        }
        int oldSelectedId = this.selectedId;
        // If several items are checked, the last one wins; if none is, the previous selection
        // stays.
        for (int i = 0; i < menuSize; i++) {
            item = this.menu.getItem(i);
            if (item.isChecked()) {
                this.selectedId = item.getItemId();
                this.selectedPosition = i;
            }
        }
        if (oldSelectedId != this.selectedId) {
            int sdkInt = Build.VERSION.SDK_INT;
        }
        for (int i2 = 0; i2 < menuSize; i2++) {
            if (this.itemViews[i2] != null) {
                // While updates are suspended, the presenter's updateMenuView returns at once, so
                // a change notification during the rebind cannot start another build or update;
                // the presenter must therefore be set.
                this.presenter.setUpdateSuspended(true);
                this.itemViews[i2].initialize((MenuItemImpl) this.menu.getItem(i2), 0);
                this.presenter.setUpdateSuspended(false);
            }
        }
    }

    public final int getSelectedId() {
        return this.selectedId;
    }

    final void selectItemById(int id) {
        // Selects and checks the first item with the given id; an unknown id changes nothing.
        int size = this.menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = this.menu.getItem(i);
            if (id == item.getItemId()) {
                this.selectedId = id;
                this.selectedPosition = i;
                item.setChecked(true);
                return;
            }
        }
    }

    public final void updateSelectedPosition(MenuItem item) {
        if (item == null) {
            return;
        }
        // The previous position is recorded even when the item is not found. In that case
        // selectedPosition stays put, both positions match and playLabelAnimations does nothing.
        this.previousPosition = this.selectedPosition;
        for (int i = 0; i < this.menu.size(); i++) {
            if (this.menu.getItem(i).getItemId() == item.getItemId()) {
                this.selectedPosition = i;
                return;
            }
        }
    }

    protected final void updateBadge(int badgeValue, int badgeMode) {
        // The badge applies only to the item at selectedPosition and is saved under that item's id
        // first, so buildMenuItems can restore it. Example: with position 2 selected, the value
        // and mode are stored under item 2's id and sent to itemViews[2].
        try {
            int menuSize = this.menu.size();
            int i = 0;
            while (true) {
                if (i >= menuSize) {
                    break;
                } else if (i != this.selectedPosition) {
                    i++;
                } else {
                    MenuItem item = this.menu.getItem(i);
                    if (item == null) {
                        return;
                    }
                    if (item != null) {
                        IntPair pair = (IntPair) this.savedStates.get(item.getItemId());
                        if (pair == null) {
                            pair = new IntPair(badgeValue, badgeMode);
                        } else {
                            // An existing pair is updated in place and put back under the same id.
                            pair.setFirst(badgeValue);
                            pair.setSecond(badgeMode);
                        }
                        this.savedStates.put(item.getItemId(), pair);
                    }
                    // If this slot is null, the exception is caught below, so the badge stays
                    // saved but is not shown.
                    this.itemViews[i].updateBadge(badgeValue, badgeMode);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    protected final void animateSelection() {
        if (this.checkedAnimator == null) {
            // Fades the whole row from 0.3 to full alpha in 100 ms; the animator is created once
            // and restarted on each call.
            this.checkedAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, this.unselectedAlpha, this.selectedAlpha);
            this.checkedAnimator.setInterpolator(new LinearInterpolator());
            this.checkedAnimator.setDuration(100L);
        }
        this.checkedAnimator.start();
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newMode = ScreenUtil.getOrientation(getContext());
        // Only an orientation change rebuilds, so that new item views inflate the portrait or
        // landscape layout; layoutMode is updated after the rebuild.
        if (newMode != this.layoutMode) {
            buildMenuItems();
            this.layoutMode = newMode;
        }
    }

    // fades in the label of the newly selected item and fades out the previous one
    static void playLabelAnimations(ColorNavigationMenuView view) {
        // Both positions need non-null views; nothing plays when the selection did not move.
        if (view.selectedPosition != view.previousPosition) {
            view.itemViews[view.selectedPosition].playShowAnimation();
            view.itemViews[view.previousPosition].playHideAnimation();
        }
    }
}
