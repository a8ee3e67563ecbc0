/*
 * Replaces the base toolbar's child handling with its own title, subtitle, navigation button,
 * logo, collapse button and menu views, each created on demand and added with viewType 1 (the
 * collapse button with 2). onMeasure and onLayout run in one of two modes. With centerTitle, the
 * menu spans the toolbar and the title and subtitle are centered, limited by titleBounds computed
 * while measuring. Otherwise the buttons sit at the start, the menu at the end, and the title
 * fills what is left. Both passes share tempMargins, which carries the margin left over from one
 * child to the next so that adjacent margins collapse; children of viewType 0, from layouts or
 * addSystemView, are measured in one loop and placed by horizontal gravity after the title.
 */
package color.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.TintTypedArray;
import androidx.appcompat.widget.ViewUtils;
import androidx.appcompat.widget.ToolbarWidgetWrapper;
import androidx.core.view.GravityCompat;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import color.support.design.widget.TabIndicatorDrawer;
import color.support.v7.R;
import color.support.v7.internal.widget.RtlSpacingHelper;

import com.calvofen.support.util.TextScaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own title, subtitle, navigation, logo and menu views. The overridden setters and
 * getters read and write these fields rather than calling the base class, so the two sets of state
 * are separate.
 */
public class Toolbar extends androidx.appcompat.widget.Toolbar {
    /**
     * Created by ensureLogoView and attached only while setLogo holds a non-null drawable;
     * detaching keeps the instance for reuse.
     */
    private ImageView logoImageView;

    /**
     * Style resource for the title, 0 meaning none; read in the constructor and replaced by
     * setTitleTextAppearance.
     */
    private int titleTextAppearance;
    /** resource id for the text style of subtitle. */
    private int subtitleTextAppearance;

    /**
     * Created by setTitle on the first non-empty title. An empty title removes it from the toolbar
     * but keeps the instance, so its appearance, color and size survive.
     */
    private TextView titleTextView;
    private TextView subtitleTextView;
    /**
     * Last value given to setTitle, returned by getTitle even while the view is detached or
     * absent.
     */
    private CharSequence title;
    private CharSequence subtitle;

    /**
     * Built by ensureCollapseButtonView with viewType 2, which keeps it out of setChildrenHidden,
     * updateChildVisibility and the gravity loops in onLayout.
     */
    ImageButton collapseButtonView;
    /**
     * -1 when the attribute is absent; measureChildConstrained then leaves button and menu heights
     * uncapped.
     */
    private int maxButtonHeight;
    CharSequence collapseDescription;
    Drawable collapseIcon;
    /**
     * Set by addSystemView and not reset anywhere in this class; once true, children flagged
     * isFromSystem are measured and placed against the content insets.
     */
    boolean hasSystemViews = false;
    /**
     * While non-null, updateChildVisibility sets newly attached title, subtitle, logo and
     * navigation views to GONE.
     */
    View expandedActionView;
    /**
     * Created by getMenu; in centered mode it is match-parent wide, otherwise wrap-content.
     */
    ActionMenuView menuView;
    /**
     * Context handed to the expanded-menu presenter; a ContextThemeWrapper whenever
     * popupContextTheme is nonzero.
     */
    private Context popupContext;
    private int popupContextTheme;

    /** Text color of title. 0 means no color is applied. */
    private int titleTextColor;
    /** Text color of subtitle. 0 means no color is applied. */
    private int subtitleTextColor;
    /** Title margins; the base class keeps its own private. */
    private int titleMarginStart;
    private int titleMarginEnd;
    /**
     * Top and bottom title margins count as height already used when measuring the title and
     * subtitle, and move the title block in onLayout.
     */
    private int titleMarginTop;
    private int titleMarginBottom;
    /** Told of clicks on menu items, through MenuItemClickListener. */
    OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Reused by collectViewsForGravity for each gravity pass in onLayout and cleared at its end,
     * so layout does not allocate a list.
     */
    private final ArrayList tempViews = new ArrayList<>();
    /**
     * Two-slot scratch: index 0 holds margin left over on the left, index 1 on the right.
     * onMeasure and onLayout both overwrite it at their start.
     */
    private final int[] tempMargins = new int[2];
    /**
     * Created once in getMenu; collapseActionView reads its currently expanded item.
     */
    private ExpandedMenuPresenter expandedMenuCallback;
    /**
     * Stored by setMenuCallbacks and handed to the menu view only when getMenu creates it, so it
     * must be set before the first getMenu call to reach that view.
     */
    private MenuPresenter.Callback menuPresenterCallback;
    private MenuBuilder.Callback menuBuilderCallback;
    /**
     * Whether the toolbar collapses to zero height when no child has a size.
     */
    private boolean collapsible;
    /**
     * Created by ensureNavButtonView; attached only while setNavigationIcon holds a non-null icon.
     */
    private ImageButton navButtonView;
    /**
     * From buttonGravity, TOP by default. Only its vertical bits are combined into the gravity of
     * the buttons, title and menu view.
     */
    int defaultGravity;
    ToolbarWidgetWrapper toolbarHelper;
    /**
     * Holds absolute and relative insets. onRtlPropertiesChanged passes the layout direction so
     * that start and end map to the right sides.
     */
    private final RtlSpacingHelper contentInsets = new RtlSpacingHelper();
    /**
     * Only its vertical part is used. It places the title block in onLayout and stands in for
     * children whose own vertical gravity is not TOP, BOTTOM or CENTER_VERTICAL.
     */
    private int gravity = Gravity.START | Gravity.CENTER_VERTICAL;

    /**
     * Whether the title is centered horizontally.
     */
    private boolean centerTitle = false;
    /**
     * Left (index 0) and right (index 1) bounds available to a centered title.
     */
    private int[] titleBounds = new int[2];
    /** Title text size taken from the title text appearance. */
    private float titleTextSizeBase;

    /** Title text size applied when measuring. */
    private float titleTextSize = 0.0F;
    /**
     * Margin scratch for system views in onLayout, so placing them does not consume the leftover
     * margins carried in tempMargins.
     */
    private final int[] tempOffsets = new int[2];
    /**
     * Installed on the menu view in getMenu, and by the constructor on a menu view built before
     * this field existed.
     */
    private final ActionMenuView.OnMenuItemClickListener actionMenuPresenterCallback = new MenuItemClickListener(this);
    /**
     * Removed from the queue in onDetachedFromWindow, so a pending post cannot run on a detached
     * toolbar.
     */
    private final Runnable deferredRunnable = new PendingRunnable(this);
    private int reservedValue = -1;

    /**
     * Creates the button that collapses an expanded action view.
     */
    static void ensureCollapseButtonView(Toolbar toolbar) {
        // Created once; later calls keep the existing button with its drawable, description and
        // listener.
        if (toolbar.collapseButtonView == null) {
            toolbar.collapseButtonView = new ImageButton(toolbar.getContext(), null, R.attr.toolbarNavigationButtonStyle);
            toolbar.collapseButtonView.setImageDrawable(toolbar.collapseIcon);
            toolbar.collapseButtonView.setContentDescription(toolbar.collapseDescription);
            LayoutParams layoutParams = createDefaultLayoutParams();
            // & binds tighter than |, so this is START plus the vertical bits of buttonGravity;
            // defaultGravity TOP gives START|TOP.
            layoutParams.gravity = Gravity.START | toolbar.defaultGravity & Gravity.VERTICAL_GRAVITY_MASK;
            // viewType 2 marks the collapse button. onMeasure measures it explicitly, and the
            // viewType 0 loops never pick it up a second time.
            layoutParams.viewType = 2;
            toolbar.collapseButtonView.setLayoutParams(layoutParams);
            toolbar.collapseButtonView.setOnClickListener(new CollapseButtonClickListener(toolbar));
        }
    }

    /**
     * Hides or shows every child except the collapse button and the menu.
     */
    static void setChildrenHidden(Toolbar toolbar, boolean hidden) {
        int childCount = toolbar.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = toolbar.getChildAt(index);
            // Every child must carry Toolbar.LayoutParams. checkLayoutParams and the add paths
            // guarantee that, so the cast holds.
            if (((LayoutParams) child.getLayoutParams()).viewType != 2 && child != toolbar.menuView) {
                // GONE also removes the child from measuring and layout, because isChildVisible
                // rejects GONE views.
                child.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * True once the base class declined a HOVER_ENTER; the remaining hover events of that sequence
     * skip the base class until HOVER_EXIT or CANCEL.
     */
    private boolean hoverHandled;

    /**
     * True once the base class declined an ACTION_DOWN; the rest of that gesture skips the base
     * class until UP or CANCEL.
     */
    private boolean touchHandled;
    /**
     * Minimum height used for child alignment before API 16.
     */
    private int minHeight;
    /**
     * When true, the drawer's stroke width is added below the measured height and left out of the
     * height used to place children.
     */
    private boolean drawStatusBarInset = false;
    /**
     * Made in the constructor, activated on attach from drawStatusBarInset and drawn after the
     * children.
     */
    private TabIndicatorDrawer statusBarBackground;
    /** 1 scales text sizes with the system font scale. */
    private int fontScaleMode;
    /**
     * Pixel size. Without the attribute it is 16 times scaledDensity, e.g. 32 px at 2.0, and the
     * view only receives it when subtitleTextSizeSet is true.
     */
    private float subtitleTextSize;
    private boolean subtitleTextSizeSet;
    /**
     * applyMenuPadding writes these as the toolbar's own horizontal padding, so they change
     * getPaddingLeft and getPaddingRight for the rest of the measure pass.
     */
    private int menuPaddingNarrow;
    private int menuPaddingWide;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.toolbarStyle);
    }

    public Toolbar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Read with this class's styleable after super returns. By then the base constructor may
        // already have called the overridden setters below with the same attributes.
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attributeSet, R.styleable.Toolbar, defStyle, 0);

        // Stays 0 unless the attribute is present; only mode 1 has any effect.
        if (a.hasValue(R.styleable.Toolbar_fontScaleMode)) {
            this.fontScaleMode = a.getInt(R.styleable.Toolbar_fontScaleMode, 0);
        }
        this.titleTextAppearance = a.getResourceId(R.styleable.Toolbar_titleTextAppearance, 0);
        this.subtitleTextAppearance = a.getResourceId(R.styleable.Toolbar_subtitleTextAppearance, 0);
        this.gravity = a.getInteger(R.styleable.Toolbar_android_gravity, this.gravity);
        this.defaultGravity = a.getInteger(R.styleable.Toolbar_buttonGravity, Gravity.TOP);
        // titleMargin sets all four sides, then each side attribute, read with a -1 default,
        // replaces its side only when present and not negative. E.g. titleMargin 8 with
        // titleMarginStart 16 gives start 16 and 8 on the other three sides.
        int titleMargin = a.getDimensionPixelOffset(R.styleable.Toolbar_titleMargin, 0);
        this.titleMarginBottom = titleMargin;
        this.titleMarginTop = titleMargin;

        this.titleMarginEnd = titleMargin;
        this.titleMarginStart = titleMargin;

        titleMargin = a.getDimensionPixelOffset(R.styleable.Toolbar_titleMarginStart, -1);
        if (titleMargin >= 0) {
            this.titleMarginStart = titleMargin;
        }
        titleMargin = a.getDimensionPixelOffset(R.styleable.Toolbar_titleMarginEnd, -1);
        if (titleMargin >= 0) {
            this.titleMarginEnd = titleMargin;
        }
        titleMargin = a.getDimensionPixelOffset(R.styleable.Toolbar_titleMarginTop, -1);
        if (titleMargin >= 0) {
            this.titleMarginTop = titleMargin;
        }
        titleMargin = a.getDimensionPixelOffset(R.styleable.Toolbar_titleMarginBottom, -1);
        if (titleMargin >= 0) {
            this.titleMarginBottom = titleMargin;
        }
        this.maxButtonHeight = a.getDimensionPixelSize(R.styleable.Toolbar_maxButtonHeight, -1);
        // MIN_VALUE marks an absent relative inset. setRelative runs only if at least one was
        // given, so left and right insets alone stay absolute.
        int contentInsetStart = a.getDimensionPixelOffset(R.styleable.Toolbar_contentInsetStart, Integer.MIN_VALUE);
        int contentInsetEnd = a.getDimensionPixelOffset(R.styleable.Toolbar_contentInsetEnd, Integer.MIN_VALUE);
        this.contentInsets.setAbsolute(a.getDimensionPixelSize(R.styleable.Toolbar_contentInsetLeft, 0), a.getDimensionPixelSize(R.styleable.Toolbar_contentInsetRight, 0));
        if (contentInsetStart != Integer.MIN_VALUE || contentInsetEnd != Integer.MIN_VALUE) {
            this.contentInsets.setRelative(contentInsetStart, contentInsetEnd);
        }
        this.collapseIcon = a.getDrawable(R.styleable.Toolbar_collapseIcon);
        this.collapseDescription = a.getText(R.styleable.Toolbar_collapseContentDescription);
        // An absent or empty title or subtitle attribute creates no view.
        CharSequence text = a.getText(R.styleable.Toolbar_title);
        if (!TextUtils.isEmpty(text)) {
            setTitle(text);
        }
        text = a.getText(R.styleable.Toolbar_subtitle);
        if (!TextUtils.isEmpty(text)) {
            setSubtitle(text);
        }
        // Must be set before setPopupTheme. With a popup theme of 0, setPopupTheme sees no change
        // from the initial 0 and leaves popupContext untouched.
        this.popupContext = getContext();
        this.popupContextTheme = 0;
        setPopupTheme(a.getResourceId(R.styleable.Toolbar_popupTheme, 0));
        Drawable navIcon = a.getDrawable(R.styleable.Toolbar_navigationIcon);
        if (navIcon != null) {
            setNavigationIcon(navIcon);
        }
        text = a.getText(R.styleable.Toolbar_navigationContentDescription);
        if (!TextUtils.isEmpty(text)) {
            setNavigationContentDescription(text);
        }
        minHeight = a.getDimensionPixelSize(R.styleable.Toolbar_android_minHeight, 0);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        drawStatusBarInset = a.getBoolean(R.styleable.Toolbar_drawStatusBarInset, false);
        if (a.hasValue(R.styleable.Toolbar_subtitleTextSize)) {
            // The fallback is 16 times scaledDensity cut to an int, e.g. 48 px at scaledDensity
            // 3.0.
            this.subtitleTextSize = a.getDimensionPixelSize(R.styleable.Toolbar_subtitleTextSize, (int) (displayMetrics.scaledDensity * 16.0f));
            this.subtitleTextSizeSet = true;
        } else {
            this.subtitleTextSize = displayMetrics.scaledDensity * 16.0f;
        }
        // Reads android:textSize from the title text appearance, falling back to 24 times
        // scaledDensity, e.g. 72 px at 3.0.
        int[] textSizeAttr = {android.R.attr.textSize};
        TypedArray array = context.obtainStyledAttributes(this.titleTextAppearance, textSizeAttr);
        if (array != null) {
            this.titleTextSizeBase = array.getDimensionPixelSize(0, (int) (displayMetrics.scaledDensity * 24.0f));
            array.recycle();
        }
        // Mode 1 rescales both base sizes with the configuration's font scale through
        // TextScaleUtil.
        if (this.fontScaleMode == 1) {
            this.titleTextSizeBase = TextScaleUtil.scaleFontSize(this.titleTextSizeBase, getResources().getConfiguration().fontScale, 2);
            this.subtitleTextSize = TextScaleUtil.scaleFontSize(this.subtitleTextSize, getResources().getConfiguration().fontScale, 2);
        }
        this.menuPaddingNarrow = getContext().getResources().getDimensionPixelOffset(R.dimen.toolbar_menu_padding_narrow);
        this.menuPaddingWide = getContext().getResources().getDimensionPixelOffset(R.dimen.toolbar_menu_padding_wide);
        // The drawer gets this view. Its two colors are set only when the matching attributes are
        // present and are otherwise left unchanged.
        this.statusBarBackground = new TabIndicatorDrawer(this);
        if (a.hasValue(R.styleable.Toolbar_lightShadowColor)) {
            this.statusBarBackground.setUnselectedColor(a.getColor(R.styleable.Toolbar_lightShadowColor, TabIndicatorDrawer.LIGHT_SHADOW_COLOR));
        }
        if (a.hasValue(R.styleable.Toolbar_darkShadowColor)) {
            this.statusBarBackground.setSelectedColor(a.getColor(R.styleable.Toolbar_darkShadowColor, TabIndicatorDrawer.DARK_SHADOW_COLOR));
        }
        if (a.hasValue(R.styleable.Toolbar_centerTitle)) {
            this.centerTitle = a.getBoolean(R.styleable.Toolbar_centerTitle, false);
        }
        // A ViewGroup skips draw by default. Clearing that flag lets the overridden draw run and
        // paint the inset drawer even without a background.
        setWillNotDraw(false);
        // A layout's title, subtitle and menu reach the overrides here from the base constructor,
        // before this one has read the text appearances and made the menu item listener.
        if (this.titleTextView != null && this.titleTextAppearance != 0) {
            setTitleTextAppearance(context, this.titleTextAppearance);
        }
        if (this.subtitleTextView != null && this.subtitleTextAppearance != 0) {
            setSubtitleTextAppearance(context, this.subtitleTextAppearance);
        }
        // Applied after the subtitle appearance, whose text size would otherwise replace the
        // explicit attribute size.
        if (this.subtitleTextView != null && this.subtitleTextSizeSet) {
            this.subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.subtitleTextSize);
        }
        if (this.menuView != null) {
            this.menuView.setOnMenuItemClickListener(this.actionMenuPresenterCallback);
        }
        a.recycle();
    }

    /**
     * Returns this class's LayoutParams, so children added without params pass checkLayoutParams
     * and the casts in measure and layout hold.
     */
    @Override
    protected androidx.appcompat.widget.Toolbar.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public androidx.appcompat.widget.Toolbar.LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return newLayoutParams(attributeSet);
    }

    /**
     * Converts foreign params through toToolbarLayoutParams, keeping margins and gravity where the
     * source type has them.
     */
    @Override
    protected androidx.appcompat.widget.Toolbar.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return toToolbarLayoutParams(layoutParams);
    }

    /**
     * Does nothing when the id is unchanged; 0 falls back to the view's own context. A menu view
     * that already exists keeps the theme it was created with.
     */
    @Override
    public final void setPopupTheme(int resId) {
        if (this.popupContextTheme != resId) {
            this.popupContextTheme = resId;
            if (resId == 0) {
                this.popupContext = getContext();
            } else {
                this.popupContext = new ContextThemeWrapper(getContext(), resId);
            }
        }
    }

    /**
     * Copies the params, marks the view isFromSystem with viewType 0 and inserts it at index 0, so
     * it is measured in the custom-view loop against the content insets. In layout it is pinned to
     * the inset edge rather than following the previous child.
     */
    public final void addSystemView(View v, LayoutParams layoutParams) {
        this.hasSystemViews = true;
        LayoutParams lp = new LayoutParams(layoutParams);
        lp.isFromSystem = true;
        lp.viewType = 0;
        addView(v, 0, lp);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        // The base method exists only from API 17, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.onRtlPropertiesChanged(layoutDirection);
        }
        // contentInsets is set by a field initializer, which runs only after the base constructor
        // returns; a call made during that constructor finds it still null.
        if (this.contentInsets != null) {
            this.contentInsets.setDirection(layoutDirection == View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public final void dismissPopupMenus() {
        if (this.menuView != null) {
            this.menuView.dismissPopupMenus();
        }
    }

    /**
     * A non-null drawable creates and attaches the logo. Null detaches it but keeps the instance,
     * so a later drawable or description reuses it.
     */
    @Override
    public final void setLogo(Drawable icon) {
        if (icon != null) {
            ensureLogoView();
            if (this.logoImageView.getParent() == null) {
                addToolbarChildView(this.logoImageView);
                updateChildVisibility(this.logoImageView);
            }
        } else if (!(this.logoImageView == null || this.logoImageView.getParent() == null)) {
            removeView(this.logoImageView);
        }
        if (this.logoImageView != null) {
            // Set even when null, which also clears the drawable of a detached view.
            this.logoImageView.setImageDrawable(icon);
        }
    }

    /**
     * An empty description does not create the view; it only clears the description of one that
     * already exists.
     */
    @Override
    public final void setLogoDescription(CharSequence description) {
        if (!TextUtils.isEmpty(description)) {
            ensureLogoView();
        }
        if (this.logoImageView != null) {
            this.logoImageView.setContentDescription(description);
        }
    }

    private void ensureLogoView() {
        if (this.logoImageView == null) {
            this.logoImageView = new ImageView(getContext());
        }
    }

    /**
     * Asks the expanded item to collapse itself. With no presenter yet, or nothing expanded,
     * nothing happens.
     */
    @Override
    public final void collapseActionView() {
        MenuItemImpl expandedItem = this.expandedMenuCallback == null ? null : this.expandedMenuCallback.currentExpandedItem;
        if (expandedItem != null) {
            expandedItem.collapseActionView();
        }
    }

    @Override
    public final CharSequence getTitle() {
        return this.title;
    }

    @Override
    public final void setTitle(CharSequence title) {
        // Non-empty text creates the view on first use and attaches it; empty or null text
        // detaches it but keeps it with its settings.
        if (!TextUtils.isEmpty(title)) {
            if (this.titleTextView == null) {
                Context context = getContext();
                this.titleTextView = new TextView(context);
                LayoutParams layoutParams = createDefaultLayoutParams();
                layoutParams.bottomMargin = this.titleMarginBottom;
                // END plus the vertical bits of buttonGravity, since & binds tighter than |.
                layoutParams.gravity = Gravity.END | this.defaultGravity & Gravity.VERTICAL_GRAVITY_MASK;
                this.titleTextView.setLayoutParams(layoutParams);
                this.titleTextView.setSingleLine();
                this.titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                // Appearance first, then color, then font scaling, so the scaling starts from the
                // appearance's size and the color overrides the appearance's color.
                if (this.titleTextAppearance != 0) {
                    this.titleTextView.setTextAppearance(context, this.titleTextAppearance);
                }
                if (this.titleTextColor != 0) {
                    this.titleTextView.setTextColor(this.titleTextColor);
                }
                if (this.fontScaleMode == 1) {
                    this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextScaleUtil.scaleFontSize(this.titleTextView.getTextSize(), getContext().getResources().getConfiguration().fontScale, 2));
                }
            }
            // getParent is null only while detached. The check keeps addView from running on a
            // view that already has a parent, which would throw.
            if (this.titleTextView.getParent() == null) {
                addToolbarChildView(this.titleTextView);
                // Hidden at once if an action view is currently expanded.
                updateChildVisibility(this.titleTextView);
            }
        } else if (!(this.titleTextView == null || this.titleTextView.getParent() == null)) {
            removeView(this.titleTextView);
        }
        if (this.titleTextView != null) {
            // Text alignment exists from API 17; VIEW_START follows the layout direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.titleTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
            this.titleTextView.setText(title);
            // Records the pixel size that onMeasure reapplies before every title measurement.
            this.titleTextSize = this.titleTextView.getTextSize();
        }
        // Stored whatever its value, so getTitle returns empty or null exactly as given.
        this.title = title;
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.subtitle;
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        // Same lifecycle as the title: created once, attached while the text is non-empty and
        // detached but kept otherwise. It gets default layout params from addToolbarChildView.
        if (!TextUtils.isEmpty(subtitle)) {
            if (this.subtitleTextView == null) {
                Context context = getContext();
                this.subtitleTextView = new TextView(context);
                this.subtitleTextView.setSingleLine();
                this.subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                if (this.subtitleTextAppearance != 0) {
                    this.subtitleTextView.setTextAppearance(context, this.subtitleTextAppearance);
                }
                if (this.subtitleTextColor != 0) {
                    this.subtitleTextView.setTextColor(this.subtitleTextColor);
                }
                // An explicit size from the attribute replaces the appearance's size. It was
                // already font-scaled in the constructor when mode 1 applies.
                if (this.subtitleTextSizeSet) {
                    this.subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.subtitleTextSize);
                }
            }
            if (this.subtitleTextView.getParent() == null) {
                addToolbarChildView(this.subtitleTextView);
                updateChildVisibility(this.subtitleTextView);
            }
        } else if (!(this.subtitleTextView == null || this.subtitleTextView.getParent() == null)) {
            removeView(this.subtitleTextView);
        }
        if (this.subtitleTextView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.subtitleTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
            this.subtitleTextView.setText(subtitle);
        }
        this.subtitle = subtitle;
    }

    @Override
    public final void setTitleTextAppearance(Context context, int resId) {
        // Stored even without a title view, so setTitle applies it when the view is first
        // created.
        this.titleTextAppearance = resId;
        // Updates the base and measuring sizes from the new appearance, rescaled in mode 1,
        // replacing any size set earlier.
        if (this.titleTextView != null) {
            this.titleTextView.setTextAppearance(context, resId);
            if (this.fontScaleMode == 1) {
                this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextScaleUtil.scaleFontSize(this.titleTextView.getTextSize(), getContext().getResources().getConfiguration().fontScale, 2));
            }
            this.titleTextSizeBase = this.titleTextView.getTextSize();
            this.titleTextSize = this.titleTextView.getTextSize();
        }
    }

    @Override
    public final void setSubtitleTextAppearance(Context context, int resId) {
        // The explicit subtitleTextSize is not reapplied here, so the new appearance's size takes
        // effect.
        this.subtitleTextAppearance = resId;
        if (this.subtitleTextView != null) {
            this.subtitleTextView.setTextAppearance(context, resId);
        }
    }

    @Override
    public final CharSequence getNavigationContentDescription() {
        // Null when no navigation button has ever been created.
        if (this.navButtonView != null) {
            return this.navButtonView.getContentDescription();
        }
        return null;
    }

    /**
     * Resource id 0 clears the description.
     */
    @Override
    public final void setNavigationContentDescription(int resId) {
        setNavigationContentDescription(resId != 0 ? getContext().getText(resId) : null);
    }

    /**
     * A non-empty description creates the button but does not attach it; only setNavigationIcon
     * attaches it.
     */
    @Override
    public final void setNavigationContentDescription(CharSequence description) {
        if (!TextUtils.isEmpty(description)) {
            ensureNavButtonView();
        }
        if (this.navButtonView != null) {
            this.navButtonView.setContentDescription(description);
        }
    }

    /**
     * A non-null icon creates and attaches the button. Null detaches it but keeps its listener and
     * description for later.
     */
    @Override
    public final void setNavigationIcon(Drawable icon) {
        if (icon != null) {
            ensureNavButtonView();
            if (this.navButtonView.getParent() == null) {
                addToolbarChildView(this.navButtonView);
                updateChildVisibility(this.navButtonView);
            }
        } else if (!(this.navButtonView == null || this.navButtonView.getParent() == null)) {
            removeView(this.navButtonView);
        }
        if (this.navButtonView != null) {
            this.navButtonView.setImageDrawable(icon);
        }
    }

    @Override
    public final Drawable getNavigationIcon() {
        if (this.navButtonView != null) {
            return this.navButtonView.getDrawable();
        }
        return null;
    }

    @Override
    public final void setNavigationOnClickListener(View.OnClickListener listener) {
        // Creates the button even without an icon. It is not added to the toolbar until
        // setNavigationIcon receives a non-null icon.
        ensureNavButtonView();
        this.navButtonView.setOnClickListener(listener);
    }

    @Override
    public final Menu getMenu() {
        // Built once. The popup theme, the item click listener and the stored menu callbacks are
        // applied now, and later changes to the theme or callbacks do not reach this view.
        if (this.menuView == null) {
            this.menuView = new ColorActionMenuViewV6(getContext());
            this.menuView.setPopupTheme(this.popupContextTheme);
            this.menuView.setOnMenuItemClickListener(this.actionMenuPresenterCallback);
            this.menuView.setMenuCallbacks(this.menuPresenterCallback, this.menuBuilderCallback);
            LayoutParams layoutParams = createDefaultLayoutParams();
            // Centered mode stretches the menu across the toolbar so its items can flank the
            // title; start mode wraps it at the end.
            if (this.centerTitle) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            layoutParams.gravity = Gravity.END | (this.defaultGravity & Gravity.VERTICAL_GRAVITY_MASK);
            this.menuView.setLayoutParams(layoutParams);
            addToolbarChildView(this.menuView);
        }
        // The expanded-menu presenter instance is created once and added only while
        // menuView.peekMenu() returns null.
        if (this.menuView.peekMenu() == null) {
            MenuBuilder menu = (MenuBuilder) this.menuView.getMenu();
            if (this.expandedMenuCallback == null) {
                this.expandedMenuCallback = new ExpandedMenuPresenter(this);
            }
            this.menuView.setExpandedActionViewsExclusive(true);
            // Registers the presenter on the menu with popupContext, so expanding an item runs
            // through it.
            menu.addMenuPresenter(this.expandedMenuCallback, this.popupContext);
        }
        return this.menuView.getMenu();
    }

    @Override
    public final void setContentInsetsRelative(int contentInsetStart, int contentInsetEnd) {
        // Only the relative insets change; the absolute ones set from attributes stay stored.
        this.contentInsets.setRelative(contentInsetStart, contentInsetEnd);
    }

    @Override
    public final int getContentInsetStart() {
        return this.contentInsets.getStart();
    }

    @Override
    public final int getContentInsetEnd() {
        return this.contentInsets.getEnd();
    }

    /**
     * Uses the navigation button style, a fixed background and START gravity with buttonGravity's
     * vertical bits. It is not attached here.
     */
    private void ensureNavButtonView() {
        if (this.navButtonView == null) {
            this.navButtonView = new ImageButton(getContext(), null, R.attr.toolbarNavigationButtonStyle);
            LayoutParams layoutParams = createDefaultLayoutParams();
            layoutParams.gravity = Gravity.START | (this.defaultGravity & Gravity.VERTICAL_GRAVITY_MASK);
            this.navButtonView.setLayoutParams(layoutParams);
            this.navButtonView.setBackgroundResource(R.drawable.toolbar_navigation_button_background);
        }
    }

    private void addToolbarChildView(View child) {
        LayoutParams lp;
        ViewGroup.LayoutParams vlp = child.getLayoutParams();
        // Existing Toolbar.LayoutParams are reused as they are. Other params are converted so the
        // later casts hold.
        if (vlp == null) {
            lp = createDefaultLayoutParams();
        } else if (checkLayoutParams(vlp)) {
            lp = (LayoutParams) vlp;
        } else {
            lp = toToolbarLayoutParams(vlp);
        }
        // viewType 1 keeps toolbar-owned views out of the custom-view loops and gravity
        // collection; they are placed only by the explicit steps in onMeasure and onLayout.
        lp.viewType = 1;
        addView(child, lp);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this.deferredRunnable);
    }

    /**
     * Always returns true, so touches never reach views behind the toolbar. If the base class
     * declines an ACTION_DOWN, the rest of the gesture bypasses it; the flag clears on UP or
     * CANCEL and again at the next DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean handled;
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchHandled = false;
        }
        if (!this.touchHandled) {
            handled = super.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_DOWN && !handled) {
                this.touchHandled = true;
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.touchHandled = false;
        }
        return true;
    }

    /**
     * Same scheme as onTouchEvent for hover: always consumed, with the base class bypassed for a
     * sequence whose HOVER_ENTER it declined.
     */
    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean handled;
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            this.hoverHandled = false;
        }
        if (!this.hoverHandled) {
            handled = super.onHoverEvent(ev);
            if (action == MotionEvent.ACTION_HOVER_ENTER && !handled) {
                this.hoverHandled = true;
            }
        }
        if (action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_CANCEL) {
            this.hoverHandled = false;
        }
        return true;
    }

    /**
     * Measures a child and caps its height at heightConstraint when that is not negative.
     */
    private void measureChildConstrained(View child, int widthSpec, int widthUsed, int heightSpec, int heightConstraint) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        int childWidthSpec = getChildMeasureSpec(widthSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        int childHeightSpec = getChildMeasureSpec(heightSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + 0, lp.height);
        int heightMode = View.MeasureSpec.getMode(childHeightSpec);
        // When the child's spec is not EXACTLY and a cap is given, the height becomes EXACTLY the
        // smaller of the allowed size and the cap, or the cap alone for UNSPECIFIED. E.g. AT_MOST
        // 120 with cap 96 gives EXACTLY 96; cap -1 keeps the original spec.
        child.measure(childWidthSpec,
                heightMode != View.MeasureSpec.EXACTLY && heightConstraint >= 0
                ? View.MeasureSpec.makeMeasureSpec(heightMode != View.MeasureSpec.UNSPECIFIED
                        ? Math.min(View.MeasureSpec.getSize(childHeightSpec), heightConstraint)
                        : heightConstraint, View.MeasureSpec.EXACTLY) : childHeightSpec);
    }

    /**
     * Measures a child while collapsing its horizontal margins with the ones left over in collapsingMargins.
     * Returns the horizontal space the child takes.
     */
    private int measureChildHorizontally(View child, int parentWidthSpec, int widthUsed, int parentHeightSpec,
            int heightUsed, int[] collapsingMargins) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // Margins collapse with the leftover. A 16 px left margin after 24 px leftover uses none
        // and leaves 8 for the next child; after 10 px leftover it uses 6 and leaves 0.
        int leftDiff = lp.leftMargin - collapsingMargins[0];
        int rightDiff = lp.rightMargin - collapsingMargins[1];
        int horizontalMargins = Math.max(0, leftDiff) + Math.max(0, rightDiff);
        collapsingMargins[0] = Math.max(0, -leftDiff);
        collapsingMargins[1] = Math.max(0, -rightDiff);
        // System views are measured against the content insets rather than padding and widthUsed.
        // They report only their margins, so their own width adds nothing to the toolbar's used
        // width.
        boolean fromSystem = lp instanceof LayoutParams && ((LayoutParams) lp).isFromSystem
                && hasSystemViews;
        child.measure(fromSystem
                ? getChildMeasureSpec(parentWidthSpec,
                        contentInsets.getStart() + horizontalMargins + contentInsets.getEnd(), lp.width)
                : getChildMeasureSpec(parentWidthSpec,
                        getPaddingLeft() + getPaddingRight() + horizontalMargins + widthUsed, lp.width),
                getChildMeasureSpec(parentHeightSpec,
                        getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed,
                        lp.height));
        if (fromSystem) {
            return horizontalMargins;
        }
        return child.getMeasuredWidth() + horizontalMargins;
    }

    private boolean shouldCollapse() {
        // Collapses only when collapsible and no visible child has both a positive measured width
        // and height. It reads sizes from the current pass, so it must run after the children are
        // measured.
        if (!collapsible) {
            return false;
        }
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (isChildVisible(child) && child.getMeasuredWidth() > 0 && child.getMeasuredHeight() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The centered branch measures no navigation button, collapse button or logo. It measures the
     * menu against the full width and lets the title wrap, then computes titleBounds for onLayout.
     * The start branch sums buttons, menu, expanded view, logo and custom views before the title
     * fills the rest. Both add padding, resolve against the specs and add the inset stroke.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
        if (centerTitle) {
            int[] collapsingMargins = tempMargins;
            int marginStartIndex;
            int marginEndIndex;
            // Index 0 is the left slot and 1 the right, so in RTL the start-side leftover margin
            // sits in slot 1.
            if (ViewUtils.isLayoutRtl(this)) {
                marginStartIndex = 1;
                marginEndIndex = 0;
            } else {
                marginEndIndex = 1;
                marginStartIndex = 0;
            }
            int contentInsetStart = contentInsets.getStart();
            // Centered mode begins with the start inset alone. E.g. inset 16 gives width 16 and
            // leaves 16 px of start margin to collapse with the next child.
            int width = Math.max(contentInsetStart, 0) + 0;
            collapsingMargins[marginStartIndex] = Math.max(0, contentInsetStart - 0);
            int menuWidth;
            int height;
            int childState;
            if (isChildVisible(menuView)) {
                // Sets the toolbar's padding before measuring, so the padding added to the width
                // at the end of this pass is the one just chosen.
                applyMenuPadding((MenuBuilder) menuView.getMenu(), isRtl);
                // widthUsed 0 gives the match-parent menu the full width minus padding and its
                // margins.
                measureChildConstrained(menuView, widthMeasureSpec, 0, heightMeasureSpec, maxButtonHeight);
                menuWidth = menuView.getMeasuredWidth() + getHorizontalMarginSum(menuView);
                height = Math.max(0, menuView.getMeasuredHeight() + getVerticalMarginSum(menuView));
                childState = View.combineMeasuredStates(0, ViewCompat.getMeasuredState(menuView));
            } else {
                menuWidth = 0;
                childState = 0;
                height = 0;
            }
            int contentInsetEnd = contentInsets.getEnd();
            // The end side takes the larger of end inset and menu width, and the leftover margin
            // is the inset beyond the menu. E.g. inset 16 with a 120 px menu adds 120 and leaves
            // 0; without a menu it adds 16 and leaves 16.
            width += Math.max(contentInsetEnd, menuWidth);
            collapsingMargins[marginEndIndex] = Math.max(0, contentInsetEnd - menuWidth);
            if (isChildVisible(expandedActionView)) {
                width += measureChildHorizontally(expandedActionView, widthMeasureSpec, width, heightMeasureSpec, 0,
                        collapsingMargins);
                height = Math.max(height, expandedActionView.getMeasuredHeight() + getVerticalMarginSum(expandedActionView));
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(expandedActionView));
            }
            int childCount = getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = getChildAt(index);
                // Only viewType 0 children, from layouts or addSystemView; views the toolbar
                // created are measured by the explicit steps.
                if (((LayoutParams) child.getLayoutParams()).viewType == 0 && isChildVisible(child)) {
                    width += measureChildHorizontally(child, widthMeasureSpec, width, heightMeasureSpec, 0,
                            collapsingMargins);
                    height = Math.max(height, child.getMeasuredHeight() + getVerticalMarginSum(child));
                    childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(child));
                }
            }
            int titleVerticalMargins = titleMarginTop + titleMarginBottom;
            int titleWidth;
            int titleHeight;
            if (isChildVisible(titleTextView)) {
                // WRAP_CONTENT so that the measured width is the text's own, which the titleBounds
                // check below compares.
                titleTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                // widthUsed 0 measures the title against the full width rather than the room
                // beside the menu; the bounds pass below narrows it when needed.
                measureChildHorizontally(titleTextView, widthMeasureSpec, 0, heightMeasureSpec, titleVerticalMargins,
                        collapsingMargins);
                titleWidth = titleTextView.getMeasuredWidth() + getHorizontalMarginSum(titleTextView);
                titleHeight = titleTextView.getMeasuredHeight() + getVerticalMarginSum(titleTextView);
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(titleTextView));
            } else {
                titleHeight = 0;
                titleWidth = 0;
            }
            int subtitleHeight = 0;
            if (isChildVisible(subtitleTextView)) {
                subtitleTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The subtitle sits under the title, so the title height plus the title margins
                // count as height used. The block's width is the wider of the two.
                titleWidth = Math.max(titleWidth, measureChildHorizontally(subtitleTextView, widthMeasureSpec, 0,
                        heightMeasureSpec, titleHeight + titleVerticalMargins, collapsingMargins));
                subtitleHeight = subtitleTextView.getMeasuredHeight() + getVerticalMarginSum(subtitleTextView);
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(subtitleTextView));
            }
            width += titleWidth;
            // Title and subtitle heights stack, and the taller of that stack and the other
            // children wins.
            height = Math.max(height, titleHeight + subtitleHeight);
            width += getPaddingLeft() + getPaddingRight();
            height += getPaddingTop() + getPaddingBottom();
            int measuredWidth = ViewCompat.resolveSizeAndState(Math.max(width, getSuggestedMinimumWidth()),
                    widthMeasureSpec, View.MEASURED_STATE_MASK & childState);
            int measuredHeight = ViewCompat.resolveSizeAndState(Math.max(height, getSuggestedMinimumHeight()),
                    heightMeasureSpec, childState << View.MEASURED_HEIGHT_STATE_SHIFT);
            // The stroke width is added after the resolve, on top of the resolved height.
            int totalHeight = drawStatusBarInset ? measuredHeight + statusBarBackground.getStrokeWidth() : measuredHeight;
            // shouldCollapse reads the children measured just above.
            setMeasuredDimension(measuredWidth, shouldCollapse() ? 0 : totalHeight);

            // Work out the horizontal room left to a centered title between the menu items.
            int[] bounds = titleBounds;
            boolean layoutRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
            int itemSpacing = getResources().getDimensionPixelSize(R.dimen.toolbar_menu_item_spacing);
            // Each bound starts from the larger of inset and padding. E.g. width 1080, padding 24
            // and insets 16 on both sides give bounds 24 and 1056.
            bounds[0] = Math.max(contentInsets.getLeft(), getPaddingLeft());
            bounds[1] = getMeasuredWidth() - Math.max(contentInsets.getRight(), getPaddingRight());
            if (isChildVisible(menuView) && menuView.getChildCount() != 0) {
                int startReserved;
                int endReserved;
                // One menu item reserves its width plus spacing on the end side only. With
                // several, the first item reserves the start side and the rest the end. E.g. three
                // 96 px items with spacing 8 reserve 104 at the start and 208 at the end, so
                // bounds 24 and 1056 become 128 and 848.
                if (menuView.getChildCount() == 1) {
                    startReserved = 0;
                    endReserved = menuView.getChildAt(0).getMeasuredWidth() + itemSpacing + 0;
                } else {
                    startReserved = menuView.getChildAt(0).getMeasuredWidth() + itemSpacing + 0;
                    endReserved = 0;
                    for (int index = 1; index < menuView.getChildCount(); index++) {
                        endReserved += menuView.getChildAt(index).getMeasuredWidth() + itemSpacing;
                    }
                }
                // In RTL the end reservation raises the left bound and the start reservation
                // lowers the right bound.
                if (layoutRtl) {
                    bounds[0] += endReserved;
                    bounds[1] -= startReserved;
                } else {
                    bounds[0] += startReserved;
                    bounds[1] -= endReserved;
                }
            }
            // A title or subtitle wider than the bounds is measured again with AT_MOST of the
            // bounded width, less padding and margins, so ellipsizing can shorten it. The
            // toolbar's own measured size is not recomputed. E.g. bounds 128 and 848 give 720.
            int boundedWidth = titleBounds[1] - titleBounds[0];
            if (isChildVisible(titleTextView) && titleTextView.getMeasuredWidth() > titleBounds[1] - titleBounds[0]) {
                measureChildHorizontally(titleTextView, View.MeasureSpec.makeMeasureSpec(boundedWidth, View.MeasureSpec.AT_MOST),
                        0, heightMeasureSpec, titleVerticalMargins, collapsingMargins);
            }
            if (isChildVisible(subtitleTextView) && subtitleTextView.getMeasuredWidth() > titleBounds[1] - titleBounds[0]) {
                measureChildHorizontally(subtitleTextView,
                        View.MeasureSpec.makeMeasureSpec(boundedWidth, View.MeasureSpec.AT_MOST), 0, heightMeasureSpec,
                        titleHeight + titleVerticalMargins, collapsingMargins);
            }
            // Skips the start-aligned pass below.
            return;
        }
        int[] collapsingMargins = tempMargins;
        int marginStartIndex;
        int marginEndIndex;
        if (ViewUtils.isLayoutRtl(this)) {
            marginStartIndex = 1;
            marginEndIndex = 0;
        } else {
            marginEndIndex = 1;
            marginStartIndex = 0;
        }
        int navWidth;
        int height;
        int childState;
        if (isChildVisible(navButtonView)) {
            measureChildConstrained(navButtonView, widthMeasureSpec, 0, heightMeasureSpec, maxButtonHeight);
            navWidth = navButtonView.getMeasuredWidth() + getHorizontalMarginSum(navButtonView);
            height = Math.max(0, navButtonView.getMeasuredHeight() + getVerticalMarginSum(navButtonView));
            childState = View.combineMeasuredStates(0, ViewCompat.getMeasuredState(navButtonView));
        } else {
            navWidth = 0;
            height = 0;
            childState = 0;
        }
        // The collapse button's width replaces navWidth rather than adding to it, so the start
        // slot takes the collapse button's width whenever it is visible.
        if (isChildVisible(collapseButtonView)) {
            measureChildConstrained(collapseButtonView, widthMeasureSpec, 0, heightMeasureSpec, maxButtonHeight);
            navWidth = collapseButtonView.getMeasuredWidth() + getHorizontalMarginSum(collapseButtonView);
            height = Math.max(height, collapseButtonView.getMeasuredHeight() + getVerticalMarginSum(collapseButtonView));
            childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(collapseButtonView));
        }
        int contentInsetStart = contentInsets.getStart();
        // The start side takes the larger of start inset and button width, and the leftover margin
        // is the inset beyond the button. E.g. inset 16 with a 56 px button gives width 56 and
        // leftover 0.
        int width = Math.max(contentInsetStart, navWidth) + 0;
        collapsingMargins[marginStartIndex] = Math.max(0, contentInsetStart - navWidth);
        int menuWidth;
        if (isChildVisible(menuView)) {
            applyMenuPadding((MenuBuilder) menuView.getMenu(), isRtl);
            // widthUsed is the start side already taken, so a wrap-content menu gets only the
            // remainder.
            measureChildConstrained(menuView, widthMeasureSpec, width, heightMeasureSpec, maxButtonHeight);
            menuWidth = menuView.getMeasuredWidth() + getHorizontalMarginSum(menuView);
            height = Math.max(height, menuView.getMeasuredHeight() + getVerticalMarginSum(menuView));
            childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(menuView));
        } else {
            menuWidth = 0;
        }
        int contentInsetEnd = contentInsets.getEnd();
        width += Math.max(contentInsetEnd, menuWidth);
        collapsingMargins[marginEndIndex] = Math.max(0, contentInsetEnd - menuWidth);
        if (isChildVisible(expandedActionView)) {
            width += measureChildHorizontally(expandedActionView, widthMeasureSpec, width, heightMeasureSpec, 0,
                    collapsingMargins);
            height = Math.max(height, expandedActionView.getMeasuredHeight() + getVerticalMarginSum(expandedActionView));
            childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(expandedActionView));
        }
        if (isChildVisible(logoImageView)) {
            width += measureChildHorizontally(logoImageView, widthMeasureSpec, width, heightMeasureSpec, 0,
                    collapsingMargins);
            height = Math.max(height, logoImageView.getMeasuredHeight() + getVerticalMarginSum(logoImageView));
            childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(logoImageView));
        }
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (((LayoutParams) child.getLayoutParams()).viewType == 0 && isChildVisible(child)) {
                width += measureChildHorizontally(child, widthMeasureSpec, width, heightMeasureSpec, 0,
                        collapsingMargins);
                height = Math.max(height, child.getMeasuredHeight() + getVerticalMarginSum(child));
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(child));
            }
        }
        int titleVerticalMargins = titleMarginTop + titleMarginBottom;
        int titleHorizontalMargins = titleMarginStart + titleMarginEnd;
        int titleHeight;
        int titleWidth;
        if (isChildVisible(titleTextView)) {
            // MATCH_PARENT lets the title take all the width left after the other children and the
            // title margins.
            titleTextView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            // widthUsed covers everything measured so far plus the title's start and end margins.
            // E.g. a 1080 px spec, no padding, 200 used and margins 16 and 16 give the title 848
            // less its own layout margins.
            measureChildHorizontally(titleTextView, widthMeasureSpec, width + titleHorizontalMargins, heightMeasureSpec,
                    titleVerticalMargins, collapsingMargins);
            titleWidth = titleTextView.getMeasuredWidth() + getHorizontalMarginSum(titleTextView);
            titleHeight = titleTextView.getMeasuredHeight() + getVerticalMarginSum(titleTextView);
            childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(titleTextView));
        } else {
            titleWidth = 0;
            titleHeight = 0;
        }
        if (isChildVisible(subtitleTextView)) {
            subtitleTextView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleWidth = Math.max(titleWidth, measureChildHorizontally(subtitleTextView, widthMeasureSpec,
                    width + titleHorizontalMargins, heightMeasureSpec, titleHeight + titleVerticalMargins,
                    collapsingMargins));
            // The subtitle height is added to the title height, stacking the two for the height
            // comparison.
            titleHeight += subtitleTextView.getMeasuredHeight() + getVerticalMarginSum(subtitleTextView);
            childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(subtitleTextView));
        }
        width += titleWidth;
        height = Math.max(height, titleHeight);
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        int measuredWidth = ViewCompat.resolveSizeAndState(Math.max(width, getSuggestedMinimumWidth()),
                widthMeasureSpec, View.MEASURED_STATE_MASK & childState);
        int measuredHeight = ViewCompat.resolveSizeAndState(Math.max(height, getSuggestedMinimumHeight()),
                heightMeasureSpec, childState << View.MEASURED_HEIGHT_STATE_SHIFT);
        int totalHeight = drawStatusBarInset ? measuredHeight + statusBarBackground.getStrokeWidth() : measuredHeight;
        setMeasuredDimension(measuredWidth, shouldCollapse() ? 0 : totalHeight);
    }

    /**
     * Sets the toolbar's own padding. With overflow (non-action) items, the end side gets the wide
     * padding and the start side is left as it is; with none, both sides get the narrow padding.
     * RTL puts the end on the left.
     */
    private void applyMenuPadding(MenuBuilder menuBuilder, boolean isRtl){
        if(menuBuilder == null){
            return;
        }
        boolean hasMenu = ! menuBuilder.getNonActionItems().isEmpty();

        if(hasMenu){
            if(isRtl){
                setPadding(menuPaddingWide,getPaddingTop(),getPaddingRight(),getPaddingBottom());
            }else{
                setPadding(getPaddingLeft(),getPaddingTop(),menuPaddingWide,getPaddingBottom());
            }
        }else{
            setPadding(menuPaddingNarrow,getPaddingTop(),menuPaddingNarrow,getPaddingBottom());
        }
    }

    /**
     * Places the navigation and collapse buttons at the start and the menu at the end, then clamps
     * the remaining span to the content insets. The expanded view and logo follow at the start,
     * then the title block, then viewType 0 children by left, right and center gravity.
     * currentLeft and currentRight shrink as each child is placed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
        final int width = getWidth();
        // Children are placed in this height, leaving the stroke's strip below them.
        final int availableHeight = getHeight() - (drawStatusBarInset ? statusBarBackground.getStrokeWidth() : 0);
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int contentRight = width - right;
        int[] margins = this.tempMargins;
        margins[1] = 0;
        margins[0] = 0;

        int alignmentHeight;
        // View's minimum height getter exists from API 16; below that, the copy kept by
        // setMinimumHeight is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            alignmentHeight = ViewCompat.getMinimumHeight(this);
        } else {
            alignmentHeight = this.minHeight;
        }
        int currentRight;
        int currentLeft;
        if (isChildVisible(this.navButtonView)) {
            if (isRtl) {
                currentRight = positionChildRight(this.navButtonView, contentRight, margins, alignmentHeight);
                currentLeft = left;
            } else {
                currentLeft = positionChildLeft(this.navButtonView, left, margins, alignmentHeight);
                currentRight = contentRight;
            }
        } else {
            currentLeft = left;
            currentRight = contentRight;
        }

        if (isChildVisible(this.collapseButtonView)) {
            if (isRtl) {
                currentRight = positionChildRight(this.collapseButtonView, currentRight, margins, alignmentHeight);
            } else {
                currentLeft = positionChildLeft(this.collapseButtonView, currentLeft, margins, alignmentHeight);
            }
        }

        if (isChildVisible(this.menuView)) {
            if (isRtl) {
                currentLeft = positionChildLeft(this.menuView, currentLeft, margins, alignmentHeight);
            } else {
                currentRight = positionChildRight(this.menuView, currentRight, margins, alignmentHeight);
            }
        }

        // Insets apply only after the buttons and menu. E.g. left inset 72 with a nav button
        // ending at 56 moves currentLeft to 72 and keeps 16 px as margin the next child can
        // collapse into.
        margins[0] = Math.max(0, this.contentInsets.getLeft() - currentLeft);
        // Same on the right, measuring the space already used from the right edge, contentRight
        // minus currentRight.
        margins[1] = Math.max(0, this.contentInsets.getRight() - (contentRight - currentRight));
        currentLeft = Math.max(currentLeft, this.contentInsets.getLeft());
        currentRight = Math.min(currentRight, contentRight - this.contentInsets.getRight());

        if (isChildVisible(this.expandedActionView)) {
            if (isRtl) {
                currentRight = positionChildRight(this.expandedActionView, currentRight, margins, alignmentHeight);
            } else {
                currentLeft = positionChildLeft(this.expandedActionView, currentLeft, margins, alignmentHeight);
            }
        }

        if (isChildVisible(this.logoImageView)) {
            if (isRtl) {
                currentRight = positionChildRight(this.logoImageView, currentRight, margins, alignmentHeight);
            } else {
                currentLeft = positionChildLeft(this.logoImageView, currentLeft, margins, alignmentHeight);
            }
        }

        boolean hasTitleTextView = isChildVisible(this.titleTextView);
        boolean hasSubtitleTextView = isChildVisible(this.subtitleTextView);

        int h;
        if (hasTitleTextView) {
            LayoutParams lp = (LayoutParams) this.titleTextView.getLayoutParams();
            h = lp.topMargin + this.titleTextView.getMeasuredHeight() + lp.bottomMargin + 0;
        } else {
            h = 0;
        }
        if (hasSubtitleTextView) {
            LayoutParams lp = (LayoutParams) this.subtitleTextView.getLayoutParams();
            h += lp.topMargin + this.subtitleTextView.getMeasuredHeight() + lp.bottomMargin;
        }
        if (hasTitleTextView || hasSubtitleTextView) {
            // With only one of the two visible, that view serves as both, so the margins below are
            // read from whichever exists.
            View vTitle = hasTitleTextView ? this.titleTextView : this.subtitleTextView;
            View vSubtitle = hasSubtitleTextView ? this.subtitleTextView : this.titleTextView;
            LayoutParams lpTitle = (LayoutParams) vTitle.getLayoutParams();
            LayoutParams lpSubtitle = (LayoutParams) vSubtitle.getLayoutParams();
            // Title margins count only when some visible text has positive width, so an empty
            // block adds no spacing.
            boolean titleHasWidth = hasTitleTextView && this.titleTextView.getMeasuredWidth() > 0 || hasSubtitleTextView && this.subtitleTextView.getMeasuredWidth() > 0;
            int titleTop;
            switch (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    titleTop = getPaddingTop() + lpTitle.topMargin + this.titleMarginTop;
                    break;
                case Gravity.BOTTOM:
                    titleTop = availableHeight - bottom - lpSubtitle.bottomMargin - this.titleMarginBottom - h;
                    break;
                default:
                    // E.g. available 168, no padding and a block of 80 give 44 above. If that is
                    // below the title's top margins it is raised to them; if the space below falls
                    // short of the bottom margins, the block moves up by the shortfall but not
                    // above 0.
                    int spaceAbove = (availableHeight - top - bottom - h) / 2;
                    if (spaceAbove < lpTitle.topMargin + this.titleMarginTop) {
                        spaceAbove = lpTitle.topMargin + this.titleMarginTop;
                    } else {
                        int spaceBelow = availableHeight - bottom - h - spaceAbove - top;
                        if (spaceBelow < lpTitle.bottomMargin + this.titleMarginBottom) {
                            spaceAbove = Math.max(0, spaceAbove - ((lpSubtitle.bottomMargin + this.titleMarginBottom) - spaceBelow));
                        }
                    }
                    titleTop = top + spaceAbove;
                    break;
            }

            if (this.centerTitle) {
                int measuredWidth = Math.max(hasTitleTextView ? this.titleTextView.getMeasuredWidth() : 0, hasSubtitleTextView ? this.subtitleTextView.getMeasuredWidth() : 0);
                // The width left when the larger bound inset is mirrored on both sides. E.g. width
                // 1080 with bounds 128 and 848: max(128, 232) doubled is 464, leaving 616.
                int centerReservedSpace = getWidth() - Math.max(this.titleBounds[0], getWidth() - this.titleBounds[1]) * 2;
                int boundedWidth = this.titleBounds[1] - this.titleBounds[0];
                if (hasTitleTextView) {
                    LayoutParams titleLp = (LayoutParams) this.titleTextView.getLayoutParams();
                    int textWidth = this.titleTextView.getMeasuredWidth();
                    // By default the text is centered in the whole toolbar: a 400 px title in 1080
                    // spans 340 to 740.
                    int textLeft = (getWidth() - textWidth) / 2;
                    int textRight = textLeft + textWidth;
                    int textBottom = this.titleTextView.getMeasuredHeight() + titleTop;
                    // When the wider text exceeds that symmetric space, each line is centered
                    // within the bounds instead, or fills them when at least as wide. E.g. bounds
                    // 128 to 848 and a 650 px title: left 128 plus 35 gives 163.
                    if (centerReservedSpace < measuredWidth) {
                        if (textWidth >= boundedWidth) {
                            textLeft = titleBounds[0];
                            textRight = titleBounds[1];
                        } else {
                            textLeft = titleBounds[0] + (boundedWidth - textWidth) / 2;
                            textRight = textLeft + textWidth;
                        }
                    }

                    this.titleTextView.layout(textLeft, titleTop, textRight, textBottom);
                    // The next row starts below the title's bottom margin.
                    titleTop = textBottom + titleLp.bottomMargin;
                }
                if (hasSubtitleTextView) {
                    int subtitleTop = titleTop + ((LayoutParams) this.subtitleTextView.getLayoutParams()).topMargin;
                    int textWidth = this.subtitleTextView.getMeasuredWidth();
                    int textLeft = (getWidth() - textWidth) / 2;
                    int textRight = textLeft + textWidth;
                    int textBottom = this.subtitleTextView.getMeasuredHeight() + subtitleTop;
                    if (centerReservedSpace < measuredWidth) {
                        if (textWidth >= boundedWidth) {
                            textLeft = titleBounds[0];
                            textRight = titleBounds[1];
                        } else {
                            textLeft = titleBounds[0] + (boundedWidth - textWidth) / 2;
                            textRight = textLeft + textWidth;
                        }
                    }

                    this.subtitleTextView.layout(textLeft, subtitleTop, textRight, textBottom);
                }
            } else if (isRtl) {
                // The start margin collapses with the leftover right margin. E.g. margin 16 after
                // 24 px leftover moves nothing and leaves 8.
                int startMargin = (titleHasWidth ? this.titleMarginStart : 0) - margins[1];
                currentRight -= Math.max(0, startMargin);
                margins[1] = Math.max(0, -startMargin);
                int titleEnd;
                if (hasTitleTextView) {
                    LayoutParams titleLp = (LayoutParams) this.titleTextView.getLayoutParams();
                    // Both rows align right at currentRight. The next free edge is the smaller
                    // left edge minus the end margin.
                    int titleLeft = currentRight - this.titleTextView.getMeasuredWidth();
                    int titleBottom = this.titleTextView.getMeasuredHeight() + titleTop;
                    this.titleTextView.layout(titleLeft, titleTop, currentRight, titleBottom);
                    titleEnd = titleLeft - this.titleMarginEnd;
                    titleTop = titleBottom + titleLp.bottomMargin;
                } else {
                    titleEnd = currentRight;
                }
                int subtitleEnd;
                if (hasSubtitleTextView) {
                    LayoutParams subtitleLp = (LayoutParams) this.subtitleTextView.getLayoutParams();
                    int subtitleTop = titleTop + subtitleLp.topMargin;
                    int subtitleLeft = currentRight - this.subtitleTextView.getMeasuredWidth();
                    int subtitleBottom = this.subtitleTextView.getMeasuredHeight() + subtitleTop;
                    this.subtitleTextView.layout(subtitleLeft, subtitleTop, currentRight, subtitleBottom);
                    subtitleEnd = subtitleLeft - this.titleMarginEnd;
                } else {
                    subtitleEnd = currentRight;
                }
                if (titleHasWidth) {
                    // Only a block with width consumes space; otherwise currentRight is unchanged.
                    currentRight = Math.min(titleEnd, subtitleEnd);
                }
            } else {
                // E.g. currentLeft 72 with 16 px leftover and a title start margin of 16: the
                // title starts at 72 and the leftover becomes 0.
                int startMargin = (titleHasWidth ? this.titleMarginStart : 0) - margins[0];
                currentLeft += Math.max(0, startMargin);
                margins[0] = Math.max(0, -startMargin);
                int titleEnd;
                if (hasTitleTextView) {
                    LayoutParams titleLp = (LayoutParams) this.titleTextView.getLayoutParams();
                    int titleRight = this.titleTextView.getMeasuredWidth() + currentLeft;
                    int titleBottom = this.titleTextView.getMeasuredHeight() + titleTop;
                    this.titleTextView.layout(currentLeft, titleTop, titleRight, titleBottom);
                    titleEnd = titleRight + this.titleMarginEnd;
                    titleTop = titleBottom + titleLp.bottomMargin;
                } else {
                    titleEnd = currentLeft;
                }
                int subtitleEnd;
                if (hasSubtitleTextView) {
                    LayoutParams subtitleLp = (LayoutParams) this.subtitleTextView.getLayoutParams();
                    int subtitleTop = titleTop + subtitleLp.topMargin;
                    int subtitleRight = this.subtitleTextView.getMeasuredWidth() + currentLeft;
                    int subtitleBottom = this.subtitleTextView.getMeasuredHeight() + subtitleTop;
                    this.subtitleTextView.layout(currentLeft, subtitleTop, subtitleRight, subtitleBottom);
                    subtitleEnd = subtitleRight + this.titleMarginEnd;
                } else {
                    subtitleEnd = currentLeft;
                }
                if (titleHasWidth) {
                    // The next free edge is the larger right edge plus the end margin.
                    currentLeft = Math.max(titleEnd, subtitleEnd);
                }
            }
        }

        this.collectViewsForGravity(this.tempViews, Gravity.LEFT);
        int leftViewsCount = this.tempViews.size();
        // System views start from the left inset with their own scratch margins and no height
        // alignment, and others continue from currentLeft. Each placement assigns currentLeft, so
        // a system view resets the running edge.
        if (hasSystemViews) {
            for (int z = 0; z < leftViewsCount; z++) {
                ViewGroup.LayoutParams lp = ((View) this.tempViews.get(z)).getLayoutParams();
                if (lp != null && lp instanceof LayoutParams && ((LayoutParams) lp).isFromSystem) {
                    currentLeft = positionChildLeft((View) this.tempViews.get(z), this.contentInsets.getLeft(), this.tempOffsets, 0);
                } else {
                    currentLeft = positionChildLeft((View) this.tempViews.get(z), currentLeft, margins, alignmentHeight);
                }
            }
        } else {
            for (int z = 0; z < leftViewsCount; z++) {
                currentLeft = positionChildLeft((View) this.tempViews.get(z), currentLeft, margins, alignmentHeight);
            }
        }

        // Right-gravity views are placed leftwards from currentRight, with system views pinned to
        // the right inset.
        collectViewsForGravity(this.tempViews, Gravity.RIGHT);
        int rightViewsCount = this.tempViews.size();
        if (hasSystemViews) {
            for (int z = 0; z < rightViewsCount; z++) {
                ViewGroup.LayoutParams lp = ((View) this.tempViews.get(z)).getLayoutParams();
                if (lp != null && lp instanceof LayoutParams && ((LayoutParams) lp).isFromSystem) {
                    currentRight = positionChildRight((View) this.tempViews.get(z), width - this.contentInsets.getRight(), this.tempOffsets, 0);
                } else {
                    currentRight = positionChildRight((View) this.tempViews.get(z), currentRight, margins, alignmentHeight);
                }
            }
        } else {
            for (int z = 0; z < rightViewsCount; z++) {
                currentRight = positionChildRight((View) this.tempViews.get(z), currentRight, margins, alignmentHeight);
            }
        }

        // Centered views are measured with their collapsed margins, then placed from the left edge.
        collectViewsForGravity(this.tempViews, Gravity.CENTER_HORIZONTAL);
        List centerViews = this.tempViews;
        int leftMargin = margins[0];
        int rightMargin = margins[1];
        int centerViewsCount = centerViews.size();
        int centerViewsWidth = 0;
        // Sums the group's width with margins collapsed in sequence on local copies, so the real
        // leftover margins stay for placement.
        for (int z = 0; z < centerViewsCount; z++) {
            View view = (View) centerViews.get(z);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int leftDiff = lp.leftMargin - leftMargin;
            int rightDiff = lp.rightMargin - rightMargin;
            int usedLeft = Math.max(0, leftDiff);
            int usedRight = Math.max(0, rightDiff);
            leftMargin = Math.max(0, -leftDiff);
            rightMargin = Math.max(0, -rightDiff);
            centerViewsWidth += usedLeft + view.getMeasuredWidth() + usedRight;
        }
        // The middle of the padded area minus half the group. E.g. width 1080, padding 24 each
        // side and a 300 px group: 24 plus 516 minus 150 gives 390.
        int center = left + (width - left - right) / 2 - centerViewsWidth / 2;
        int centerEnd = centerViewsWidth + center;
        // A group that would start before currentLeft starts at currentLeft. One that ends past
        // currentRight shifts left by the overrun: start 390, end 690 and currentRight 640 give
        // 340.
        if (center >= currentLeft) {
            if (centerEnd > currentRight) {
                currentLeft = center - (centerEnd - currentRight);
            } else {
                currentLeft = center;
            }
        }

        int centerCount = this.tempViews.size();
        for (int z = 0; z < centerCount; z++) {
            currentLeft = positionChildLeft((View) this.tempViews.get(z), currentLeft, margins, alignmentHeight);
        }
        // Drops the child references so the list holds none between layouts.
        this.tempViews.clear();
    }

    /**
     * Applies the left margin less any leftover, lays the child out at its measured size and
     * returns the edge past its right margin. E.g. left 72, leftover 8, margin 16 and width 48
     * place it at 80 to 128 and return 128 plus the right margin.
     */
    private int positionChildLeft(View child, int left, int[] margins, int alignmentHeight) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int leftMargin = lp.leftMargin - margins[0];
        int l = left + Math.max(0, leftMargin);
        margins[0] = Math.max(0, -leftMargin);
        int childTop = getChildTop(child, alignmentHeight);
        int w = child.getMeasuredWidth();
        child.layout(l, childTop, l + w, child.getMeasuredHeight() + childTop);
        return l + (w + lp.rightMargin);
    }

    /**
     * Mirror of positionChildLeft: consumes leftover right margin and returns the edge before the
     * child's left margin.
     */
    private int positionChildRight(View child, int right, int[] margins, int alignmentHeight) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int rightMargin = lp.rightMargin - margins[1];
        int r = right - Math.max(0, rightMargin);
        margins[1] = Math.max(0, -rightMargin);
        int childTop = getChildTop(child, alignmentHeight);
        int w = child.getMeasuredWidth();
        child.layout(r - w, childTop, r, child.getMeasuredHeight() + childTop);
        return r - (w + lp.leftMargin);
    }

    private int getChildTop(View child, int alignmentHeight) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int childHeight = child.getMeasuredHeight();
        // With a positive alignment height, TOP and BOTTOM children shift by half the difference.
        // E.g. a 64 px child with minimum 56 gives 4, so a TOP child sits 4 px above the top
        // padding. Centered children ignore this shift.
        int space = alignmentHeight > 0 ? (childHeight - alignmentHeight) / 2 : 0;
        switch (normalizeVerticalGravity(lp.gravity)) {
            case Gravity.TOP:
                return getPaddingTop() - space;
            case Gravity.BOTTOM:
                return getHeight() - (drawStatusBarInset ? statusBarBackground.getStrokeWidth() : 0) - getPaddingBottom() - childHeight - lp.bottomMargin - space;
            default:
                // Centered children use the same rules as the title block: half the free height,
                // raised to the top margin, or moved up when the bottom margin does not fit.
                int paddingTop = getPaddingTop();
                int paddingBottom = getPaddingBottom();
                int availableHeight = getHeight() - (drawStatusBarInset ? statusBarBackground.getStrokeWidth() : 0);
                int spaceAbove = (availableHeight - paddingTop - paddingBottom - childHeight) / 2;
                if (spaceAbove < lp.topMargin) {
                    spaceAbove = lp.topMargin;
                } else {
                    int spaceBelow = availableHeight - paddingBottom - childHeight - spaceAbove - paddingTop;
                    if (spaceBelow < lp.bottomMargin) {
                        spaceAbove = Math.max(0, spaceAbove - (lp.bottomMargin - spaceBelow));
                    }
                }
                return paddingTop + spaceAbove;
        }
    }

    private int normalizeVerticalGravity(int gravity) {
        int verticalGravity;
        // TOP, BOTTOM and CENTER_VERTICAL pass through. Anything else, including no vertical bits
        // at all, takes the toolbar's vertical gravity.
        gravity &= Gravity.VERTICAL_GRAVITY_MASK;
        switch (gravity) {
            default:
                verticalGravity = this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                break;
            case Gravity.TOP:
            case Gravity.BOTTOM:
                verticalGravity = gravity;
                break;
            case Gravity.CENTER_VERTICAL:
                verticalGravity = gravity;
                break;
        }
        return verticalGravity;
    }

    private void collectViewsForGravity(List outViews, int gravity) {
        boolean rtl = true;
        if (ViewCompat.getLayoutDirection(this) != View.LAYOUT_DIRECTION_RTL) {
            rtl = false;
        }
        final int childCount = getChildCount();
        // Clears the list, then gathers visible viewType 0 children whose gravity resolves to the
        // absolute one requested. RTL scans from last child to first, so the placement order
        // mirrors.
        gravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this));
        outViews.clear();
        int i;
        View child;
        LayoutParams lp;
        if (rtl) {
            for (i = childCount - 1; i >= 0; i--) {
                child = getChildAt(i);
                lp = (LayoutParams) child.getLayoutParams();
                if (lp.viewType == 0 && isChildVisible(child) && resolveHorizontalGravity(lp.gravity) == gravity) {
                    outViews.add(child);
                }
            }
            return;
        }
        for (i = 0; i < childCount; i++) {
            child = getChildAt(i);
            lp = (LayoutParams) child.getLayoutParams();
            if (lp.viewType == 0 && isChildVisible(child) && resolveHorizontalGravity(lp.gravity) == gravity) {
                outViews.add(child);
            }
        }
    }

    private int resolveHorizontalGravity(int gravity) {
        int dir = ViewCompat.getLayoutDirection(this);
        // Children without LEFT, RIGHT or CENTER_HORIZONTAL after resolving go to the start side:
        // RIGHT in RTL, LEFT otherwise.
        int absGravity = GravityCompat.getAbsoluteGravity(gravity, dir) & Gravity.HORIZONTAL_GRAVITY_MASK;
        switch (absGravity) {
            case Gravity.CENTER_HORIZONTAL:
            case Gravity.LEFT:
            case Gravity.RIGHT:
                return absGravity;
            default:
                break;
        }
        return dir == View.LAYOUT_DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT;
    }

    private boolean isChildVisible(View child) {
        // Null, detached, owned by another parent or GONE all count as not visible; INVISIBLE
        // children still count.
        return child != null && child.getParent() == this && child.getVisibility() != View.GONE;
    }

    private static int getHorizontalMarginSum(View child) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // Uses start and end margins, which give the same sum as left plus right once resolved.
        return MarginLayoutParamsCompat.getMarginStart(lp) + MarginLayoutParamsCompat.getMarginEnd(lp);
    }

    private static int getVerticalMarginSum(View child) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return lp.topMargin + lp.bottomMargin;
    }

    private LayoutParams newLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private static LayoutParams toToolbarLayoutParams(ViewGroup.LayoutParams p) {
        // The most specific type is checked first. A Toolbar.LayoutParams is also an
        // ActionBar.LayoutParams and a MarginLayoutParams, and only the first branch keeps
        // viewType.
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        if (p instanceof ActionBar.LayoutParams) {
            return new LayoutParams((ActionBar.LayoutParams) p);
        }
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /**
     * Wrap content both ways; this LayoutParams constructor sets START|CENTER_VERTICAL gravity.
     */
    protected static LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only Toolbar.LayoutParams pass, so every cast to that type on the children holds.
        return super.checkLayoutParams(p) && (p instanceof LayoutParams);
    }

    private void updateChildVisibility(View view) {
        // Hides a newly attached view while an action view is expanded and shows it otherwise; the
        // collapse button and menu view are left alone.
        if (((LayoutParams) view.getLayoutParams()).viewType != 2 && view != this.menuView) {
            view.setVisibility(this.expandedActionView != null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        super.setOnMenuItemClickListener(listener);
        // Kept in this class's field as well as passed to the base class.
        this.onMenuItemClickListener = listener;
    }

    @Override
    public final void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        // Requests layout so that the next measure applies or lifts the zero-height collapse.
        requestLayout();
    }

    @Override
    public final void setMenuCallbacks(MenuPresenter.Callback menuPresenter, MenuBuilder.Callback menuBuilder) {
        this.menuPresenterCallback = menuPresenter;
        this.menuBuilderCallback = menuBuilder;
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // Kept so that onLayout can read it below API 16, where View offers no getter.
        this.minHeight = minHeight;
        super.setMinimumHeight(minHeight);
    }

    public final boolean isTitleCentered() {
        return this.centerTitle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.statusBarBackground != null) {
            // Activates the inset drawer only when drawStatusBarInset is set.
            this.statusBarBackground.setActive(this.drawStatusBarInset);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super.draw, so the drawer paints over the background and children.
        super.draw(canvas);
        if (this.drawStatusBarInset) {
            this.statusBarBackground.draw(canvas);
        }
    }

    /**
     * viewType 0 marks views from layouts or addSystemView, 1 views the toolbar added itself and 2
     * the collapse button; isFromSystem flags views from addSystemView.
     */
    public static class LayoutParams extends androidx.appcompat.widget.Toolbar.LayoutParams {
        int viewType = 0;
        boolean isFromSystem = false;

        public LayoutParams(int width, int height) {
            super(width, height);
            // Default gravity for params built by size; views with it go left in LTR and right in
            // RTL.
            this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Copies viewType from the source; isFromSystem starts false.
         */
        public LayoutParams(LayoutParams source) {
            super((androidx.appcompat.widget.Toolbar.LayoutParams) source);
            this.viewType = source.viewType;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ActionBar.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            // Copies the four absolute margins onto the new params.
            copyMargins(source);
        }

        final void copyMargins(ViewGroup.MarginLayoutParams margins) {
            this.leftMargin = margins.leftMargin;
            this.topMargin = margins.topMargin;
            this.rightMargin = margins.rightMargin;
            this.bottomMargin = margins.bottomMargin;
        }
    }
}
