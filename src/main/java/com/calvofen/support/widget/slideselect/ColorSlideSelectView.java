/*
 * Shows a list of string entries beside an anchor view and lets the user pick one by sliding. It
 * writes the chosen entry into the anchor's text, notifies a SlideSelectCallback, and then fades
 * itself out. Entries, offset and initial index come from XML attributes. The adapter is built in
 * the constructor only when entries are given. On the first window focus change after that, the
 * list is positioned by padding the top of this layout against the anchor's window position, and
 * only then bound. A release outside the list dismisses it.
 */
package com.calvofen.support.widget.slideselect;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import color.support.v7.res.Dimens;
import color.support.v7.res.Ids;
import color.support.v7.res.Layouts;
import color.support.v7.res.Styleables;

import java.util.ArrayList;
import java.util.Arrays;

public class ColorSlideSelectView extends RelativeLayout
        implements SlideSelectListener {
    private int topInset;
    private int bottomInset;
    /**
     * True while the fade-out runs; SelectAnimationListener sets and clears it.
     */
    boolean animating;
    ColorSelectListView listView = null;
    /**
     * Makes positioning and setAdapter in onWindowFocusChanged happen only once.
     */
    private boolean positionLaidOut;
    private ArrayAdapter adapter = null;
    private ArrayList items = null;
    private Context context;
    private View anchorView;
    private boolean expanded;
    private int extraOffset;

    /**
     * Starts from the selectedIndex attribute and is updated on each real selection.
     */
    private int selectedIndex = 0;
    private SlideSelectCallback selectListener;
    private Handler handler = new Handler();
    private Context appContext;
    private int itemHeight;
    private int anchorHeight;

    public ColorSlideSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.ColorSlideSelectView);
        int indexCount = attributes.getIndexCount();
        int i = 0;
        // getIndex visits only attributes actually present, so absent ones keep their defaults:
        // offset 0, selectedIndex 0 and items null.
        while (i < indexCount) {
            int index = attributes.getIndex(i);
            if (index == Styleables.ColorSlideSelectView_offset) {
                extraOffset = attributes.getDimensionPixelSize(index, 0);
            } else if (index == Styleables.ColorSlideSelectView_entries) {
                String[] entries = getResources().getStringArray(attributes.getResourceId(index, 0));
                // Copied into a resizable ArrayList; Arrays.asList alone is fixed-size.
                items = new ArrayList(Arrays.asList(entries));
            } else if (index == Styleables.ColorSlideSelectView_selectedIndex) {
                selectedIndex = attributes.getInt(index, 0);
            }
            ++i;
        }
        attributes.recycle();
        appContext = context;
        // itemHeight, anchorHeight and topInset all start from the same slide_select_item_height
        // dimension. anchorHeight is later replaced by the anchor's measured height.
        itemHeight = getResources().getDimensionPixelSize(Dimens.slide_select_item_height);
        anchorHeight = getResources().getDimensionPixelSize(Dimens.slide_select_item_height);
        topInset = getResources().getDimensionPixelSize(Dimens.slide_select_item_height);
        bottomInset = getResources().getDimensionPixelSize(Dimens.slide_select_item_height);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // The layout must contain slide_select_list as a ColorSelectListView, which is then wired
        // to report selections back to this view.
        inflater.inflate(Layouts.slide_select_view, this, true);
        listView = findViewById(Ids.slide_select_list);
        listView.setSelectListener(this);
        // Rows get itemHeight as their minimum height and a text size of 16.
        if (items != null)
            adapter = new SlideSelectAdapter(context, Layouts.slide_select_adapter_item, items, itemHeight, 16);
    }

    public ColorSlideSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * The view the list opens beside; its slide_select_anchor_text shows the chosen entry.
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setSelectListener(SlideSelectCallback selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!positionLaidOut) {
            if (adapter == null)
                return;
            int[] anchorLocation = new int[2];
            int statusBarHeight = 0;
            // The status bar height is looked up by its framework resource name. It stays 0 when
            // the name is not found.
            int identifier = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0)
                statusBarHeight = appContext.getResources().getDimensionPixelSize(identifier);
            int totalHeight = getHeight() + statusBarHeight;
            // Without an anchor, anchorLocation stays (0, 0) and the default anchorHeight is kept.
            if (anchorView != null) {
                anchorView.getLocationInWindow(anchorLocation);
                anchorHeight = anchorView.getHeight();
            }
            if ((adapter != null) && ((adapter instanceof SlideSelectAdapter)))
                ((SlideSelectAdapter) adapter).setMinItemHeight(Integer.valueOf(itemHeight));
            getLocationInWindow(new int[2]);
            // Positions the list relative to the anchor view's location in the window
            int center = totalHeight / 2 - itemHeight / 2;
            int count = adapter.getCount();
            int half = count / 2;
            int halfHeight = itemHeight * half;
            // In the examples that follow, itemHeight is 100, totalHeight 2000 and count 7, so
            // half is 3, halfHeight is 300 and center is 950. An anchor at y 1500 lies below
            // center, has 500 px below it, and gets padding 1500 − 300 = 1200.
            if (anchorLocation[1] - anchorHeight / 2 > center) {
                int spaceBelow = totalHeight - anchorLocation[1];
                if (spaceBelow < halfHeight) {
                    // For an anchor at y 1800, only 200 px remain below, so fittingItems is 2. The
                    // padding is 1800 − 100 − 4 × 100 = 1300, which shifts the list upward.
                    int fittingItems = spaceBelow / itemHeight;
                    applyTopPadding(anchorLocation[1] - itemHeight - (count - fittingItems - 1) * itemHeight);
                } else {
                    applyTopPadding(anchorLocation[1] - half * itemHeight);
                }
            } else if (anchorLocation[1] - itemHeight - statusBarHeight < halfHeight) {
                // For an anchor at y 300 with a 60 px status bar, 300 − 100 − 60 = 140 < 300. This
                // gives (300 − 100) / 100 = 2 rows above and padding 300 − 200 = 100.
                int itemsAbove = (anchorLocation[1] - itemHeight) / itemHeight;
                applyTopPadding(anchorLocation[1] - itemsAbove * itemHeight);
            } else {
                applyTopPadding(anchorLocation[1] - half * itemHeight);
            }
            // Rows appear only after the padding has been set.
            listView.setAdapter(adapter);
            positionLaidOut = true;
        }
    }

    /**
     * Only the top padding is set; left, right and bottom become 0. Values above topInset lose
     * topInset, and then 30 is added. With topInset 100, 1200 gives 1130, while 80 stays 80 and
     * becomes 110.
     */
    private void applyTopPadding(int top) {
        Space spacer = new Space(appContext);
        spacer.setMinimumHeight(top);
        if (top > topInset)
            top -= topInset;
        top += 30;
        setPadding(0, top, 0, 0);
    }

    @Override
    public final void onItemSelected(int position) {
        // Whatever the position, the list is disabled and this view hidden, and then a 200 ms
        // decelerating fade from opaque to clear is started.
        listView.setEnabled(false);
        expanded = false;
        setVisibility(View.INVISIBLE);
        // An out-of-range position or a non-String item throws here. The exception is printed, and
        // the fade below still starts.
        try {
            // Updating the anchor text and notifying the callback both require a non-null
            // anchorView. The position -10 means dismiss only.
            if ((anchorView != null) && (position != -10)) {
                TextView anchorText = (TextView) anchorView.findViewById(Ids.slide_select_anchor_text);
                if (anchorText != null)
                    anchorText.setText("" + (String) adapter.getItem(position));
                selectedIndex = position;
                if (selectListener != null) {
                    selectListener.onSelected((String) adapter.getItem(position));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlphaAnimation fade = new AlphaAnimation(1.0F, 0.0F);
        fade.setDuration(200L);
        fade.setInterpolator(new DecelerateInterpolator());
        fade.setAnimationListener(new SelectAnimationListener(this));
        startAnimation(fade);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The hit test compares the list's screen location and measured size, edges inclusive,
        // with the event's raw screen x and y.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        boolean insideList = false;
        if (listView != null) {
            int[] location = new int[2];
            listView.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = listView.getMeasuredWidth() + left;
            int bottom = listView.getMeasuredHeight() + top;
            if ((y >= top) && (y <= bottom) && (x >= left) && (x <= right))
                insideList = true;
        }
        // Touches inside the list take the normal dispatch path down to the list.
        if (insideList)
            return super.dispatchTouchEvent(event);
        // Releasing outside the list dismisses without a selection
        if (event.getAction() == MotionEvent.ACTION_UP)
            onItemSelected(-10);
        // Every outside event is consumed, including down and move, so no other child of this
        // layout receives it.
        return true;
    }
}
