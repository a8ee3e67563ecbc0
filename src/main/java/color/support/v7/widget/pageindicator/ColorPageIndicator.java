/*
 * Draws a row of page dots with a rounded marker over the current one. setDotsCount builds one
 * square dot per page in a horizontal LinearLayout and sizes the view to fit them. dispatchDraw
 * paints indicatorRect over the dots. Three things move that rect: a one-shot global-layout
 * listener that places it at once, onPageSelected without animation, and the handler-driven
 * slideAnimator whose listeners interpolate its edges. Those helpers work directly on the
 * package-visible fields.
 */
package color.support.v7.widget.pageindicator;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import color.support.v7.res.Attr;
import color.support.v7.res.Dimen;
import color.support.v7.res.Styleable;

import com.calvofen.support.util.ColorViewUtils;
import com.calvofen.support.util.ThemeColorUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorPageIndicator extends FrameLayout {
    private boolean useAnimation;
    private boolean isInitialized;

    /**
     * Horizontal margin on each side of every dot, in pixels.
     */
    int indicatorPadding;
    /**
     * Side of each square dot; also the marker's height and the view's measured height.
     */
    int indicatorWidth;
    private int indicatorGap;
    private int cornerRadius;

    private int primaryColor;
    private int secondaryColor;

    private Paint fillPaint;
    /**
     * Width of one page slot, indicatorWidth + 2 * indicatorPadding; 6 px dots with 3 px padding
     * give 12.
     */
    int pageStride = 0;

    /**
     * Marker bounds in this view's coordinates, read by dispatchDraw and written by the layout
     * listener, onPageSelected and the animator listeners.
     */
    RectF indicatorRect;
    /**
     * Edges captured by onAnimationStart; each update frame interpolates from these toward
     * targetLeft and targetRight.
     */
    float animStartLeft;
    float animStartRight;
    float targetLeft;
    float targetRight;

    /**
     * When isStretching is false, picks the single edge an update frame moves: the right edge if
     * true, else the left.
     */
    boolean isExpandingRight;
    boolean isStretching;
    boolean pendingLayout;
    boolean animationActive;
    /**
     * Set by the handler before cancelling a running slide, so the end callback skips its width
     * reset and update frames leave the rect alone.
     */
    boolean animationCancelled;

    int currentPage;
    /**
     * count * pageStride from setDotsCount; zero until then, so the view measures zero wide.
     */
    int totalWidth;

    ValueAnimator slideAnimator;
    private boolean isAttached;
    private boolean isDirty;

    private List pageList;

    private Handler animHandler;
    private LinearLayout container;

    public ColorPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(21)
    public ColorPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animStartLeft = animStartRight = 0.0F;
        targetLeft = targetRight = 0.0F;

        isExpandingRight = false;
        pendingLayout = false;
        animationActive = false;
        animationCancelled = false;
        isStretching = false;
        isAttached = false;
        isDirty = false;
        ColorViewUtils.setForceDarkAllowed(this, false);
        indicatorRect = new RectF();
        pageList = new ArrayList();
        indicatorWidth = context.getResources().getDimensionPixelSize(Dimen.colorPageIndicatorWidth);
        indicatorPadding = context.getResources().getDimensionPixelSize(Dimen.colorPageIndicatorPadding);
        indicatorGap = context.getResources().getDimensionPixelSize(Dimen.colorPageIndicatorGap);
        cornerRadius = indicatorWidth / 2;

        secondaryColor = -1;
        primaryColor = ThemeColorUtil.resolveThemeColor(context, Attr.themeColor);
        useAnimation = true;
        isInitialized = true;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.ColorPageIndicator);
            primaryColor = ta.getColor(Styleable.ColorPageIndicator_primaryColor, primaryColor);
            // In night mode the secondaryColor attribute is ignored and the dots keep the default
            // colour.
            if (!ColorViewUtils.isNightMode(context))
                secondaryColor = ta.getColor(Styleable.ColorPageIndicator_secondaryColor, secondaryColor);
            indicatorWidth = (int) ta.getDimension(Styleable.ColorPageIndicator_indicatorWidth, indicatorWidth);
            indicatorPadding = (int) ta.getDimension(Styleable.ColorPageIndicator_indicatorPadding, indicatorPadding);
            // The radius default is half of the width just read from the attributes, so it follows
            // an overridden width.
            cornerRadius = (int) ta.getDimension(Styleable.ColorPageIndicator_cornerRadius, indicatorWidth / 2);
            useAnimation = ta.getBoolean(Styleable.ColorPageIndicator_useAnimation, useAnimation);
            indicatorGap = (int) ta.getDimension(Styleable.ColorPageIndicator_indicatorGap, indicatorGap);
            ta.recycle();
        }

        // Setup rect bounds
        indicatorRect.top = 0.0F;
        // Marker height equals the dot size, matching the dots at the top of the container; left
        // and right come later from layout or page selection.
        indicatorRect.bottom = indicatorWidth;

        // Setup slide animator with curves
        slideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        slideAnimator.setDuration(240L);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            slideAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        // Update frames move the rect edges; the start and end callbacks capture the starting
        // edges and restore the exact width.
        slideAnimator.addUpdateListener(new IndicatorUpdateListener(this));
        slideAnimator.addListener(new IndicatorAnimatorListener(this));

        // Paint for indicator
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(primaryColor);

        pageStride = indicatorWidth + indicatorPadding * 2;
        animHandler = new IndicatorHandler(this);
        container = new LinearLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
        // Places the marker on currentPage, 0 at first, once layout has run and the layout
        // direction is known.
        getViewTreeObserver().addOnGlobalLayoutListener(new IndicatorLayoutListener(this));
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the marker covers the dot of the current page.
        canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, fillPaint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored: the size is always totalWidth by indicatorWidth.
        super.onMeasure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(indicatorWidth, MeasureSpec.EXACTLY));
    }

    /**
     * Shows one dot per page, each in a slot of pageStride, and places the marker on the current
     * page at the next layout.
     */
    public void setDotsCount(int count) {
        container.removeAllViews();
        pageList.clear();
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setCornerRadius(cornerRadius);
            dot.setColor(secondaryColor);
            View dotView = new View(getContext());
            dotView.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorWidth);
            params.setMargins(indicatorPadding, 0, indicatorPadding, 0);
            container.addView(dotView, params);
            pageList.add(dotView);
        }
        // For example, 5 pages with a 12 px stride give 60 px.
        totalWidth = count * pageStride;
        // A fresh listener is needed because the earlier one removes itself after its first
        // layout; it snaps the marker to currentPage without animation.
        getViewTreeObserver().addOnGlobalLayoutListener(new IndicatorLayoutListener(this));
        requestLayout();
    }

    /**
     * Moves the marker to the selected page: it slides there (message 17 starts the slide) unless
     * animation is off.
     */
    public void onPageSelected(int position) {
        currentPage = position;
        // Right edge of the dot in left-to-right order: with width 6 and padding 3 (stride 12),
        // position 2 gives 3 + 6 + 24 = 33, so the marker spans 27..33.
        int slotRight = indicatorPadding + indicatorWidth + position * pageStride;
        // Mirrored for right-to-left: with 5 pages (totalWidth 60) the same position gives 60 - 33
        // + 6 = 33, the dot third from the right, again spanning 27..33.
        targetRight = isLayoutRtl() ? totalWidth - slotRight + indicatorWidth : slotRight;
        targetLeft = targetRight - indicatorWidth;
        if (useAnimation) {
            // Both edges move, so the marker keeps its width as it slides.
            isStretching = true;
            animationActive = true;
            // The slide starts through the handler, which cancels any slide in progress, so the
            // new one begins from the marker's current edges.
            animHandler.sendEmptyMessage(17);
        } else {
            indicatorRect.left = targetLeft;
            indicatorRect.right = targetRight;
            invalidate();
        }
    }

    public boolean isLayoutRtl() {
        // getLayoutDirection exists only from API 17, so older releases are treated as
        // left-to-right.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        return false;
    }
}
