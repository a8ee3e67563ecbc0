/*
 * Shows one menu item as a navigation entry: an icon, a text label and a badge dot, inflated from
 * a portrait or landscape layout. initialize binds a MenuItemImpl and copies its checked, enabled,
 * title and icon state onto the child views. The setters called by the menu view restyle the label
 * and the background. updateBadge shows the dot with a mode and number, or shrinks it away with an
 * animation, and onDraw pins the dot to the icon's upper corner on every draw. playShowAnimation
 * and playHideAnimation fade the label between alpha 0.3 and 1, using two animators that are built
 * together the first time either is played.
 */
package com.calvofen.support.widget.navigation;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.calvofen.support.util.ScreenUtil;
import com.calvofen.support.widget.ColorHintRedDot;

public class ColorNavigationItemView extends FrameLayout implements MenuView.ItemView {
    /**
     * Extra drawable state that onCreateDrawableState merges in when the bound item is checkable
     * and checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * Shrink animation for the dot, built on the first mode-3 badge update and reused after that.
     */
    private ScaleAnimation hintDotAnimation;
    /**
     * Label fade animators; initAnimators creates both at once the first time either is played.
     */
    private Animator hideAnimator;
    private ColorStateList iconTintList;
    private ImageView iconView;
    ColorHintRedDot hintRedDot;
    private Animator showAnimator;
    private ColorStateList textColor;
    final TextView labelView;
    /**
     * Bound menu item; it stays null until initialize runs, and onCreateDrawableState checks for
     * that.
     */
    private MenuItemImpl itemData = null;
    /**
     * These values feed the animations: startScale is the dot's target scale and also the first
     * keyframe fraction, while minAlpha, midAlpha and endScale are the label alphas at the start,
     * middle and end of a fade.
     */
    private final float startScale = 0.0f;
    private final float endScale = 1.0f;
    private final float minAlpha = 0.3f;
    private final float midAlpha = 0.5f;
    /**
     * Index of this item in the menu; it stays -1 until the menu view calls setPosition.
     */
    private int position = -1;

    public ColorNavigationItemView(Context context) {
        this(context, null);
    }

    public ColorNavigationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout resource follows the orientation at construction time, so switching layouts
        // after an orientation change needs new item views.
        LayoutInflater.from(context).inflate(ScreenUtil.isPortrait(context) ? color.support.v7.R.layout.navigation_item_layout : color.support.v7.R.layout.navigation_item_layout_land, this, true);
        this.iconView = (ImageView) findViewById(color.support.v7.R.id.navigation_item_icon);
        this.labelView = (TextView) findViewById(color.support.v7.R.id.navigation_item_title);
        this.hintRedDot = (ColorHintRedDot) findViewById(color.support.v7.R.id.navigation_item_badge);
        // FrameLayout skips onDraw by default, and onDraw is where the badge dot gets positioned,
        // so drawing has to be enabled.
        setWillNotDraw(false);
    }

    @Override // androidx.appcompat.view.menu.MenuView.ItemView
    public final void initialize(MenuItemImpl itemData, int menuType) {
        this.itemData = itemData;
        itemData.isCheckable();
        refreshDrawableState();
        boolean isChecked = itemData.isChecked();
        refreshDrawableState();
        // The selected state on the icon and label carries the checked flag to any selectors they
        // use, alongside the checked drawable state on this view.
        this.iconView.setSelected(isChecked);
        this.labelView.setSelected(isChecked);
        setEnabled(itemData.isEnabled());
        updateIcon(itemData.getIcon());
        CharSequence title = itemData.getTitle();
        // A null or empty title takes the label out of layout, so no empty text area is left
        // behind.
        if (title == null || title.toString().isEmpty()) {
            this.labelView.setVisibility(View.GONE);
        } else {
            this.labelView.setVisibility(View.VISIBLE);
            this.labelView.setText(title);
        }
        setId(itemData.getItemId());
        // The content description and tooltip are applied only on API 26 and above; older versions
        // keep whatever was set before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setContentDescription(itemData.getContentDescription());
            TooltipCompat.setTooltipText(this, itemData.getTooltipText());
        }
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    @Override // androidx.appcompat.view.menu.MenuView.ItemView
    public final MenuItemImpl getItemData() {
        return this.itemData;
    }

    @Override // androidx.appcompat.view.menu.MenuView.ItemView
    public final boolean prefersCondensedTitle() {
        return false;
    }

    @Override
    public final void setTitle(CharSequence title) {
        // Only the text is set here; unlike initialize, this does not show a label that was hidden
        // for an empty title.
        this.labelView.setText(title);
    }

    @Override
    public final void setCheckable(boolean checkable) {
        refreshDrawableState();
    }

    @Override
    public final void setChecked(boolean checked) {
        // refreshDrawableState reads the checked flag from itemData, not from this argument; the
        // argument only drives the selected state below.
        refreshDrawableState();
        this.iconView.setSelected(checked);
        this.labelView.setSelected(checked);
    }

    @Override
    public final void setShortcut(boolean showShortcut, char shortcutKey) {
    }

    @Override
    public final void setIcon(Drawable icon) {
        updateIcon(icon);
    }

    @Override
    public final boolean showsIcon() {
        return true;
    }

    @Override // android.view.View
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.iconView.setEnabled(enabled);
        this.labelView.setEnabled(enabled);
        // Enabled items show the hand pointer for mouse input; passing null restores the default
        // pointer.
        if (enabled) {
            ViewCompat.setPointerIcon(this, PointerIconCompat.getSystemIcon(getContext(), PointerIconCompat.TYPE_HAND));
        } else {
            ViewCompat.setPointerIcon(this, null);
        }
    }

    @Override // android.view.View
    public int[] onCreateDrawableState(int extraSpace) {
        // Room for the extra state is reserved up front so that mergeDrawableStates can append
        // state_checked without overflowing the array.
        int[] drawableState = super.onCreateDrawableState(CHECKED_STATE_SET.length + extraSpace);
        if (this.itemData != null && this.itemData.isCheckable() && this.itemData.isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cornerX = 0;
        Context context = getContext();
        boolean isRtl = false;
        // The layout direction is read from the configuration, and that call needs API 17.
        if (context != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            isRtl = true;
        }
        // The dot's center goes on the icon's top-left corner in RTL and on its top-right corner
        // in LTR. Example in LTR: icon left 40, icon width 48 and dot width 16 give 40 - 8 + 48 =
        // 80.
        if (isRtl) {
            cornerX = this.iconView.getLeft() - (this.hintRedDot.getWidth() / 2);
        } else {
            int left = this.iconView.getLeft() - (this.hintRedDot.getWidth() / 2);
            ImageView imageView = this.iconView;
            cornerX = left + imageView.getWidth();
        }
        // Vertically, the dot's center sits on the icon's top edge; for example, icon top 12 and
        // dot height 16 give 4.
        int cornerY = this.iconView.getTop() - (this.hintRedDot.getHeight() / 2);
        // These positions are set during each draw, so they follow any change in the icon's bounds
        // on the next frame.
        this.hintRedDot.setX(cornerX);
        this.hintRedDot.setY(cornerY);
    }

    /**
     * Shows or hides the icon view for the given drawable. On API 21 and above, a
     * StateListDrawable is moved to its checked or unchecked image from itemData, so an item must
     * already be bound in that case. Without an icon the label may use two lines.
     */
    private void updateIcon(Drawable icon) {
        if (icon != null) {
            this.iconView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (icon instanceof StateListDrawable)) {
                // a negated state id marks the checked state as not set
                int stateIndex = this.itemData.isChecked() ? 1 : -1;
                // With merge set to true, the checked entry is added to the view's own drawable
                // state instead of replacing it.
                this.iconView.setImageState(new int[]{android.R.attr.state_checked * stateIndex}, true);
            }
        } else {
            this.iconView.setVisibility(View.GONE);
            this.labelView.setMaxLines(2);
        }
        // This runs on both branches, so a null icon also clears the previous drawable.
        this.iconView.setImageDrawable(icon);
    }

    @Deprecated
    public final void setIconTintList(ColorStateList tintList) {
        // The list is stored, and the current icon is re-applied through updateIcon once an item
        // is bound; before initialize, the value is only stored.
        this.iconTintList = tintList;
        MenuItemImpl item = this.itemData;
        if (item != null) {
            updateIcon(item.getIcon());
        }
    }

    public final void setTextColor(ColorStateList textColor) {
        // A null list is ignored and the label keeps its current colors; the menu view relies on
        // this when no color has been configured.
        if (textColor != null) {
            this.textColor = textColor;
            this.labelView.setTextColor(textColor);
        }
    }

    public final void setTextSize(int textSize) {
        // The size is taken as raw px.
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public final void setItemBackgroundResource(int background) {
        // Resource id 0 removes the background instead of loading a drawable.
        ViewCompat.setBackground(this, background == 0 ? null : ContextCompat.getDrawable(getContext(), background));
    }

    public final void updateBadge(int badgeValue, int badgeMode) {
        // A mode below 0 does nothing. Mode 3 shrinks a visible dot around its center over 400 ms.
        // Mode 1 shows the dot in point mode 1, and mode 2 shows badgeValue in point mode 2. Any
        // other mode, including 0, leaves the dot as it is.
        if (badgeMode < 0) {
            return;
        }
        if (badgeMode == 3) {
            // A dot that is already gone has nothing to animate, so the call returns.
            if (this.hintRedDot.getVisibility() == View.GONE) {
                return;
            }
            if (this.hintDotAnimation == null) {
                // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the values 0.5 and 0.5 scale the
                // dot around its center, from full size down to startScale.
                this.hintDotAnimation = new ScaleAnimation(1.0f, this.startScale, 1.0f, this.startScale, 1, 0.5f, 1, 0.5f);
                this.hintDotAnimation.setDuration(400L);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // The cubic path interpolator is set only on API 22 and above; on older
                    // versions the animation keeps its default interpolator.
                    this.hintDotAnimation.setInterpolator(PathInterpolatorCompat.create(1.0f, 0.4f, this.startScale, this.startScale));
                }
                this.hintDotAnimation.setAnimationListener(new NavigationItemHideListener(this));
            }
            this.hintRedDot.startAnimation(this.hintDotAnimation);
        } else if (badgeMode == 1) {
            this.hintRedDot.setPointMode(1);
            this.hintRedDot.setVisibility(View.VISIBLE);
        } else if (badgeMode == 2) {
            // The number is set before the mode, so the dot already holds badgeValue when it
            // switches to mode 2.
            this.hintRedDot.setPointNumber(badgeValue);
            this.hintRedDot.setPointMode(2);
            this.hintRedDot.setVisibility(View.VISIBLE);
        }
    }

    public final void playShowAnimation() {
        // Both animators come from one initAnimators call, so checking either one for null is
        // enough.
        if (this.showAnimator == null) {
            initAnimators();
        }
        this.showAnimator.start();
    }

    public final void playHideAnimation() {
        if (this.hideAnimator == null) {
            initAnimators();
        }
        this.hideAnimator.start();
    }

    private void initAnimators() {
        // Show fade: label alpha is 0.3 at the start, 0.5 halfway and 1.0 at the end, over 300 ms
        // on an accelerating curve.
        Keyframe k0 = Keyframe.ofFloat(this.startScale, this.minAlpha);
        Keyframe k1 = Keyframe.ofFloat(0.5f, this.midAlpha);
        Keyframe k2 = Keyframe.ofFloat(1.0f, this.endScale);
        PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofKeyframe(View.ALPHA, k0, k1, k2);
        this.showAnimator = ObjectAnimator.ofPropertyValuesHolder(this.labelView, alphaValuesHolder);
        this.showAnimator.setInterpolator(new AccelerateInterpolator());
        this.showAnimator.setDuration(300L);
        // The hide fade runs the same path backwards, from 1.0 through 0.5 to 0.3, and reuses the
        // midpoint keyframe k1.
        Keyframe k02 = Keyframe.ofFloat(this.startScale, this.endScale);
        Keyframe k22 = Keyframe.ofFloat(1.0f, this.minAlpha);
        PropertyValuesHolder alphaValuesHolder2 = PropertyValuesHolder.ofKeyframe(View.ALPHA, k02, k1, k22);
        this.hideAnimator = ObjectAnimator.ofPropertyValuesHolder(this.labelView, alphaValuesHolder2);
        this.hideAnimator.setInterpolator(new AccelerateInterpolator());
        this.hideAnimator.setDuration(300L);
        this.hideAnimator.addListener(new NavigationItemAnimatorListener(this));
    }
}
