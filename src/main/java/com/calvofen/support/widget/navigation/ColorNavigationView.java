/*
 * Hosts a navigation bar whose item views come from a menu. The constructor reads styled
 * attributes, picks a tool-style or tab-style menu view from the navigationType attribute, and
 * wires a presenter between the NavigationMenu and that view. It then inflates the menu resource
 * and applies badges, colors, text size and background. Item clicks go into the menu, whose
 * callback (NavigationMenuCallback) updates the menu view and consults the reselect listener and
 * selection guard held here. Item height follows screen orientation and is recomputed on
 * configuration changes, and presenter states are saved into a Bundle across instance-state saves.
 */
package com.calvofen.support.widget.navigation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.TintTypedArray;
import androidx.customview.view.AbsSavedState;

import color.support.v7.R;

import com.calvofen.support.util.ColorViewUtils;
import com.calvofen.support.util.ScreenUtil;
import com.calvofen.support.util.TextScaleUtil;

public class ColorNavigationView extends FrameLayout {
    /**
     * Owns the items; every presenter registered on it has its state saved and restored through
     * it.
     */
    private final MenuBuilder menu;
    /**
     * Package-visible so the menu callback can push selection changes into it.
     */
    final ColorNavigationMenuView menuView;
    private MenuInflater menuInflater;

    private final ColorNavigationPresenter presenter;
    /**
     * Last orientation read from ScreenUtil, kept so item height is recomputed only when the
     * orientation actually changes.
     */
    private int displayMode;
    /**
     * 0 selects the tool-style view and its default item background; any other value selects the
     * tab style.
     */
    private int labelMode;
    /**
     * Fade-in and fade-out animators built at the end of the constructor, each running 100 ms with
     * linear interpolation.
     */
    private Animator showAnimator;
    private Animator hideAnimator;
    /**
     * Fixed at 0 and 1 in the constructor.
     */
    private final float startAlpha;
    private final float endAlpha;
    NavigationListener navigationListener;
    OnItemReselectedListener reselectListener;
    /**
     * When null, the menu callback returns false for every selection that is not a reselect.
     */
    SelectionGuard selectionGuard;

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * The negated attribute matches the state where the view is not enabled.
     */
    private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int displayMode = ScreenUtil.getOrientation(getContext());
        // Rotating swaps between the portrait and landscape height dimensions; any other
        // configuration change leaves the item height as it is.
        if (this.displayMode != displayMode) {
            this.updateItemHeight(ScreenUtil.isPortraitOrientation(displayMode));
            this.displayMode = displayMode;
        }
    }

    public ColorNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.startAlpha = 0.0f;
        this.endAlpha = 1.0f;
        this.presenter = new ColorNavigationPresenter();
        // Clears the skip-draw flag so this view's own draw pass runs.
        this.setWillNotDraw(false);
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.ColorNavigationView, defStyleAttr, 0);
        this.labelMode = attributes.getInt(R.styleable.ColorNavigationView_navigationType, 0);
        this.menu = new NavigationMenu(context);
        // The menu view must exist before the presenter is wired to it below.
        this.menuView = this.labelMode == 0 ? new ColorToolNavigationMenuView(context) : new ColorTabNavigationMenuView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.menuView.setLayoutParams(params);
        // The presenter gets its view and default mode before it is registered with the menu and
        // initialised for it.
        this.presenter.setMenuView(this.menuView);
        this.presenter.setDefaultMode();
        this.menuView.setPresenter(this.presenter);
        this.menu.addMenuPresenter(this.presenter);
        this.presenter.initForMenu(this.getContext(), this.menu);
        // Icon and text colors both fall back to the same navigation_item_color state list when
        // their attribute is absent.
        if (attributes.hasValue(R.styleable.ColorNavigationView_itemIconTint)) {
            this.menuView.setIconTintList(attributes.getColorStateList(R.styleable.ColorNavigationView_itemIconTint));
        } else {
            this.menuView.setIconTintList(this.getResources().getColorStateList(R.color.navigation_item_color));
        }

        if (attributes.hasValue(R.styleable.ColorNavigationView_itemTextColor)) {
            this.menuView.setTextColor(attributes.getColorStateList(R.styleable.ColorNavigationView_itemTextColor));
        } else {
            this.menuView.setTextColor(this.getResources().getColorStateList(R.color.navigation_item_color));
        }

        // The attribute size, or this dimension when the attribute is absent, is scaled by the
        // current font scale before use.
        int value = this.getResources().getDimensionPixelSize(R.dimen.navigation_item_text_size);
        int result = (int) TextScaleUtil.scaleFontSize(attributes.getDimensionPixelSize(R.styleable.ColorNavigationView_itemTextSize, value),
                this.getResources().getConfiguration().fontScale, 2);
        int defaultBackground;
        // Tab mode has no default item background, so 0 is passed on when the attribute is absent.
        if (this.labelMode == 0) {
            defaultBackground = R.drawable.tool_navigation_item_background;
        } else {
            defaultBackground = 0;
        }

        int itemBackground = attributes.getResourceId(R.styleable.ColorNavigationView_itemBackground, defaultBackground);
        // Badge position defaults to -1 and count to 0; value is reused for the count, and both
        // are applied only after a menu is inflated.
        int badgePosition = attributes.getInteger(R.styleable.ColorNavigationView_badgePosition, -1);
        value = attributes.getInteger(R.styleable.ColorNavigationView_badgeCount, 0);
        this.menuView.setTextSize(result);
        this.displayMode = ScreenUtil.getOrientation(context);
        // Sets the initial height from the orientation at construction; onConfigurationChanged
        // keeps it in step afterwards.
        this.updateItemHeight(ScreenUtil.isPortraitOrientation(this.displayMode));
        this.menuView.setItemBackgroundResource(itemBackground);
        if (attributes.hasValue(R.styleable.ColorNavigationView_menu)) {
            // result is reused here to hold the menu resource id.
            result = attributes.getResourceId(R.styleable.ColorNavigationView_menu, 0);
            // Suspending updates keeps the presenter from rebuilding item views for each inflated
            // item; one full update follows the inflation.
            this.presenter.setUpdateSuspended(true);
            if (this.menu.size() > 0) {
                this.menu.clear();
                this.menuView.animateSelection();
            }

            // Created lazily and kept for later reuse.
            if (this.menuInflater == null) {
                this.menuInflater = new SupportMenuInflater(this.getContext());
            }

            this.menuInflater.inflate(result, this.menu);
            this.presenter.setUpdateSuspended(false);
            this.presenter.updateMenuView(true);
            this.menuView.updateBadge(value, badgePosition);
        }

        // Every attribute needed has been read by this point.
        attributes.recycle();
        this.addView(this.menuView, params);
        // The default background, and in tab mode the divider, are added only when no background
        // came from the layout or style.
        if (this.getBackground() == null) {
            if (this.labelMode == 0) {
                this.setBackgroundResource(R.drawable.tool_navigation_background);
            } else {
                this.setBackgroundResource(R.drawable.tab_navigation_background);
                View divider = new View(context);
                // The divider keeps its configured color even when the system applies forced dark.
                ColorViewUtils.setForceDarkAllowed(divider, false);
                divider.setBackgroundColor(this.getResources().getColor(R.color.navigation_divider_color));
                divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.navigation_divider_height)));
                this.addView(divider);
            }
        }

        // Routes menu selections back to this view's listeners, guard and menu view.
        this.menu.setCallback(new NavigationMenuCallback(this));
        // Animates the whole view's alpha from transparent to opaque.
        this.showAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, new float[]{0.0F, 1.0F});
        this.showAnimator.setInterpolator(new LinearInterpolator());
        this.showAnimator.setDuration(100L);
        this.showAnimator.addListener(new ShowAnimatorListener(this));
        this.hideAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, new float[]{1.0F, 0.0F});
        this.hideAnimator.setInterpolator(new LinearInterpolator());
        this.hideAnimator.setDuration(100L);
        this.hideAnimator.addListener(new HideAnimatorListener(this));
    }

    public ColorNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorNavigationViewStyle);
    }

    /**
     * Picks one of four height dimensions by label mode and orientation and hands it to the menu
     * view.
     */
    private void updateItemHeight(boolean portrait) {
        int itemHeight;
        if (labelMode == 0) {
            itemHeight = this.getResources().getDimensionPixelSize(portrait
                    ? R.dimen.tool_navigation_item_height_portrait : R.dimen.tool_navigation_item_height_landscape);
        } else {
            itemHeight = this.getResources().getDimensionPixelSize(portrait
                    ? R.dimen.tab_navigation_item_height_portrait : R.dimen.tab_navigation_item_height_landscape);
        }

        menuView.setItemHeight(itemHeight);
    }

    /**
     * Delegates to the menu view, which holds the current selection.
     */
    public final int getSelectedItemId() {
        return this.menuView.getSelectedId();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.menuState = new Bundle();
        // Every presenter registered with the menu writes into this one Bundle.
        this.menu.savePresenterStates(state.menuState);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // A parcel that is not this class's state goes straight to the superclass.
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
        } else {
            SavedState state = (SavedState) parcelable;
            super.onRestoreInstanceState(state.getSuperState());
            this.menu.restorePresenterStates(state.menuState);
        }
    }

    /**
     * Carries the superclass state plus the menu presenters' Bundle.
     */
    static class SavedState extends AbsSavedState {
        Bundle menuState;

        /**
         * One creator serves both class-loader and plain parcel reads.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateClassLoaderCreator();

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            // Read after the superclass fields, matching the write order in writeToParcel.
            this.menuState = source.readBundle(loader);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeBundle(this.menuState);
        }
    }
}
