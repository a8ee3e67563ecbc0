/*
 * Arranges a ColorTabLayout's tab views in one horizontal row, fitting their text size and margins
 * to the offered width, and tracks the selection indicator's edges. Pager scrolling enters through
 * setIndicatorPositionFromTabPosition, which stores selectedPosition and indicatorOffset and
 * recomputes the edges at once. Tab selection enters through animateIndicatorToPosition, whose
 * animator listeners feed setIndicatorBounds each frame and commit selectedPosition when done.
 * Every edge change passes through setIndicatorBounds, which scales the width and posts a redraw
 * of the owning layout. Fields on that layout, such as hasLaidOut and currentTextSize, carry
 * measuring decisions between passes, and onDraw paints the tab badges.
 */
package color.support.design.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

final class SlidingTabStrip extends LinearLayout {
    int indicatorHeight;
    /**
     * Fraction of the way from selectedPosition toward the next tab, as a pager scroll reports it;
     * zero means the indicator rests on selectedPosition, and every finished or cancelled
     * indicator animation resets it to zero.
     */
    float indicatorOffset;
    private ValueAnimator indicatorAnimator;
    final Paint indicatorPaint;
    /**
     * Current indicator edges in strip coordinates after width scaling; -1 until bounds are first
     * set, and also the result when the selected tab has no usable width.
     */
    int indicatorLeft = -1;
    int indicatorRight = -1;
    /**
     * Fixed duration for the text-style indicator animation; -1 means
     * ColorTabLayout.getAnimatorDuration decides instead.
     */
    private int animationDuration = -1;
    final Paint backgroundPaint;
    /**
     * Scale applied to the indicator's width around its centre in setIndicatorBounds; copied from
     * the layout's indicatorWidthRatio when measuring and forced to 1 when tabs overflow.
     */
    float indicatorWidthFactor;
    /**
     * Index of the tab the indicator rests on; with -1, getChildAt returns null, so
     * updateIndicatorPosition yields edges of -1.
     */
    int selectedPosition = -1;
    /**
     * Last layout direction that forced a relayout on API levels below 23.
     */
    private int rtlDirection = -1;
    int unusedLeft;
    int unusedRight;
    int unusedWidth;
    final ColorTabLayout tabLayout;
    /**
     * Set while measuring in tabMode 1 when some tab is wider than tabMaxWidth or the tabs
     * together exceed the available width.
     */
    boolean isOverflowing;

    SlidingTabStrip(ColorTabLayout colorTabLayout, Context context) {
        super(context);
        this.tabLayout = colorTabLayout;
        // A ViewGroup skips onDraw unless this is cleared, and the badges painted there would then
        // never appear.
        setWillNotDraw(false);
        this.indicatorPaint = new Paint();
        this.backgroundPaint = new Paint();
        // Centres the tabs on both axes.
        setGravity(Gravity.CENTER);
    }

    final void setIndicatorColor(int color) {
        this.indicatorPaint.setColor(color);
        ViewCompat.postInvalidateOnAnimation(this.tabLayout);
    }

    final void setSelectedIndicatorHeight(int height) {
        // An unchanged height posts no redraw.
        if (this.indicatorHeight != height) {
            this.indicatorHeight = height;
            ViewCompat.postInvalidateOnAnimation(this.tabLayout);
        }
    }

    /**
     * Direct placement for continuous updates: a running animation is cancelled first so its
     * frames cannot overwrite the position set here. Cancelling also runs SelectionEndListener,
     * whose values the next two lines replace.
     */
    final void setIndicatorPositionFromTabPosition(int position, float positionOffset) {
        if (this.indicatorAnimator != null && this.indicatorAnimator.isRunning()) {
            this.indicatorAnimator.cancel();
        }
        this.selectedPosition = position;
        this.indicatorOffset = positionOffset;
        updateIndicatorPosition();
    }

    @Override
    public final void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        // applyChildMargins swaps margins by direction, so a direction change must remeasure; on
        // API 23 and above no relayout is requested here.
        if (Build.VERSION.SDK_INT < 23 && this.rtlDirection != layoutDirection) {
            requestLayout();
            this.rtlDirection = layoutDirection;
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        // With no tabs the strip measures as a plain LinearLayout.
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // tabMode 1 adapts text size and margins to the offered width; any other mode uses fixed
        // half-spacing margins.
        if (this.tabLayout.tabMode == 1) {
            // Once the strip has been laid out, the fitting chosen earlier is reused: each tab
            // gets the stored currentTextSize, is measured with its existing margins, and the
            // strip takes exactly the sum of widths and margins.
            if (this.tabLayout.hasLaidOut) {
                for (int i = 0; i < childCount; i++) {
                    ColorTabView colorTabView = (ColorTabView) getChildAt(i);
                    if (colorTabView.customTextView != null) {
                        colorTabView.customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.tabLayout.currentTextSize);
                    }
                    measureChildWithMargins(colorTabView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                }
                int measuredWidth = 0;
                for (int i = 0; i < childCount; i++) {
                    View childAt = getChildAt(i);
                    LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                    measuredWidth += layoutParams.leftMargin + childAt.getMeasuredWidth() + layoutParams.rightMargin;
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                return;
            }
            // First pass: every tab is reset to zero margins and wrap-content width, given the
            // default text size and measured under this AT_MOST spec.
            int makeMeasureSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
            this.isOverflowing = false;
            // Starts from the configured width ratio; an overflow below may replace it with 1.
            this.indicatorWidthFactor = this.tabLayout.indicatorWidthRatio;
            int totalWidth = 0;
            for (int i = 0; i < childCount; i++) {
                ColorTabView colorTabView = (ColorTabView) getChildAt(i);
                applyChildMargins(colorTabView, 0, 0, LayoutParams.WRAP_CONTENT);
                if (colorTabView.customTextView != null) {
                    colorTabView.customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.tabLayout.defaultTextSize);
                }
                colorTabView.measure(makeMeasureSpec, heightMeasureSpec);
                int childWidth = colorTabView.getMeasuredWidth();
                // The first tab wider than tabMaxWidth ends the loop at once, leaving totalWidth
                // partial; the overflow block below remeasures every tab and recomputes it.
                if (childWidth > this.tabLayout.tabMaxWidth) {
                    this.isOverflowing = true;
                    break;
                }
                totalWidth += childWidth;
            }
            int lastIndex = childCount - 1;
            // Width left for tab content after tabSpacing between each neighbouring pair and
            // tabEdgeMargin at both ends. Example: size 1080, 4 tabs, tabSpacing 40 and
            // tabEdgeMargin 24 give 1080 - 120 - 48 = 912.
            int availableWidth = size - this.tabLayout.tabSpacing * lastIndex - this.tabLayout.tabEdgeMargin * 2;
            if (!this.isOverflowing && totalWidth > availableWidth) {
                this.isOverflowing = true;
            }
            // The labelled block lets the tight-fit case break out and skip the even spreading
            // that follows.
            distributeMargins:
            {
                // The compact size is also stored in currentTextSize so that later passes, which
                // take the laid-out branch above, keep it.
                if (this.isOverflowing) {
                    // Switch to the compact text size and measure again
                    this.tabLayout.currentTextSize = this.tabLayout.compactTextSize;
                    for (int i = 0; i < childCount; i++) {
                        ColorTabView colorTabView = (ColorTabView) getChildAt(i);
                        if (colorTabView.customTextView != null) {
                            ((LinearLayout.LayoutParams) colorTabView.customTextView.getLayoutParams()).height = this.tabLayout.compactTextHeight;
                            colorTabView.customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.tabLayout.compactTextSize);
                            // The width ratio is dropped only when at least one tab has a custom
                            // text view.
                            this.indicatorWidthFactor = 1.0f;
                        }
                    }
                    // Second pass caps each tab at tabMaxWidth and rebuilds totalWidth from the
                    // compact measurements.
                    int maxWidthSpec = MeasureSpec.makeMeasureSpec(this.tabLayout.tabMaxWidth, MeasureSpec.AT_MOST);
                    totalWidth = 0;
                    for (int i = 0; i < childCount; i++) {
                        View childAt = getChildAt(i);
                        childAt.measure(maxWidthSpec, heightMeasureSpec);
                        totalWidth += childAt.getMeasuredWidth();
                    }
                    // Neighbours get half the spacing on each facing side and the outer ends none,
                    // so adjacent tabs sit tabSpacing apart and the strip may end up wider than
                    // size. Example: tabSpacing 40 with 3 tabs gives margins 0/20, 20/20, 20/0.
                    if (totalWidth > availableWidth) {
                        // Still too wide: only half the tab spacing between neighbours
                        int halfSpacing = this.tabLayout.tabSpacing / 2;
                        for (int i = 0; i < childCount; i++) {
                            View childAt = getChildAt(i);
                            int startMargin;
                            int endMargin;
                            if (i == 0) {
                                startMargin = 0;
                                endMargin = halfSpacing;
                            } else if (i == lastIndex) {
                                startMargin = halfSpacing;
                                endMargin = 0;
                            } else {
                                startMargin = halfSpacing;
                                endMargin = halfSpacing;
                            }
                            applyChildMargins(childAt, startMargin, endMargin, childAt.getMeasuredWidth());
                        }
                        break distributeMargins;
                    }
                }
                // Spread the remaining width evenly between the tabs
                int tabCount = getChildCount();
                // Reached when nothing overflowed, or when the compact tabs fit.
                int freeWidth = size - totalWidth;
                // Each of the tabCount + 1 gaps, both ends included, gets an equal share. Example:
                // size 1080, totalWidth 600 and 4 tabs give freeWidth 480 and gap 96.
                int gap = freeWidth / (tabCount + 1);
                // With room to spare, the outer margins are gap less tabEdgeMargin and each inner
                // boundary gets halfGap on both sides, so neighbours sit exactly gap apart.
                // Continuing the example with tabEdgeMargin 24: first start margin 72, inner
                // halves 48.
                if (gap >= this.tabLayout.tabEdgeMargin) {
                    int halfGap = gap / 2;
                    for (int i = 0; i < tabCount; i++) {
                        View childAt = getChildAt(i);
                        int startMargin;
                        int endMargin;
                        if (i == 0) {
                            startMargin = gap - this.tabLayout.tabEdgeMargin;
                            endMargin = halfGap;
                        } else if (i == tabCount - 1) {
                            endMargin = gap - this.tabLayout.tabEdgeMargin;
                            startMargin = halfGap;
                        } else {
                            startMargin = halfGap;
                            endMargin = halfGap;
                        }
                        applyChildMargins(childAt, startMargin, endMargin, childAt.getMeasuredWidth());
                    }
                } else {
                    // Too little room for full gaps: tabEdgeMargin is taken from both ends and the
                    // rest is split across the lastTab inner gaps, half to each side. Example:
                    // size 1080, totalWidth 1000, 4 tabs and tabEdgeMargin 24 give (80 - 48) / 3 /
                    // 2 = 5, so neighbours sit 10 apart.
                    int lastTab = tabCount - 1;
                    int halfMargin = (freeWidth - this.tabLayout.tabEdgeMargin * 2) / lastTab / 2;
                    for (int i = 0; i < tabCount; i++) {
                        View childAt = getChildAt(i);
                        int startMargin;
                        int endMargin;
                        if (i == 0) {
                            endMargin = halfMargin;
                            startMargin = 0;
                        } else if (i == lastTab) {
                            startMargin = halfMargin;
                            endMargin = 0;
                        } else {
                            startMargin = halfMargin;
                            endMargin = halfMargin;
                        }
                        applyChildMargins(childAt, startMargin, endMargin, childAt.getMeasuredWidth());
                    }
                }
            }
        } else {
            // Each tab is measured with no margins under a tabMaxWidth cap, then given half of
            // tabSpacing on each inner side and none at the outer ends.
            int makeMeasureSpec = MeasureSpec.makeMeasureSpec(this.tabLayout.tabMaxWidth, MeasureSpec.AT_MOST);
            int halfSpacing = this.tabLayout.tabSpacing / 2;
            for (int i = 0; i < childCount; i++) {
                View childAt2 = getChildAt(i);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) childAt2.getLayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams2.setMarginStart(0);
                    layoutParams2.setMarginEnd(0);
                } else {
                    layoutParams2.leftMargin = 0;
                    layoutParams2.rightMargin = 0;
                }
                childAt2.measure(makeMeasureSpec, heightMeasureSpec);
                int startMargin;
                int endMargin;
                if (i == 0) {
                    endMargin = halfSpacing;
                    startMargin = 0;
                } else if (i == childCount - 1) {
                    startMargin = halfSpacing;
                    endMargin = 0;
                } else {
                    startMargin = halfSpacing;
                    endMargin = halfSpacing;
                }
                applyChildMargins(childAt2, startMargin, endMargin, childAt2.getMeasuredWidth());
            }
        }
        // The strip takes exactly the sum of tab widths and margins, which can exceed the width it
        // was offered.
        int measuredWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            LayoutParams layoutParams3 = (LayoutParams) childAt.getLayoutParams();
            measuredWidth += layoutParams3.leftMargin + childAt.getMeasuredWidth() + layoutParams3.rightMargin;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * Maps start and end margins to left and right by layout direction and pins the child's width,
     * so the LinearLayout measure in super.onMeasure keeps the size chosen here. Example: in RTL,
     * start 72 and end 48 become rightMargin 72 and leftMargin 48.
     */
    private void applyChildMargins(View view, int startMargin, int endMargin, int width) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        if (isLayoutRtl()) {
            layoutParams.leftMargin = endMargin;
            layoutParams.rightMargin = startMargin;
            return;
        }
        layoutParams.leftMargin = startMargin;
        layoutParams.rightMargin = endMargin;
    }

    public boolean isLayoutRtl() {
        return ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Makes later onMeasure calls reuse the fitted text size and margins.
        this.tabLayout.hasLaidOut = true;
        // Tab positions may have moved, so the edges are recomputed. A running animation is
        // instead cancelled, which sets selectedPosition to its target through
        // SelectionEndListener, and restarted toward that tab for the remaining time. Example:
        // duration 300 at fraction 0.4 restarts with 180.
        if (this.indicatorAnimator == null || !this.indicatorAnimator.isRunning()) {
            updateIndicatorPosition();
        } else {
            this.indicatorAnimator.cancel();
            long duration = this.indicatorAnimator.getDuration();
            animateIndicatorToPosition(this.selectedPosition, Math.round(duration * (1.0f - this.indicatorAnimator.getAnimatedFraction())));
        }
        // Re-aligns the layout's scroll with the selected tab after every layout.
        this.tabLayout.setScrollPosition(this.selectedPosition, 0.0f, true, true);
    }

    /**
     * Derives the indicator edges from selectedPosition and indicatorOffset without animating. For
     * a tab with a custom text view the indicator spans the text plus indicatorPadding on each
     * side; text positions are relative to the tab, hence the added tab left.
     */
    final void updateIndicatorPosition() {
        View childAt = getChildAt(this.selectedPosition);
        ColorTabView colorTabView = (ColorTabView) getChildAt(this.selectedPosition);
        int left = -1;
        int right;
        if (colorTabView != null && colorTabView.customTextView != null) {
            TextView textView = colorTabView.customTextView;
            // Text not yet laid out: both edges stay -1.
            if (textView.getWidth() > 0) {
                int textLeft = colorTabView.getLeft() + textView.getLeft() - this.tabLayout.indicatorPadding;
                int textRight = colorTabView.getLeft() + textView.getRight() + this.tabLayout.indicatorPadding;
                // Between two tabs the width dips to half the narrower width at a midpoint, then
                // grows into the next tab. Example: current 100..200 and next 300..360 give
                // minHalfWidth 30 and middleLeft (150 + 330 - 30) / 2 = 225; offset 0.25 yields
                // 162..227, 0.5 yields 225..255, 0.75 yields 262..307.
                if (this.indicatorOffset > 0.0f && this.selectedPosition < getChildCount() - 1) {
                    ColorTabView nextTabView = (ColorTabView) getChildAt(this.selectedPosition + 1);
                    TextView nextTextView = nextTabView.customTextView;
                    int nextLeft;
                    int nextRight;
                    // A next tab without custom text contributes its full edges.
                    if (nextTextView != null) {
                        nextLeft = nextTabView.getLeft() + nextTextView.getLeft() - this.tabLayout.indicatorPadding;
                        nextRight = nextTabView.getLeft() + nextTextView.getRight() + this.tabLayout.indicatorPadding;
                    } else {
                        nextLeft = nextTabView.getLeft();
                        nextRight = nextTabView.getRight();
                    }
                    int currentWidth = textRight - textLeft;
                    int nextWidth = nextRight - nextLeft;
                    int minHalfWidth = Math.min(currentWidth, nextWidth) / 2;
                    int middleLeft = ((textRight + textLeft) / 2 + (nextRight + nextLeft) / 2 - minHalfWidth) / 2;
                    // First half shrinks towards the middle, second half grows towards the next tab
                    if (this.indicatorOffset <= 0.5) {
                        int width = (int) (minHalfWidth + (currentWidth - minHalfWidth) * (1.0f - this.indicatorOffset * 2.0f));
                        textLeft = (int) (textLeft + (middleLeft - textLeft) * this.indicatorOffset * 2.0f);
                        textRight = textLeft + width;
                    } else {
                        int width = (int) (minHalfWidth + (nextWidth - minHalfWidth) * ((this.indicatorOffset - 0.5) * 2.0));
                        textLeft = (int) (middleLeft + (nextLeft - middleLeft) * ((this.indicatorOffset - 0.5) * 2.0));
                        textRight = textLeft + width;
                    }
                }
                left = adjustLeftForRtl(textLeft);
                right = adjustRightForRtl(textRight);
            } else {
                right = -1;
            }
        } else if (childAt != null && childAt.getWidth() > 0) {
            left = childAt.getLeft();
            right = childAt.getRight();
            if (this.indicatorOffset > 0.0f && this.selectedPosition < getChildCount() - 1) {
                View nextTab = getChildAt(this.selectedPosition + 1);
                left = (int) ((this.indicatorOffset * nextTab.getLeft()) + ((1.0f - this.indicatorOffset) * left));
                right = (int) ((this.indicatorOffset * nextTab.getRight()) + ((1.0f - this.indicatorOffset) * right));
            }
        } else {
            right = -1;
        }
        setIndicatorBounds(left, right);
    }

    /**
     * In RTL, when the layout's content width (its width minus padding) exceeds the strip,
     * positions shift right by the difference. Example: content 1040 and strip 900 add 140; in
     * LTR, or when the strip fills the content, the value is returned unchanged.
     */
    private int adjustLeftForRtl(int left) {
        int contentWidth = (this.tabLayout.getWidth() - this.tabLayout.getPaddingLeft()) - this.tabLayout.getPaddingRight();
        int stripWidth = getWidth();
        if (!isLayoutRtl() || contentWidth <= stripWidth) {
            return left;
        }
        return left + (contentWidth - stripWidth);
    }

    /**
     * Same shift as adjustLeftForRtl, applied to a right edge.
     */
    private int adjustRightForRtl(int right) {
        int contentWidth = (this.tabLayout.getWidth() - this.tabLayout.getPaddingLeft()) - this.tabLayout.getPaddingRight();
        int stripWidth = getWidth();
        if (!isLayoutRtl() || contentWidth <= stripWidth) {
            return right;
        }
        return right + (contentWidth - stripWidth);
    }

    /**
     * Scales the span around its centre by indicatorWidthFactor and redraws only on change.
     * Example: 100..200 with factor 0.5 gives centre 150 and half width 25, so 125..175; -1..-1
     * stays -1..-1.
     */
    final void setIndicatorBounds(int left, int right) {
        int center = (left + right) / 2;
        int halfWidth = (int) ((right - left) * this.indicatorWidthFactor) / 2;
        int newLeft = center - halfWidth;
        int newRight = center + halfWidth;
        if (newLeft != this.indicatorLeft || newRight != this.indicatorRight) {
            this.indicatorLeft = newLeft;
            this.indicatorRight = newRight;
            ViewCompat.postInvalidateOnAnimation(this.tabLayout);
        }
    }

    /**
     * Animates the indicator to the tab at position in one of two styles, chosen by whether that
     * tab has a custom text view; a missing tab falls back to direct placement.
     */
    final void animateIndicatorToPosition(int position, int duration) {
        // The cancelled animation's end listener sets selectedPosition to its old target, which
        // the duration and start choices below then read.
        if (this.indicatorAnimator != null && this.indicatorAnimator.isRunning()) {
            this.indicatorAnimator.cancel();
        }
        boolean isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
        View childAt = getChildAt(position);
        if (childAt == null) {
            updateIndicatorPosition();
            return;
        }
        ColorTabView colorTabView = (ColorTabView) childAt;
        // The tab the layout reports as selected; its text colour fades opposite to the target's.
        ColorTabView selectedTabView = (ColorTabView) getChildAt(this.tabLayout.getSelectedTabPosition());
        if (colorTabView.customTextView != null) {
            TextView textView = colorTabView.customTextView;
            int startLeft = this.indicatorLeft;
            int startRight = this.indicatorRight;
            // Target edges span the text plus indicatorPadding with the RTL shift, while the start
            // is wherever the indicator is now.
            int targetLeft = adjustLeftForRtl((colorTabView.getLeft() + textView.getLeft()) - this.tabLayout.indicatorPadding);
            int targetRight = adjustRightForRtl((colorTabView.getLeft() + textView.getRight()) + this.tabLayout.indicatorPadding);
            // Halfway through, the indicator narrows to 30% of the smaller width at middleLeft.
            // Example: start 100..200 and target 300..360 give minWidth 18 and middleLeft (150 +
            // 330 - 18) / 2 = 231.
            int minWidth = (int) (Math.min(startRight - startLeft, targetRight - targetLeft) * 0.3);
            int middleLeft = ((startRight + startLeft) / 2 + (targetLeft + targetRight) / 2 - minWidth) / 2;
            // This style does not use the duration argument: it takes getAnimatorDuration for the
            // distance from selectedPosition, or animationDuration when that is set.
            int animatorDuration = ColorTabLayout.getAnimatorDuration(position, this.selectedPosition);
            if (this.animationDuration != -1) {
                animatorDuration = this.animationDuration;
            }
            ValueAnimator valueAnimator = new ValueAnimator();
            this.indicatorAnimator = valueAnimator;
            valueAnimator.setDuration(animatorDuration);
            // Symmetric cubic easing curve.
            valueAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
            // The int values only drive timing; the listener reads getAnimatedFraction.
            valueAnimator.setIntValues(0, 1);
            valueAnimator.addUpdateListener(new TabTextColorAnimator(this, textView, selectedTabView, minWidth, startRight, startLeft, middleLeft, targetRight, targetLeft));
            valueAnimator.addListener(new SelectionEndListener(this, position));
            valueAnimator.start();
            return;
        }
        int left = childAt.getLeft();
        int right = childAt.getRight();
        int startLeft;
        int startRight;
        if (Math.abs(position - this.selectedPosition) <= 1) {
            startLeft = this.indicatorLeft;
            startRight = this.indicatorRight;
        } else {
            // Jumping over tabs: start just beside the target tab
            int offset = this.tabLayout.dpToPx(24);
            if (position < this.selectedPosition) {
                if (!isRtl) {
                    startLeft = offset + right;
                } else {
                    startLeft = left - offset;
                }
            } else if (isRtl) {
                startLeft = offset + right;
            } else {
                startLeft = left - offset;
            }
            startRight = startLeft;
        }
        // Nothing is started when the indicator already covers the target.
        if (startLeft != left || startRight != right) {
            ValueAnimator valueAnimator2 = new ValueAnimator();
            this.indicatorAnimator = valueAnimator2;
            valueAnimator2.setInterpolator(AnimationUtils.DEFAULT_INTERPOLATOR);
            valueAnimator2.setDuration(duration);
            valueAnimator2.setFloatValues(0.0f, 1.0f);
            // Left pair first, then right pair, matching that listener's constructor order.
            valueAnimator2.addUpdateListener(new IndicatorBoundsListener(this, startLeft, left, startRight, right));
            valueAnimator2.addListener(new SelectionEndListener(this, position));
            valueAnimator2.start();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Badges are painted for each tab whose flags are non-zero, straddling the tab's top edge.
        // Flag 1 is centred on the tab's end edge; other flags reach badgeOffset inside it.
        // Example: an LTR tab at x 200 with width 150 and a flag-1 badge 20 wide spans 340..360.
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            Tab tab = this.tabLayout.getTabAt(i);
            if (tab != null && tab.getFlags() != 0) {
                int badgeWidth = this.tabLayout.badgeDrawer.measureBadgeWidth(tab.getFlags(), tab.getCustomLayoutRes());
                int badgeHeight = this.tabLayout.badgeDrawer.measureBadgeHeight(tab.getFlags());
                int horizontalOffset;
                if (tab.getFlags() == 1) {
                    horizontalOffset = badgeWidth / 2;
                } else {
                    horizontalOffset = this.tabLayout.badgeOffset;
                }
                int halfHeight = badgeHeight / 2;
                float right;
                float left;
                if (isLayoutRtl()) {
                    right = tab.tabView.getX() + horizontalOffset;
                    left = right - badgeWidth;
                } else {
                    left = tab.tabView.getX() + tab.tabView.getWidth() - horizontalOffset;
                    right = left + badgeWidth;
                }
                float top = tab.tabView.getY() - halfHeight;
                // The layout's shared badgeRect is refilled for every badge before drawBadge.
                this.tabLayout.badgeRect.left = left;
                this.tabLayout.badgeRect.top = top;
                this.tabLayout.badgeRect.right = right;
                this.tabLayout.badgeRect.bottom = badgeHeight + top;
                this.tabLayout.badgeDrawer.drawBadge(canvas, tab.getFlags(), tab.getCustomLayoutRes(), this.tabLayout.badgeRect);
            }
        }
    }
}
