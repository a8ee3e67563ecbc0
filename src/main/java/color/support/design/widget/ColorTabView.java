/*
 * A single tab cell for ColorTabLayout: a centered, vertical, clickable LinearLayout that shows
 * either the tab's own custom view or an inflated icon-above-text pair. Its background, padding,
 * text size and text colors come from the parent layout. setTab stores the Tab and calls
 * updateView, which attaches or detaches the custom view, fills text, icon, content description
 * and tooltip through updateTextAndIcon, and finally re-syncs the selected state. setSelected and
 * setEnabled push their state down to whichever child views exist, and a click selects the bound
 * tab.
 */
package color.support.design.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import color.support.v7.R;

import com.calvofen.support.util.ColorViewUtils;
import com.calvofen.support.util.TextScaleUtil;

final class ColorTabView extends LinearLayout {
    private Tab tab;

    /**
     * customTextView and customIconView are the default children inflated here; textView and
     * iconView point at the text1 and icon children found inside a custom view, and are null when
     * there is none.
     */
    TextView customTextView;
    private ImageView customIconView;
    private View customView;
    private TextView textView;
    private ImageView iconView;
    /**
     * Line limit read from whichever text view was last inflated or found, and reapplied each time
     * text is shown; it is 1 until a view supplies its own.
     */
    private int maxLines = 1;

    final ColorTabLayout parentLayout;

    public ColorTabView(ColorTabLayout layout, Context context) {
        super(context);
        this.parentLayout = layout;
        // A resource id of 0 means no background is set, and the platform default is kept.
        if (layout.tabBackgroundResId != 0) {
            ViewCompat.setBackground(this, ResourcesCompat.getDrawable(context.getResources(), layout.tabBackgroundResId, null));
        }
        ViewCompat.setPaddingRelative(
                this,
                layout.tabPaddingStart,
                layout.tabPaddingTop,
                layout.tabPaddingEnd,
                layout.tabPaddingBottom
        );
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setClickable(true);
        ViewCompat.setPointerIcon(this, PointerIconCompat.getSystemIcon(getContext(), PointerIconCompat.TYPE_HAND));
    }

    @Override
    public final boolean performClick() {
        // Normal click handling runs first; if nothing handled it, the click sound is played here
        // so a tap is still audible, then the tab is selected and the click reported as handled.
        // With no bound tab the super result is returned unchanged.
        boolean handled = super.performClick();
        if (tab != null) {
            if (!handled) {
                playSoundEffect(SoundEffectConstants.CLICK);
            }
            tab.select();
            return true;
        }
        return handled;
    }

    @Override
    public final void setSelected(boolean selected) {
        // Computed before super.setSelected so that it compares against the old state.
        final boolean changed = isSelected() != selected;

        super.setSelected(selected);

        // Below API 16 the selected accessibility event is sent by hand, and only when the state
        // actually turns to selected.
        if (changed && selected && Build.VERSION.SDK_INT < 16) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }

        ColorTabLayout.updateTabTextColor(this);
        // The default text view and the inverse of selected are passed to the unselected-style
        // helper, after the parent layout has refreshed this tab's text color.
        ColorViewUtils.applyUnselectedStyle(customTextView, !selected);

        if (customTextView != null) {
            customTextView.setSelected(selected);
        }
        if (customIconView != null) {
            customIconView.setSelected(selected);
        }
        if (customView != null) {
            customView.setSelected(selected);
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Enabled state is mirrored onto each existing child so they draw as disabled together
        // with the cell.
        super.setEnabled(enabled);
        if (customTextView != null) {
            customTextView.setEnabled(enabled);
        }
        if (customIconView != null) {
            customIconView.setEnabled(enabled);
        }
        if (customView != null) {
            customView.setEnabled(enabled);
        }
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the action bar tab class name so accessibility services treat this cell as a tab
        // and not as a plain layout.
        event.setClassName(ActionBar.Tab.class.getName());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ActionBar.Tab.class.getName());
    }

    final void setTab(Tab tab) {
        // Reference comparison: binding the same Tab again does nothing, so a caller that changed
        // the tab's fields has to call updateView directly.
        if (tab != this.tab) {
            this.tab = tab;
            updateView();
        }
    }

    final void updateView() {
        final Tab tab = this.tab;
        final View custom = (tab != null ? tab.getCustomView() : null);
        if (custom != null) {
            final ViewParent customParent = custom.getParent();
            // A view can have only one parent, and addView throws for a child that already has
            // one, so the custom view is first removed from any other group.
            if (customParent != this) {
                if (customParent != null) {
                    ((ViewGroup) customParent).removeView(custom);
                }
                addView(custom);
            }
            this.customView = custom;
            // The default children stay attached but are hidden and the icon drawable dropped, so
            // they can be reused if the custom view is later taken away.
            if (customTextView != null) {
                customTextView.setVisibility(GONE);
            }
            if (customIconView != null) {
                customIconView.setVisibility(GONE);
                customIconView.setImageDrawable(null);
            }
            // The standard text1 and icon ids are looked up inside the custom view; either may be
            // absent, and only those found are updated.
            textView = (TextView) custom.findViewById(android.R.id.text1);
            if (textView != null) {
                this.maxLines = TextViewCompat.getMaxLines(textView);
            }
            iconView = (ImageView) custom.findViewById(android.R.id.icon);
        } else {
            // No custom view: any previous one is removed and the lookups cleared, so the default
            // children take over.
            if (customView != null) {
                removeView(customView);
                customView = null;
            }
            textView = null;
            iconView = null;
        }
        // Default children are inflated lazily, once each: the icon at index 0 so it sits above
        // the text in this vertical layout, the text appended after it.
        if (customView == null) {
            if (customIconView == null) {
                ImageView newCustomIconView = (ImageView) LayoutInflater.from(getContext())
                        .inflate(R.layout.color_layout_tab_icon, this, false);
                addView(newCustomIconView, 0);
                customIconView = newCustomIconView;
            }
            if (customTextView == null) {
                TextView newCustomTextView = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.color_layout_tab_text, this, false);
                addView(newCustomTextView);
                customTextView = newCustomTextView;
                this.maxLines = TextViewCompat.getMaxLines(customTextView);
                TextScaleUtil.setMediumFont(newCustomTextView);
            }
            // Size and colors are reapplied on every update, so later changes to the parent's
            // values reach the default text view; tabTextSize is in pixels.
            customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parentLayout.tabTextSize);
            customTextView.setIncludeFontPadding(false);
            if (parentLayout.tabTextColors != null) {
                customTextView.setTextColor(parentLayout.tabTextColors);
            }
            updateTextAndIcon(customTextView, customIconView);
        } else {
            // Else, just update the existing custom view
            if (textView != null || iconView != null) {
                // A custom view with neither standard child gets no text or icon update at all.
                updateTextAndIcon(textView, iconView);
            }
        }

        // Selection is synced last so freshly bound children pick up the current state.
        final boolean selected = tab != null && tab.isSelected();
        setSelected(selected);
    }

    /**
     * Fills the given pair from the tab; a null tab gives null icon, text and description. Icon
     * and text are each shown only when present, and a missing one is hidden and cleared. Both
     * views receive the content description.
     */
    private void updateTextAndIcon(final TextView textView, final ImageView iconView) {
        final Drawable icon = (tab != null ? tab.getIcon() : null);
        final CharSequence text = (tab != null ? tab.getText() : null);
        final CharSequence contentDesc = (tab != null ? tab.getContentDescription() : null);

        if (iconView != null) {
            if (icon != null) {
                iconView.setImageDrawable(icon);
                iconView.setVisibility(VISIBLE);
                // Showing an icon, like showing text below, also makes this cell visible.
                setVisibility(VISIBLE);
            } else {
                iconView.setVisibility(GONE);
                iconView.setImageDrawable(null);
            }
            iconView.setContentDescription(contentDesc);
        }

        final boolean hasText = !TextUtils.isEmpty(text);
        if (textView != null) {
            if (hasText) {
                textView.setText(text);
                textView.setVisibility(VISIBLE);

                // The first text set while the parent has a pending strip layout requests one
                // layout of the strip and clears the flag, so later tabs do not repeat the
                // request.
                if (parentLayout.pendingTabStripLayout && parentLayout.tabStrip != null) {
                    parentLayout.pendingTabStripLayout = false;
                    parentLayout.tabStrip.requestLayout();
                }
                textView.setMaxLines(this.maxLines);
                setVisibility(VISIBLE);
            } else {
                textView.setVisibility(GONE);
                textView.setText(null);
            }
            textView.setContentDescription(contentDesc);
        }

        if (iconView != null) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iconView
                    .getLayoutParams();

            int bottomMargin = 0;
            // The icon gets an 8dp bottom margin only when text and icon are both shown; an
            // icon-only or text-only tab gets 0.
            if (hasText && iconView.getVisibility() == VISIBLE) {
                // If we're showing both text and icon, add some margin below the icon
                bottomMargin = parentLayout.dpToPx(8);
            }

            // Layout is requested only when the margin really changes, which avoids a layout pass
            // on every update.
            if (bottomMargin != lp.bottomMargin) {
                lp.bottomMargin = bottomMargin;
                //noinspection ConstantConditions
                iconView.requestLayout();
            }
        }

        // Finally update the 'soft' contentDesc, which is only set when no text is shown.
        final CharSequence softDesc = !hasText ? contentDesc : null;
        // Tooltip carries the description only when no text is shown; e.g. an icon-only tab with
        // description "Home" shows "Home" on long press or hover, while a tab with text gets a
        // null tooltip.
        TooltipCompat.setTooltipText(this, softDesc);
    }
}
