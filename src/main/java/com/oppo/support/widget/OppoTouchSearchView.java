/*
 * Draws a vertical strip of index letters and turns the finger's position on it into a selected
 * letter shown in a floating popup bubble; with an indicator drawable and icon mode off, the strip
 * starts with that drawable, and a "#" entry always ends the item list. The constructor reads
 * style attributes with resource fallbacks, prepares two PopupWindows and builds one entry per
 * letter. onLayout then places the strip inside the view, and layoutItems gives each letter an
 * equal-height slot. onTouchEvent binary-searches those slots by y, moves the bubble beside the
 * hit slot, plays haptic feedback and moves the pressed state from the old item to the new one;
 * each item's pressed state reaches its drawable and colour through a per-item flag word and a
 * static table of state-id arrays indexed by state mask. On release, hidePopup drives a spring to
 * 0 and posts a runnable one second later.
 */
package com.oppo.support.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.ViewUtils;

import color.support.v7.res.Attrs;
import color.support.v7.res.Colors;
import color.support.v7.res.Dimens;
import color.support.v7.res.Drawables;
import color.support.v7.res.Ids;
import color.support.v7.res.Integers;
import color.support.v7.res.Layouts;
import color.support.v7.res.StringArrays;
import color.support.v7.res.Strings;
import color.support.v7.res.Styleables;

import com.calvofen.support.util.ColorViewUtils;
import com.calvofen.support.util.TextScaleUtil;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.oppo.util.ColorOSHapticFeedbackUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Each letter slot gets its own state flags, cached drawable-state array and position. Touch
 * handling and drawing both read the same itemPositions list, so layoutItems must run before
 * either gives correct results.
 */
public class OppoTouchSearchView extends View implements View.OnClickListener {
    /**
     * Each state is a distinct power of two, so any set of states fits in one int mask that
     * indexes stateIdsByMask directly.
     */
    private static final int VIEW_STATE_ACTIVATED = 32;
    private static final int VIEW_STATE_DRAG_CAN_ACCEPT = 256;
    private static final int VIEW_STATE_DRAG_HOVERED = 512;
    private static final int VIEW_STATE_ENABLED = 8;
    private static final int VIEW_STATE_FOCUSED = 4;
    private static final int VIEW_STATE_HOVERED = 128;
    private static final int VIEW_STATE_ACCELERATED = 64;
    private static final int VIEW_STATE_PRESSED = 16;
    private static final int VIEW_STATE_SELECTED = 2;
    private static final int VIEW_STATE_WINDOW_FOCUSED = 1;
    /**
     * Even positions hold a framework state attribute and the odd position after it holds that
     * state's bit; there are 10 pairs.
     */
    private static final int VIEW_STATE_IDS[] = {
            android.R.attr.state_window_focused, VIEW_STATE_WINDOW_FOCUSED,
            android.R.attr.state_selected, VIEW_STATE_SELECTED,
            android.R.attr.state_focused, VIEW_STATE_FOCUSED,
            android.R.attr.state_enabled, VIEW_STATE_ENABLED,
            android.R.attr.state_pressed, VIEW_STATE_PRESSED,
            android.R.attr.state_activated, VIEW_STATE_ACTIVATED,
            android.R.attr.state_accelerated, VIEW_STATE_ACCELERATED,
            android.R.attr.state_hovered, VIEW_STATE_HOVERED,
            android.R.attr.state_drag_can_accept, VIEW_STATE_DRAG_CAN_ACCEPT,
            android.R.attr.state_drag_hovered, VIEW_STATE_DRAG_HOVERED};
    /**
     * The size is 1 << (20 / 2) = 1024, because division binds tighter than shift, so there is one
     * slot per possible mask; buildLetterItems fills the first letters.length slots with a
     * per-letter copy of the mask table.
     */
    private static final int itemStateSets[][][] = new int[1 << VIEW_STATE_IDS.length / 2][][];
    /**
     * For every mask from 0 to 1023, holds the state attribute ids whose bits are set in that
     * mask, in the order of the ViewDrawableStates styleable.
     */
    private static final int stateIdsByMask[][] = new int[1 << VIEW_STATE_IDS.length / 2][];
    public static final Comparator sortComparator = new SortComparator();
    /**
     * Collator for the default locale, created once when the class loads.
     */
    static final Collator collator = Collator.getInstance();
    /**
     * Set in the static block to the number of styleable drawable states; it sizes each per-item
     * cache array in buildLetterItems.
     */
    private static int viewStateCount;

    static {
        // The pairing below only works when the styleable lists exactly as many states as there
        // are pairs, so class loading fails with IllegalStateException otherwise.
        if (VIEW_STATE_IDS.length / 2 != Styleables.ViewDrawableStates.length)
            throw new IllegalStateException("VIEW_STATE_IDS array length does not match ViewDrawableStates style array");
        // Reorders the pairs into styleable order; a styleable id with no matching pair leaves
        // attribute 0 with bit 0 in its slot, and no mask ever selects that slot.
        int sortedIds[] = new int[VIEW_STATE_IDS.length];
        viewStateCount = Styleables.ViewDrawableStates.length;
        for (int idx = 0; idx < viewStateCount; idx++) {
            int id = Styleables.ViewDrawableStates[idx];
            for (int stateFieldIndex = 0; stateFieldIndex < VIEW_STATE_IDS.length; stateFieldIndex += 2) {
                if (VIEW_STATE_IDS[stateFieldIndex] == id) {
                    sortedIds[idx * 2] = id;
                    sortedIds[idx * 2 + 1] = VIEW_STATE_IDS[stateFieldIndex + 1];
                }
            }

        }

        // For example, mask 24 (ENABLED 8 | PRESSED 16) gets an array of length 2 with
        // state_enabled and state_pressed, in styleable order.
        for (int stateMask = 0; stateMask < stateIdsByMask.length; stateMask++) {
            stateIdsByMask[stateMask] = new int[Integer.bitCount(stateMask)];
            int stateListIndex = 0;
            for (int stateFieldIndex = 0; stateFieldIndex < sortedIds.length; stateFieldIndex += 2) {
                if ((sortedIds[stateFieldIndex + 1] & stateMask) != 0) {
                    stateIdsByMask[stateMask][stateListIndex] = sortedIds[stateFieldIndex];
                    stateListIndex++;
                }
            }

        }

    }

    /**
     * One Integer flag word per letter: 0x400 marks the cached state array stale, 0x4000 marks the
     * item pressed, and a clear 0x20 bit adds the enabled state in computeItemState.
     */
    protected List itemStates;
    /**
     * Index resolved from the last touch, or -1 before any hit.
     */
    private int selectedIndex;
    private Context context;
    private int itemHeight;
    private int textPadding;
    private int indexWidth;
    private int itemOffsetY;
    private int itemX;
    /**
     * Set to true whenever a touch presses a new item.
     */
    private boolean pendingState;
    /**
     * needsLayout and sizeChanged make the next onLayout rebuild the strip bounds; each is reset
     * once handled.
     */
    private boolean needsLayout;
    /**
     * When false, updateLayoutMetrics leaves itemHeight and the icon size unchanged.
     */
    private boolean autoHeight;
    /**
     * Drawing entries; when icon mode is off and an indicator drawable exists, entry 0 is the
     * indicator and entry i lines up with letters[i], with "#" appended at the end.
     */
    private ArrayList items;
    private int indexGravity;
    private int popupHeight;
    private int popupWidth;
    private int indicatorHeight;
    private int subPopupWidth;
    private int leftMargin;
    private int popupOffset;
    private int rightMargin;
    private int textPaddingLeft;
    /**
     * Label last shown in the bubble; a move that resolves to the same label does not update the
     * popup again. It is reset to "" on release.
     */
    private CharSequence lastLabel;
    private int itemTextSize;
    private int gapWidth;
    private int gapOffset;
    private Drawable popupBackground;
    private int fontSize;
    private int animDuration;
    private int iconHeight;
    private int iconWidth;
    private int popupX;
    private int popupY;
    private int subPopupX;
    private int subPopupY;
    private int subPopupHeight;
    /**
     * Pointer whose y drives hit-testing; -1 while no touch is active.
     */
    private int activePointerId;
    /**
     * Item currently drawn as pressed, or -1; it is released when another item is hit or the view
     * detaches.
     */
    private int pressedIndex;
    private int pendingIndex;
    private boolean indexChanged;
    private boolean hasTouched;
    private int viewWidth;
    private boolean iconEnabled;
    private Drawable indicatorDrawable;
    /**
     * Raised by onSizeChanged so that onLayout rebuilds the bounds even when needsLayout is
     * already false.
     */
    private boolean sizeChanged;
    private boolean useTextIndex;
    private boolean touchActive;
    private CharSequence hintText;
    private Drawable middleDrawable;
    /**
     * When itemColors is non-null, each item's paint colour is taken from it for the item's
     * current state array.
     */
    ColorStateList textColors;
    ColorStateList selectedTextColors;
    ColorStateList itemColors;
    int textSize;
    int extraSpacing;
    Typeface typeface;
    PopupWindow popupWindow;
    private String letters[];
    private String sectionTitles[];
    private int highlightColor;
    private Rect bounds;
    private TextView popupText;
    private ScrollView subScrollView;
    private ViewGroup subContainer;
    private PopupWindow subPopupWindow;
    private LayoutInflater inflater;
    /**
     * One entry per letter holding the top-left x and y of that letter's icon box; y values rise
     * with the index, which the binary search in onTouchEvent relies on.
     */
    private ArrayList itemPositions;
    /**
     * Per-letter cached state arrays, refreshed lazily by getItemStates.
     */
    private List itemStateSetCache;
    /**
     * The spring's listener is attached only while the view is in a window.
     */
    private final BaseSpringSystem springSystem;
    final Spring spring;
    private final SpringListener springListener;
    private String[] sectionLabels;
    private Runnable hideRunnable;
    private Handler handler;
    /**
     * Screen position of the view, filled on ACTION_DOWN and reused on later moves to place the
     * bubble.
     */
    private int windowLocation[];

    public OppoTouchSearchView(Context context, AttributeSet attrs) {
        this(context, attrs,
                Attrs.touchSearchViewStyle);
    }

    /**
     * Sets defaults, reads the style, builds both popups and then the letter entries.
     */
    public OppoTouchSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectedIndex = -1;
        pressedIndex = -1;
        items = new ArrayList();
        pendingState = false;
        activePointerId = -1;
        needsLayout = true;
        useTextIndex = false;
        itemPositions = new ArrayList();
        autoHeight = false;
        indexChanged = false;
        lastLabel = "";
        textPadding = 0;
        iconEnabled = false;
        touchActive = false;
        indexWidth = -1;
        sizeChanged = false;
        pendingIndex = -1;
        indicatorDrawable = null;
        itemStates = new ArrayList();
        itemStateSetCache = new ArrayList();
        hasTouched = false;
        textColors = null;
        selectedTextColors = null;
        itemColors = null;
        textSize = 0;
        extraSpacing = 0;
        typeface = null;
        // Each view creates its own spring system and a single spring driven between 0 and 1 by
        // touch and hidePopup.
        springSystem = SpringSystem.create();
        spring = springSystem.createSpring();
        springListener = new SpringCallback(this);
        hideRunnable = new HideRunnable(this);
        handler = new Handler();
        windowLocation = new int[2];
        ColorViewUtils.setForceDarkAllowed(this, false);
        this.context = context;
        Resources res = getResources();
        // Unset attributes come back as the -1 sentinel and then fall back to a resource value;
        // for example, with no popupHeight attribute, popupHeight takes the touchSearchPopupHeight
        // dimension.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.TouchSearchView, defStyle, 0);
        autoHeight = a.getBoolean(
                Styleables.TouchSearchView_autoHeight, true);
        indexGravity = a.getInt(
                Styleables.TouchSearchView_indexGravity, 0);
        leftMargin = a.getDimensionPixelOffset(Styleables.TouchSearchView_leftMargin,
                0);
        rightMargin = a.getDimensionPixelOffset(Styleables.TouchSearchView_rightMargin,
                0);
        popupHeight = a.getDimensionPixelOffset(Styleables.TouchSearchView_popupHeight,
                -1);
        if (-1 == popupHeight)
            popupHeight = res.getDimensionPixelOffset(
                    Dimens.touchSearchPopupHeight);
        popupWidth = a.getDimensionPixelOffset(Styleables.TouchSearchView_popupWidth,
                -1);
        if (-1 == popupWidth)
            popupWidth = res.getDimensionPixelOffset(
                    Dimens.touchSearchPopupWidth);
        indicatorHeight = a.getDimensionPixelOffset(
                Styleables.TouchSearchView_indicatorHeight, -1);
        // Without its own attribute, the indicator height follows the resolved popup height, and
        // likewise the sub-popup width follows the popup width.
        if (-1 == indicatorHeight)
            indicatorHeight = popupHeight;
        subPopupWidth = a.getDimensionPixelOffset(Styleables.TouchSearchView_subPopupWidth,
                -1);
        if (-1 == subPopupWidth)
            subPopupWidth = popupWidth;
        textPaddingLeft = a.getDimensionPixelOffset(
                Styleables.TouchSearchView_textPaddingLeft, -1);
        if (-1 == textPaddingLeft)
            textPaddingLeft = res.getDimensionPixelOffset(
                    Dimens.touchSearchTextPaddingLeft);
        popupOffset = a.getDimensionPixelOffset(
                Styleables.TouchSearchView_popupOffset, -1);
        if (-1 == popupOffset)
            popupOffset = res.getDimensionPixelOffset(
                    Dimens.touchSearchPopupOffset);
        animDuration = a.getInteger(
                Styleables.TouchSearchView_animDuration, -1);
        if (-1 == animDuration)
            animDuration = res.getInteger(
                    Integers.touchSearchAnimDuration);
        itemTextSize = a.getDimensionPixelSize(Styleables.TouchSearchView_itemTextSize,
                -1);
        if (-1 == itemTextSize)
            itemTextSize = context.getResources().getDimensionPixelSize(
                    Dimens.touchSearchItemTextSize);
        gapWidth = res.getDimensionPixelSize(
                Dimens.touchSearchGapWidth);
        fontSize = a.getDimensionPixelSize(Styleables.TouchSearchView_fontSize, -1);
        if (-1 == fontSize)
            fontSize = res.getDimensionPixelSize(
                    Dimens.touchSearchFontSize);
        // The resource colour serves only as the default; a highlightColor attribute overrides it.
        highlightColor = res.getColor(
                Colors.touchSearchHighlightColor);
        highlightColor = a.getColor(
                Styleables.TouchSearchView_highlightColor, highlightColor);
        // The extra offset is added in every case, including when rightMargin came from an
        // attribute.
        rightMargin += res.getDimensionPixelOffset(
                Dimens.touchSearchRightMarginExtra);
        gapOffset = res.getDimensionPixelSize(
                Dimens.touchSearchGapOffset);
        textPadding = res.getDimensionPixelSize(
                Dimens.touchSearchTextPadding);
        hintText = res.getString(
                Strings.touchSearchHint);
        middleDrawable = res.getDrawable(
                Drawables.touchSearchMiddleIcon);
        indicatorDrawable = a.getDrawable(
                Styleables.TouchSearchView_indicatorDrawable);
        textColors = a.getColorStateList(
                Styleables.TouchSearchView_textColors);
        iconEnabled = a.getBoolean(
                Styleables.TouchSearchView_iconEnabled, false);
        popupBackground = res.getDrawable(
                Drawables.touchSearchPopupBackground, context.getTheme());
        // Without an indicator drawable, iconWidth and iconHeight stay 0, and later text placement
        // centres on a zero-size box.
        if (indicatorDrawable != null) {
            iconWidth = indicatorDrawable.getIntrinsicWidth();
            iconHeight = indicatorDrawable.getIntrinsicHeight();
        }
        textSize = a.getDimensionPixelSize(Styleables.TouchSearchView_textSize,
                -1);
        if (-1 == textSize)
            textSize = res.getDimensionPixelSize(
                    Dimens.touchSearchTextSize);
        // indexWidth was set to -1 just above, so here it always comes from the resource.
        if (-1 == indexWidth)
            indexWidth = res.getDimensionPixelOffset(
                    Dimens.touchSearchIndexWidth);
        // Icon mode uses its own letter array.
        if (!iconEnabled)
            letters = res.getStringArray(
                    StringArrays.touchSearchLetters);
        else
            letters = res.getStringArray(
                    StringArrays.touchSearchIconLetters);
        sectionLabels = res.getStringArray(
                StringArrays.touchSearchSectionLabels);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated once and reused; only its text and top margin change during
        // touches.
        View previewView = inflater.inflate(
                Layouts.touchSearchPopup, null);
        popupText = (TextView) previewView.findViewById(
                Ids.touchSearchPopupText);
        // The size is scaled by the system font scale and then applied as pixels.
        fontSize = (int) TextScaleUtil.scaleFontSize(
                fontSize, context.getResources().getConfiguration().fontScale, 4);
        // The scaled fontSize is applied as raw pixels.
        popupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // The bubble text view takes the popup's width and height, so the bubble keeps the same
        // size inside the taller window set on touch-down.
        android.view.ViewGroup.LayoutParams layoutParams = popupText.getLayoutParams();
        layoutParams.height = popupHeight;
        layoutParams.width = popupWidth;
        popupText.setLayoutParams(layoutParams);
        popupText.setBackground(popupBackground);
        popupWindow = new PopupWindow(context);
        ColorViewUtils.setForceDarkAllowed(popupText, false);
        popupWindow.setWidth(popupWidth);
        popupWindow.setHeight(popupHeight);
        // No background, no animation, and not focusable or touchable, so the popup never takes
        // touches away from the strip.
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(previewView);
        popupWindow.setAnimationStyle(0);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(false);
        View sub = inflater.inflate(
                Layouts.touchSearchSubPopup, null);
        subScrollView = (ScrollView) sub.findViewById(
                Ids.touchSearchSubScroll);
        subContainer = (ViewGroup) sub.findViewById(
                Ids.touchSearchSubContainer);
        // Created with the popup width, though touch-down later updates it to subPopupWidth and
        // subPopupHeight.
        subPopupWindow = new PopupWindow(context);
        subPopupWindow.setWidth(popupWidth);
        subPopupWindow.setContentView(sub);
        subPopupWindow.setAnimationStyle(0);
        subPopupWindow.setBackgroundDrawable(null);
        subPopupWindow.setFocusable(false);
        subPopupWindow.setOutsideTouchable(false);
        // Enter and exit transitions are cleared on API levels above M, so the popups appear and
        // vanish at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            popupWindow.setEnterTransition(null);
            popupWindow.setExitTransition(null);
            subPopupWindow.setEnterTransition(null);
            subPopupWindow.setExitTransition(null);
        }
        a.recycle();
        // useTextIndex was set to false earlier in this constructor, so the letter entries are
        // built here.
        if (!useTextIndex)
            buildLetterItems();
        else
            buildSectionItems();
    }

    /**
     * Lays out section entries: a leading indicator when icon mode is off, then labels at every
     * second index below count - 1, then one middle drawable entry for each even index from the
     * first item index + 1 below count - 2, then "#". For a middle position i, the switch picks a
     * label pair, for example B and C for i = 2 and only H for i = 6.
     */
    private void buildSectionItems() {
        int count = sectionLabels.length;
        if (count <= 0)
            return;
        if (!iconEnabled && indicatorDrawable != null)
            items.add(new ItemInfo(this, indicatorDrawable, null));
        for (int index = getFirstItemIndex(); index < count - 1; index += 2)
            items.add(new ItemInfo(this, null, sectionLabels[index]));

        if (middleDrawable != null) {
            for (int i = getFirstItemIndex() + 1; i < count - 2; i += 2) {
                items.add(new ItemInfo(this, middleDrawable, null));
                ItemInfo info = new ItemInfo(this);
                switch (i) {
                    case 2:
                        info.firstLabel = "B";
                        info.secondLabel = "C";
                        break;
                    case 4:
                        info.firstLabel = "E";
                        info.secondLabel = "F";
                        break;
                    case 6:
                        info.firstLabel = "H";
                        break;
                    case 8:
                        info.firstLabel = "J";
                        info.secondLabel = "K";
                        break;
                    case 10:
                        info.firstLabel = "M";
                        info.secondLabel = "N";
                        break;
                    case 12:
                        info.firstLabel = "P";
                        info.secondLabel = "Q";
                        break;
                    case 14:
                        info.firstLabel = "S";
                        break;
                    case 16:
                        info.firstLabel = "U";
                        info.secondLabel = "V";
                        break;
                    case 18:
                        info.firstLabel = "X";
                        info.secondLabel = "Y";
                        break;
                }
            }

        }
        items.add(new ItemInfo(this, null, "#"));
    }

    /**
     * Rebuilds itemPositions, items and the per-letter state data in one pass; with no letters it
     * returns before touching anything.
     */
    private void buildLetterItems() {
        int letterCount = letters.length;
        if (letterCount <= 0)
            return;
        itemPositions.clear();
        for (int index = 0; index < letterCount; index++)
            itemPositions.add(new ItemInfo(this));

      typeface = Typeface.DEFAULT;
      items.clear();
      if (!iconEnabled && indicatorDrawable != null)
        items.add(new ItemInfo(this, indicatorDrawable, null));
      for (int index = getFirstItemIndex(); index < letterCount; index++)
        items.add(new ItemInfo(this, null, letters[index]));
      items.add(new ItemInfo(this, null, "#"));
      // Each letter gets its own copy of the mask table; the inner arrays are shared with
      // stateIdsByMask.
      for (int index = 0; index < letterCount; index++) {
        itemStateSets[index] = new int[stateIdsByMask.length][];
        System.arraycopy(stateIdsByMask, 0, itemStateSets[index], 0, stateIdsByMask.length);
      }

        itemStateSetCache.clear();
        itemStates.clear();
        // Each letter starts with flag word 0, and refreshItem then pushes the computed state
        // array onto that letter's drawable.
        for (int i = 0; i < letterCount; i++) {
            itemStateSetCache.add(new int[viewStateCount]);
            itemStates.add(itemStates.size(), 0);
            refreshItem(i, ((ItemInfo) items.get(i)).getDrawable());
            if (itemColors != null) {
                int color = itemColors.getColorForState(getItemStates(i), itemColors.getDefaultColor());
                ((ItemInfo) items.get(i)).paint.setColor(color);
            }
        }

    }

    /**
     * Marking the entry stale forces applyItemState, through getItemStates, to rebuild the state
     * array from the current flags.
     */
    private void refreshItem(int which, Drawable d) {
        // 0x400 marks the cached drawable state of the item as stale
        int stateValue = ((Integer) itemStates.get(which)).intValue();
        stateValue |= 0x400;
        itemStates.set(which, stateValue);
        applyItemState(which, d);
    }

    /**
     * Only stateful drawables receive the array; a null drawable is skipped.
     */
    private void applyItemState(int which, Drawable d) {
        int stateSet[] = getItemStates(which);
        if (d != null && d.isStateful())
            d.setState(stateSet);
    }

    /**
     * The array is recomputed only when 0x400 is set; the mask 0xFFFFFBFF clears that bit alone,
     * so later calls return the cached array until refreshItem marks it stale again.
     */
    private int[] getItemStates(int which) {
        int stateValue = ((Integer) itemStates.get(which)).intValue();
        if ((stateValue & 0x400) != 0) {
            itemStateSetCache.set(which, computeItemState(which));
            itemStates.set(which, stateValue & 0xFFFFFBFF);
        }
        return (int[]) itemStateSetCache.get(which);
    }

    /**
     * For example, a pressed item with 0x20 clear in a focused window gives mask 16 | 8 | 1 = 25,
     * which selects the ids for window-focused, enabled and pressed.
     */
    private int[] computeItemState(int which) {
        int stateValue = ((Integer) itemStates.get(which)).intValue();
        int mask = 0;
        if ((((Integer) itemStates.get(which)).intValue() & 0x4000) != 0)
            mask |= VIEW_STATE_PRESSED;
        if ((stateValue & 0x20) == 0)
            mask |= VIEW_STATE_ENABLED;
        if (hasWindowFocus())
            mask |= VIEW_STATE_WINDOW_FOCUSED;
        return itemStateSets[which][mask];
    }

    /**
     * The pressed bit is changed without marking the cache stale, so callers must call refreshItem
     * afterwards for the drawable and colour to change.
     */
    private void setItemPressed(int which, boolean isPressed) {
        // 0x4000 is the pressed flag of the item
        int stateValue = ((Integer) itemStates.get(which)).intValue();
        if (isPressed)
            stateValue |= 0x4000;
        else
            stateValue &= 0xFFFFBFFF;
        itemStates.set(which, stateValue);
    }

    /**
     * Clears the pressed flag, refreshes the drawable, lays the strip out again and, with
     * itemColors set, recolours the paint for the released state.
     */
    private void updatePressedItem(int which) {

        setItemPressed(which, false);
        Drawable d = ((ItemInfo) items.get(which)).getDrawable();
        refreshItem(which, d);
        layoutItems();
        if (itemColors != null) {
            int states[] = getItemStates(which);
            int color = itemColors.getColorForState(states, itemColors.getDefaultColor());
            ((ItemInfo) items.get(which)).paint.setColor(color);
            layoutItems();
        }
        invalidate();
    }

    /**
     * With icon mode off, slot 0 is kept for the indicator, so letters start at index 1.
     */
    private int getFirstItemIndex() {
        return iconEnabled ? 0 : 1;
    }

    /**
     * Only a flag is set here; onLayout does the rebuild.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        sizeChanged = true;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Starting at rest keeps the spring from resuming motion that began before the view was
     * attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        spring.addListener(springListener);
        spring.setAtRest();
    }

    /**
     * Removes the spring listeners, releases any pressed or selected item so it is not redrawn as
     * pressed later, and closes both popups.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        spring.removeAllListeners();
        if (-1 != pressedIndex && selectedIndex != pressedIndex && pressedIndex < letters.length)
            updatePressedItem(pressedIndex);
        if (!useTextIndex) {
            int count = letters.length;
            if (selectedIndex >= 0 && selectedIndex < count) {
                updatePressedItem(selectedIndex);
                layoutItems();
            }
            pressedIndex = -1;
        }
        if (popupWindow.isShowing())
            hidePopup();
        if (subPopupWindow.isShowing())
            subPopupWindow.dismiss();
    }

    /**
     * itemHeight is the padded height divided by the letter count; when a slot is shorter than the
     * icon, the icon shrinks to a square of that height. For example, 540 px and 27 letters give
     * 20, so a 24 px icon becomes 20 by 20.
     */
    private void updateLayoutMetrics() {
        if (!autoHeight) {
            useTextIndex = false;
            return;
        }
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        viewWidth = getWidth();
        itemHeight = availableHeight / letters.length;
        if (itemHeight < iconHeight && itemHeight > 0) {
            iconHeight = itemHeight;
            iconWidth = itemHeight;
        }
        useTextIndex = false;
    }

    /**
     * For example, 545 px for 27 letters gives itemHeight 20 with 5 px left over; 5 >> 1 = 2 moves
     * the strip down so the remainder is split above and below.
     */
    private void layoutItems() {
        updateLayoutMetrics();
        if (!isIndexReady())
            return;
        int count = letters.length;
        int top = 0;
        top += getPaddingTop();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        viewWidth = getWidth();
        itemHeight = availableHeight / count;
        int remaining = availableHeight % count;
        top += remaining >> 1;
        // Vertical offset that centres the icon box in its slot; the hit test subtracts it to get
        // back to the slot top.
        itemOffsetY = (itemHeight - iconHeight) / 2;
        // Before the first onLayout, bounds is null and itemX keeps its previous value.
        if (bounds != null)
            itemX = bounds.left + (bounds.right - bounds.left - iconWidth) / 2;
        for (int index = 0; index < count; index++) {
            ((ItemInfo) itemPositions.get(index)).x = itemX;
            ((ItemInfo) itemPositions.get(index)).x += 0;
            ((ItemInfo) itemPositions.get(index)).y = itemOffsetY;
            ((ItemInfo) itemPositions.get(index)).y += top;
            top += itemHeight;
        }

    }

    /**
     * The strip bounds are only rebuilt on the first layout or after a size change.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (needsLayout || sizeChanged) {
            int boundsLeft = 0;
            int boundsRight = 0;
            // indexGravity 0 centres the strip, 2 aligns it to the right edge minus rightMargin,
            // and any other value aligns it to leftMargin. For example, width 100 and indexWidth
            // 30 centre it at 35 to 65.
            if (indexGravity == 0) {
                boundsLeft = (getWidth() - indexWidth) / 2;
                boundsRight = boundsLeft + indexWidth;
            } else if (indexGravity == 2) {
                boundsRight = getWidth() - rightMargin;
                boundsLeft = boundsRight - indexWidth;
            } else {
                boundsLeft = leftMargin;
                boundsRight = boundsLeft + indexWidth;
            }
            bounds = new Rect(boundsLeft, 0, boundsRight, getBottom() - getTop());
            layoutItems();
            if (needsLayout)
                needsLayout = false;
            if (sizeChanged)
                sizeChanged = false;
        }
    }

    /**
     * Only the first pointer (id 0) is handled; events whose action pointer has a higher id return
     * false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        if (id > 0)
            return false;
        index = event.getAction();
        switch (index & MotionEvent.ACTION_MASK) {
            // Touch-down computes popup positions, then falls through to the hit test like a move.
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                activePointerId = event.getPointerId(0);
                getLocationOnScreen(windowLocation);
                if (itemPositions.size() > 0) {
                    // When ViewUtils.isLayoutRtl(this) is true the popups open to the right of the view; otherwise
                    // they open to the left.
                    if (ViewUtils.isLayoutRtl(this)) {
                        popupX = (windowLocation[0] + getMeasuredWidth()) + gapOffset;
                        subPopupX = (popupX + popupWidth) + popupOffset;
                    } else {
                        // Left-to-right layout: the popup's right edge sits gapOffset left of the
                        // view, and the sub popup sits a further popupOffset to the left of the
                        // popup.
                        popupX = (windowLocation[0] - gapOffset) - popupWidth;
                        subPopupX = (popupX - popupOffset) - subPopupWidth;
                    }
                    // The popup window is popupHeight taller than the view at both ends and
                    // centred on it, so popupY = view top - popupHeight. For example, a view at
                    // screen y 300 with popupHeight 150 gives popupY 150.
                    int popupWindowHeight = popupHeight * 2 + getHeight();
                    popupY = windowLocation[1] - (popupWindowHeight - getHeight()) / 2;
                    // A showing popup is resized only when its height differs; a hidden one just
                    // gets its size for the next showAtLocation.
                    if (popupWindow.isShowing() && popupWindow.getHeight() != popupWindowHeight)
                        popupWindow.update(popupX, popupY, popupWidth, popupWindowHeight);
                    else if (!popupWindow.isShowing()) {
                        popupWindow.setWidth(popupWidth);
                        popupWindow.setHeight(popupWindowHeight);
                    }
                    if (subPopupWindow.isShowing()) {
                        if (subPopupWindow.isShowing())
                            subPopupWindow.update(subPopupX, subPopupY, subPopupWidth, subPopupHeight);
                        else {
                            subPopupWindow.setWidth(subPopupWidth);
                            subPopupWindow.setHeight(subPopupHeight);
                            subPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, subPopupX, subPopupY);
                        }
                    }
                }
                break;
            // Release clears the pointer and lastLabel, so the same letter can show again on the
            // next touch; the popup is only sent to hide when the sub popup is not showing.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                touchActive = false;
                lastLabel = "";
                if (!subPopupWindow.isShowing())
                    hidePopup();
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            // If the lifted pointer was the active one, tracking moves to the other of the first
            // two pointer indices.
            case MotionEvent.ACTION_POINTER_UP:
              int pointerIndex;
              int newPointerIndex;
              pointerIndex = (event.getAction() & (
                      MotionEvent.ACTION_POINTER_INDEX_MASK
              )) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
              if (event.getPointerId(pointerIndex) == activePointerId) {
                  newPointerIndex = pointerIndex == 0 ? 1 : 0;
                  activePointerId = event.getPointerId(newPointerIndex);
              }
              return true;
            // Other actions are consumed without a hit test.
            default:
                return true;
        }
        index = event.findPointerIndex(activePointerId);
        event.getX(index);
        // Only y decides the hit item.
        int y = (int) event.getY(index);
        // Binary search over slots: slot k spans from its y minus itemOffsetY up to that plus
        // itemHeight. For example, with strip top 2 and itemHeight 20, y = 65 falls in slot 3,
        // which spans 62 to 81.
        if (isIndexReady()) {
            int foundIndex = -1;
            ArrayList sourceList = itemPositions;
            int listSize = letters.length;
            int min = 0;
            int max = listSize - 1;
            do {
                if (min > max)
                    break;
                int middle = (min + max) / 2;
                int start = ((ItemInfo) sourceList.get(middle)).y - itemOffsetY;
                int end = start + itemHeight;
                if (y < start || y >= end) {
                    if (y < start)
                        max = middle - 1;
                    else
                        min = middle + 1;
                } else {
                    foundIndex = middle;
                    break;
                }
            } while (true);
            // A y outside all slots is clamped: above the first slot gives 0, below the last
            // slot's start gives the last index, and anything else gives the middle index.
            if (-1 == foundIndex) {
                if (y < ((ItemInfo) sourceList.get(0)).y - itemOffsetY)
                    foundIndex = 0;
                else if (y > ((ItemInfo) sourceList.get(listSize - 1)).y - itemOffsetY)
                    foundIndex = listSize - 1;
                else if (y > ((ItemInfo) sourceList.get(0)).y - itemOffsetY && y < ((ItemInfo) sourceList.get(listSize - 1)).y - itemOffsetY) {
                    foundIndex = listSize / 2;
                }
            }
            CharSequence title = null;
            // Text-index mode resolves the title from sectionLabels; letter mode uses letters at
            // the hit index.
            if (useTextIndex) {
                ItemInfo info = new ItemInfo(this);
                selectedIndex = foundIndex;
                info.text = sectionLabels[selectedIndex];
                if (!info.text.equals(hintText)) {
                    title = info.text;
                } else if (info.secondLabel != null && (y < info.y || y > info.y + (itemHeight >> 1)) && y > info.y + (itemHeight >> 1))
                    title = info.secondLabel;
                else
                    title = info.firstLabel;
            } else {
                selectedIndex = foundIndex;
                title = letters[selectedIndex];
            }
            // Nothing visible changes unless the title differs from the last one shown and is not
            // the hint text, so small moves inside one letter slot do no work.
            boolean shouldUpdate = false;
            if (title != null && !title.toString().equals(lastLabel.toString()) && !title.equals(hintText))
                shouldUpdate = true;
            if (shouldUpdate) {
                title = title.toString();
                int posY = ((ItemInfo) itemPositions.get(foundIndex)).y;
                if (popupWindow != null) {
                    popupText.setText(title);
                    // Positions the bubble inside the tall popup window at the item's height,
                    // centred on the icon. For example, view y 300, item y 62, popupY 150,
                    // popupHeight 150 and iconHeight 20 give 300 + 62 - 150 - 65 = 147.
                    int topMargin = (windowLocation[1] + posY - popupY) - (popupHeight - iconHeight) / 2;
                    android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) popupText.getLayoutParams();
                    params.topMargin = topMargin;
                    popupText.setLayoutParams(params);
                    if (!popupWindow.isShowing())
                        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY);
                    // Restarts the spring from rest toward 1 and cancels any pending hide, so the
                    // bubble stays while the finger moves.
                    spring.setAtRest();
                    spring.setEndValue(1.0D);
                    handler.removeCallbacks(hideRunnable);
                }
                lastLabel = title.toString();
                // Haptic feedback plays only when the hit moves to a different item.
                if (foundIndex != pressedIndex && -1 != foundIndex)
                    ColorOSHapticFeedbackUtils.performHapticFeedback(this, 302, 0);
                if (!useTextIndex) {
                    // The new item is pressed and redrawn with its pressed state and colour before
                    // the previous one is released below.
                    if (foundIndex != pressedIndex && -1 != foundIndex) {
                        pendingState = true;
                        setItemPressed(foundIndex, true);
                        Drawable drawable = ((ItemInfo) items.get(foundIndex)).getDrawable();
                        refreshItem(foundIndex, drawable);
                        if (itemColors != null) {
                            int states[] = getItemStates(foundIndex);
                            int foreground = itemColors.getColorForState(states, itemColors.getDefaultColor());
                            ((ItemInfo) items.get(foundIndex)).paint.setColor(foreground);
                            invalidate();
                        }
                        layoutItems();
                    }
                    if (-1 != pressedIndex && foundIndex != pressedIndex &&
                            pressedIndex < letters.length)
                        updatePressedItem(pressedIndex);
                    // Remembers the hit so that the next different hit releases it.
                    pressedIndex = foundIndex;
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * In letter mode, each letter is centred horizontally in its icon box, and its baseline is y +
     * (iconHeight - (bottom - top)) / 2 - top. For example, iconHeight 20, top -18 and bottom 5
     * give baseline y + 17.
     */
    @Override
    public void onDraw(Canvas canvas) {
        int x;
        int y;
        TextPaint paint;
        int textWidth;
        String text;
        super.onDraw(canvas);
        if (!useTextIndex) {
            if (!isIndexReady())
                return;
            // The indicator fills slot 0 only when icon mode is off and entry 0 has a drawable.
            if (!iconEnabled && itemPositions.size() > 0 &&
                    ((ItemInfo) items.get(0)).getDrawable() != null) {
                x = ((ItemInfo) itemPositions.get(0)).x;
                y = ((ItemInfo) itemPositions.get(0)).y;
                indicatorDrawable.setBounds(x, y, x + iconWidth, y + iconHeight);
                indicatorDrawable.draw(canvas);
            }
            int count = letters.length;
            for (int index = getFirstItemIndex(); index < count; index++) {
                Paint.FontMetricsInt metrics = ((ItemInfo) items.get(index)).paint.getFontMetricsInt();
                paint = ((ItemInfo) items.get(index)).paint;
                text = letters[index];
                if (text != null && itemPositions.size() > 0) {
                    textWidth = (int) paint.measureText(text);
                    canvas.drawText(text, ((ItemInfo) itemPositions.get(index)).x + (iconWidth - textWidth) / 2, ((ItemInfo) itemPositions.get(index)).y + ((iconHeight -
                            (metrics.bottom - metrics.top)) / 2) - metrics.top, paint);
                }
            }

            // count now indexes the last letter slot, where "#" is drawn when that entry reports a
            // drawable.
            count--;
            if (itemPositions.size() > 0 && ((ItemInfo) items.get(count)).getDrawable() != null) {
                Paint.FontMetricsInt pinMetrics = ((ItemInfo) items.get(count)).paint.getFontMetricsInt();
                TextPaint p = ((ItemInfo) items.get(count)).paint;
                int measuredWidth = (int) p.measureText("#");
                canvas.drawText("#", ((ItemInfo) itemPositions.get(count)).x + (iconWidth - measuredWidth) / 2, ((ItemInfo) itemPositions.get(count)).y + ((iconHeight -
                        (pinMetrics.bottom - pinMetrics.top)) / 2) - pinMetrics.top, p);
            }
        } else {
            // Text-index mode draws labels in every second slot, middle drawables in the slots
            // between them, and "#" in the final slot.
            if (!iconEnabled && ((ItemInfo) items.get(0)).getDrawable() != null) {
                int index = 0;
                int xPos = ((ItemInfo) itemPositions.get(index)).x;
                y = ((ItemInfo) itemPositions.get(index)).y;
                indicatorDrawable.setBounds(xPos, y, xPos + iconWidth, y + iconHeight);
                indicatorDrawable.draw(canvas);
            }
            int count = sectionLabels.length;
            int index = getFirstItemIndex();
            do {
                if (index >= count - 1)
                    break;
                Paint.FontMetricsInt headerMetrics = ((ItemInfo) items.get(index)).paint.getFontMetricsInt();
                TextPaint p = ((ItemInfo) items.get(index)).paint;
                CharSequence title = letters[index];
                if (title != null) {
                    int measuredWidth = (int) p.measureText((String) title);
                    canvas.drawText((String) title, ((ItemInfo) itemPositions.get(index)).x + (iconWidth - measuredWidth) / 2, ((ItemInfo) itemPositions.get(index)).y + ((iconHeight -
                            (headerMetrics.bottom - headerMetrics.top)) / 2) - headerMetrics.top, p);
                }
                index += 2;
            } while (true);
            for (index = getFirstItemIndex() + 1; index < count - 2; index += 2)
                if (((ItemInfo) items.get(index)).getDrawable() != null) {
                    int xPos = ((ItemInfo) itemPositions.get(index)).x;
                    y = ((ItemInfo) itemPositions.get(index)).y;
                    middleDrawable.setBounds(xPos, y, xPos + iconWidth, y + iconHeight);
                    middleDrawable.draw(canvas);
                }

            count--;
            if (((ItemInfo) items.get(count)).getDrawable() != null) {
                Paint.FontMetricsInt footerMetrics = ((ItemInfo) items.get(count)).paint.getFontMetricsInt();
                TextPaint footerPaint = ((ItemInfo) items.get(count)).paint;
                int measuredWidth = (int) footerPaint.measureText("#");
                canvas.drawText("#", ((ItemInfo) itemPositions.get(count)).x + (iconWidth - measuredWidth) / 2, ((ItemInfo) itemPositions.get(count)).y + ((iconHeight -
                        (footerMetrics.bottom - footerMetrics.top)) / 2) - footerMetrics.top, footerPaint);
            }
        }
    }

    /**
     * Reads as sectionTitles == null || (first title is not " " && at least 5 titles); a null
     * array counts as ready.
     */
    private boolean isIndexReady() {
        return sectionTitles == null || !sectionTitles[0].equals(" ") && sectionTitles.length >= 5;
    }

    /**
     * Lets the spring run back toward 0 and posts hideRunnable one second later; a new label
     * during a touch removes that pending post.
     */
    private void hidePopup() {
        spring.setEndValue(0.0D);
        handler.postDelayed(hideRunnable, 1000L);
    }

    /**
     * Reads the clicked view's text; the view must be a TextView or the cast throws.
     */
    @Override
    public void onClick(View view) {
        TextView t = (TextView) view;
        CharSequence title = t.getText();
    }
}
