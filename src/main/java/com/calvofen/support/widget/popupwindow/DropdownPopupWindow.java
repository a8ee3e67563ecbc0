/*
 * Shows a list of items in a popup placed next to an anchor view, sized to its content and
 * animated in and out. show picks an adapter and maps the anchor and the visible display frame
 * into screen coordinates. It then calls measureContent to set the width and height from the
 * measured rows, picks a spot above or below the anchor, and starts a scale-and-fade animation
 * whose pivot faces the anchor. dismiss plays the reverse animation, and PopupAnimationListener
 * finishes it through dismissImmediately. A layout listener on the anchor's root view closes the
 * popup at once when that root's bounds change.
 */
package com.calvofen.support.widget.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import color.support.v7.res.Dimens;
import color.support.v7.res.Drawables;
import color.support.v7.res.Ids;
import color.support.v7.res.Integers;
import color.support.v7.res.Interpolators;
import color.support.v7.res.Layouts;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the geometry from the last show (anchorRect, displayFrame, offset, pivotX and pivotY)
 * until the next one; dismiss reuses the pivot so the popup shrinks toward the same point it grew
 * from.
 */
public final class DropdownPopupWindow extends PopupWindow implements View.OnLayoutChangeListener {
    private Context context;
    private ListView listView;
    /**
     * Package-private so PopupAnimationListener can set it while the exit animation runs; dismiss
     * returns early while it is true, so a second call does not restart the animation.
     */
    boolean animating;
    /**
     * One listener serves every exit animation; it calls dismissImmediately on this window when
     * the animation ends.
     */
    private Animation.AnimationListener dismissListener = new PopupAnimationListener(this);
    private List items;
    private BaseAdapter defaultAdapter;
    private BaseAdapter customAdapter;
    private BaseAdapter activeAdapter;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Position handed to showAtLocation, already converted from screen to window coordinates by
     * subtracting windowOffset.
     */
    private Point offset = new Point();
    /**
     * When true, show tries to place the popup above the anchor first; when false, below first.
     */
    private boolean preferAbove;
    private View anchorView;
    private int[] anchorLocation = new int[2];
    /**
     * Difference between the root view's position on screen and its position in its window.
     */
    private int[] windowOffset = new int[2];
    /**
     * Padding of the background drawable, added around the measured rows so they sit inside the
     * background's content area.
     */
    private Rect backgroundPadding;
    private Rect anchorRect;
    private Rect displayFrame;
    private Rect rootRect;
    /**
     * Left, top, right and bottom amounts by which the anchor rect grows before placement;
     * positive values push the popup further from the anchor.
     */
    private int[] extraMargins = new int[4];
    private Interpolator scaleInterpolator;
    private Interpolator alphaInterpolator;
    private int scaleDuration;
    private int alphaDuration;
    private ViewGroup contentLayout;
    private float pivotX;
    private float pivotY;
    /**
     * Lower bound on the row width before background padding is added.
     */
    private int minWidth;
    /**
     * Used only as the parent for adapter.getView during measurement, so rows get ListView layout
     * params without touching the visible list.
     */
    private ListView measureListView;

    /**
     * Result of the last placement: false when the anchor has no room either above or below.
     */
    private boolean canShow;
    /**
     * False when the popup is wider than the display frame; the window is shown only when this and
     * canShow are both true.
     */
    private boolean fitsWidth;

    public DropdownPopupWindow(Context context) {
        super(context);
        this.context = context;
        items = new ArrayList();
        // Both animations read the same duration and interpolator resources, so scaling and fading
        // stay in step.
        scaleDuration = context.getResources().getInteger(Integers.popupAnimDuration);
        alphaDuration = context.getResources().getInteger(Integers.popupAnimDuration);
        alphaInterpolator = AnimationUtils.loadInterpolator(context, Interpolators.popupInterpolator);
        scaleInterpolator = alphaInterpolator;
        minWidth = context.getResources().getDimensionPixelSize(Dimens.popupMinWidth);
        measureListView = new ListView(context);
        measureListView.setDivider(null);
        // Fills its parent. Used only as the parent passed to getView while
        // measuring.
        measureListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated once and reused by every show; the ListView inside it is the one the user sees.
        FrameLayout content = (FrameLayout) LayoutInflater.from(context).inflate(Layouts.popupListContainer, null);
        listView = (ListView) content.findViewById(Ids.popupList);
        Drawable bg = context.getResources().getDrawable(Drawables.popupBackground);
        backgroundPadding = new Rect();
        bg.getPadding(backgroundPadding);
        content.setBackground(bg);
        contentLayout = content;
        // The window itself is transparent; the visible background belongs to contentLayout, which
        // is what the animations scale and fade.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // disable clip to screen
        setClippingEnabled(false);
        // disable default popup animation
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            setExitTransition(null);
            setEnterTransition(null);
        }
    }

    public final void show(View anchor) {
        // Does nothing without an anchor or an adapter, or while already showing.
        if (anchor == null || (defaultAdapter == null && customAdapter == null)) {
            return;
        }

        if (isShowing()) {
            return;
        }

        anchorView = anchor;
        // Removing before adding keeps repeated shows from registering the listener twice on the
        // same root.
        anchorView.getRootView().removeOnLayoutChangeListener(this);
        anchorView.getRootView().addOnLayoutChangeListener(this);

        // A custom adapter takes precedence over the one built by setItems.
        if (customAdapter == null) {
            activeAdapter = defaultAdapter;
        } else {
            activeAdapter = customAdapter;
        }
        listView.setAdapter(activeAdapter);
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }

        displayFrame = new Rect();
        anchorRect = new Rect();
        rootRect = new Rect();
        // The three rects start in different spaces: displayFrame is in screen terms, while the
        // two global visible rects are relative to the root view.
        anchorView.getWindowVisibleDisplayFrame(displayFrame);
        anchorView.getGlobalVisibleRect(anchorRect);
        anchorView.getRootView().getGlobalVisibleRect(rootRect);
        // adjust with extra margins
        anchorRect.left -= extraMargins[0];
        anchorRect.top -= extraMargins[1];
        anchorRect.right += extraMargins[2];
        anchorRect.bottom += extraMargins[3];
        // root rect might not be at left top of the screen
        anchorView.getRootView().getLocationOnScreen(anchorLocation);
        anchorRect.offset(anchorLocation[0], anchorLocation[1]);
        rootRect.offset(anchorLocation[0], anchorLocation[1]);
        // fit root rect
        displayFrame.left = Math.max(displayFrame.left, rootRect.left);
        displayFrame.top = Math.max(displayFrame.top, rootRect.top);
        displayFrame.right = Math.min(displayFrame.right, rootRect.right);
        displayFrame.bottom = Math.min(displayFrame.bottom, rootRect.bottom);

        // calculate window offset
        anchorView.getRootView().getLocationOnScreen(anchorLocation);
        int trueLeft = anchorLocation[0];
        int trueTop = anchorLocation[1];
        anchorView.getRootView().getLocationInWindow(anchorLocation);
        int leftInWindow = anchorLocation[0];
        int topInWindow = anchorLocation[1];
        windowOffset[0] = trueLeft - leftInWindow;
        windowOffset[1] = trueTop - topInWindow;

        // Must follow the displayFrame setup above; it sets the width and height read next.
        measureContent();

        final int spaceWidth = displayFrame.right - displayFrame.left;
        final int spaceAbove = anchorRect.top - displayFrame.top;
        final int spaceBelow = displayFrame.bottom - anchorRect.bottom;
        final int h = getHeight();
        final int w = getWidth();
        canShow = true;
        fitsWidth = true;

        // Too wide for the frame: no position is computed and the popup is not shown.
        if (spaceWidth < w) {
            fitsWidth = false;
        } else {
            // Centers on the anchor, then clamps into the frame. With a frame of 0..1080, w 400
            // and an anchor center of 1000: min(800, 680) gives 680, and max(0, 680) keeps 680.
            int xOff = Math.min(anchorRect.centerX() - w / 2, displayFrame.right - w);
            xOff = Math.max(displayFrame.left, xOff);
            xOff -= windowOffset[0];

            final boolean fitsAbove = spaceAbove >= h;
            final boolean fitsBelow = spaceBelow >= h;

            // Overwritten by every branch that leads to showing.
            int yOff = anchorRect.top - h;
            if (spaceBelow > 0 || spaceAbove > 0) {
                // Tries the preferred side first, then the other side, each only if the full
                // height fits there.
                if (preferAbove ? fitsAbove : fitsBelow) {
                    if (preferAbove) {
                        yOff = anchorRect.top - h;
                    } else {
                        yOff = anchorRect.bottom;
                    }
                } else if (preferAbove ? fitsBelow : fitsAbove) {
                    if (preferAbove) {
                        yOff = anchorRect.bottom;
                    } else {
                        yOff = anchorRect.top - h;
                    }
                } else if (spaceAbove > spaceBelow) {
                    yOff = displayFrame.top;
                    setHeight(spaceAbove);
                } else {
                    yOff = anchorRect.bottom;
                    setHeight(spaceBelow);
                }
                yOff -= windowOffset[1];
                offset.set(xOff, yOff);
            } else {
                // Both spaces are zero or negative, as when the anchor lies outside the frame.
                canShow = false;
            }
        }

        if (canShow && fitsWidth) {
            // Content is attached only when showing; dismissImmediately detaches it again.
            setContentView(contentLayout);

            // pivotX is the fraction of the popup width at which the anchor's center falls, capped
            // at 1. Example: anchor center 880, offset.x 680, width 400 and windowOffset 0 give
            // 200 / 400 = 0.5.
            if (anchorRect.centerX() - windowOffset[0] - offset.x >= getWidth()) {
                pivotX = 1;
            } else {
                pivotX = (anchorRect.centerX() - windowOffset[0] - offset.x) * 1f / getWidth();
            }
            // A popup at or below the anchor's top grows downward from its top edge (0); one above
            // it grows upward from its bottom edge (1).
            if (offset.y >= anchorRect.top - windowOffset[1]) {
                pivotY = 0;
            } else {
                pivotY = 1;
            }

            // scale and alpha animation
            Animation scale = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF,
                    pivotX, Animation.RELATIVE_TO_SELF, pivotY);
            Animation alpha = new AlphaAnimation(0f, 1f);
            scale.setDuration(scaleDuration);
            scale.setInterpolator(scaleInterpolator);
            alpha.setDuration(alphaDuration);
            alpha.setInterpolator(alphaInterpolator);
            // false lets each animation keep its own interpolator instead of sharing one.
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(scale);
            set.addAnimation(alpha);
            contentLayout.startAnimation(set);

            // always show at location
            showAtLocation(anchorView, Gravity.NO_GRAVITY, offset.x, offset.y);
        }
    }

    /**
     * Measures every row through the active adapter and sizes the window from them. The width is
     * the widest row, at least minWidth, plus horizontal background padding; the height is the sum
     * of the row heights plus vertical padding. Needs activeAdapter and displayFrame, which show
     * sets before calling it.
     */
    public final void measureContent() {
        // Measure the size of this popup window from its items and adjust it
        final ListAdapter adapter = activeAdapter;

        // A row may be at most as wide as the frame minus the background's horizontal padding.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                displayFrame.right - displayFrame.left - backgroundPadding.left - backgroundPadding.right,
                View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();

        int maxWidth = 0;
        int height = 0;
        int itemType = 0;
        View itemView = null;
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A row view is reused only among rows of the same view type; when the type changes it
            // is dropped so getView inflates a new one. Because the loop starts with type 0 and no
            // view, the first row is always inflated.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, measureListView);

            // The cast relies on getView having inflated the row with measureListView as its
            // parent.
            final AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) itemView
                    .getLayoutParams();
            if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height,
                        View.MeasureSpec.EXACTLY);
            }
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();
            final int itemHeight = itemView.getMeasuredHeight();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
            height += itemHeight;
        }

        // Example: rows 250 and 320 wide, minWidth 280 and 16 px padding on each side give
        // max(320, 280) + 32 = 352.
        setWidth(Math.max(maxWidth, minWidth) + backgroundPadding.left + backgroundPadding.right);
        setHeight(height + backgroundPadding.top + backgroundPadding.bottom);
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        Rect newRect = new Rect(left, top, right, bottom);
        Rect oldRect = new Rect(oldLeft, oldTop, oldRight, oldBottom);
        // While showing, any change to the root's bounds closes the popup without animation, since
        // its computed position no longer matches.
        if (isShowing()) {
            if (!newRect.equals(oldRect)) {
                dismissImmediately();
            }
        }
    }

    /**
     * Closes at once and resets the state show relies on: it clears animating, unregisters the
     * layout listener and detaches the content. Needs anchorView, which only show sets. It also
     * serves as the last step of the animated dismiss.
     */
    final void dismissImmediately() {
        super.dismiss();
        animating = false;
        anchorView.getRootView().removeOnLayoutChangeListener(this);
        setContentView(null);
    }

    @Override
    public final void dismiss() {
        if (animating) {
            return;
        }

        Animation scale = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF,
                pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        Animation alpha = new AlphaAnimation(1f, 0f);
        scale.setDuration(scaleDuration);
        scale.setInterpolator(scaleInterpolator);
        alpha.setDuration(alphaDuration);
        alpha.setInterpolator(alphaInterpolator);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setAnimationListener(dismissListener);

        contentLayout.startAnimation(set);
    }

    /**
     * A null list is ignored and the previous adapter stays. Otherwise a new PopupItemAdapter is
     * built, which the next show uses if there is no custom adapter.
     */
    public final void setItems(List items) {
        if (items != null) {
            this.items = items;
            defaultAdapter = new PopupItemAdapter(context, items);
        }
    }

    /**
     * Set item click listener on list items.
     */
    public final void setItemClickListener(AdapterView.OnItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * show sets this list's adapter on every call, so an adapter set here is replaced.
     */
    public final ListView getListView() {
        return listView;
    }
}
