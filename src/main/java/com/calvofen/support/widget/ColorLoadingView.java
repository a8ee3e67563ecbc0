/*
 * Draws a fixed-size loading spinner: a stroked circular track with a round-capped arc on top that
 * moves forward 6 degrees on each draw pass. A repeating ValueAnimator is created and started when
 * the view is attached or becomes visible. It is cancelled when the view is hidden, and discarded
 * on detach. Its update listener is handed this view. Arc geometry comes from the view's actual
 * size in onSizeChanged, or lazily in onLayout or onDraw. Accessibility goes through a
 * VirtualViewAccessHelper fed by an AnimationStateCallback.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;

import color.support.v7.R;

import com.calvofen.support.accessibility.VirtualViewAccessHelper;
import com.calvofen.support.accessibility.VirtualViewProvider;
import com.calvofen.support.util.ColorViewUtils;
import com.calvofen.support.util.ThemeColorUtil;

/**
 * Loading view that draws a rotating arc over a circular track.
 * <p>
 * Size, style and colors are read from the view's styled attributes.
 */
public class ColorLoadingView extends View {
    private static final String TAG = "ColorLoadingView";
    private VirtualViewAccessHelper touchHelper;

    private float[] points = new float[6];
    private float halfWidth;
    private float halfHeight;
    /**
     * Installed as the provider of touchHelper in the constructor, right after the helper is
     * created.
     */
    private VirtualViewProvider helperCallback = new AnimationStateCallback(this);
    int width = 0;
    int height = 0;
    /**
     * Style 1 selects the large stroke, and style 2 selects the small stroke with different arc
     * ratios. Any other value keeps the default stroke width and the initial ratios.
     */
    private int style = 1;
    // Set default Strokewidth,This will modify during init
    private int strokeWidth = 0;
    private int halfStrokeWidth = 0;
    private float sweepDegrees = 60f;
    String contentDescription = null;
    private int defaultStrokeWidth;
    private int largeStrokeWidth;
    private int smallStrokeWidth;
    private ValueAnimator animator;
    private int arcColor;
    private int trackColor;
    private float minArcRatio = 0.1f;
    private float maxArcRatio = 0.4f;
    /**
     * These two flags keep attach and visibility callbacks from building or starting the animator
     * twice. Detach resets both, and hiding resets only animationStarted.
     */
    private boolean animatorCreated = false;
    private boolean animationStarted = false;
    private Paint arcPaint;
    private Paint trackPaint;
    private float radius;
    private int centerX;
    private int centerY;
    private int strokeInset;
    /**
     * Kept in the range [0, 360) by the modulo in onDraw.
     */
    private float rotationAngle;
    private RectF arcBounds;

    public ColorLoadingView(Context context) {
        this(context, null);
    }

    public ColorLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.colorAccessoryProgressLoadingStyle);
    }

    public ColorLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        ColorViewUtils.setForceDarkAllowed(this, false);
        // If no attributes are given, the size falls back to color_loading_default_size, and the
        // colors fall back to the two resolved theme attributes below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorLoadingView, defStyleAttr, 0);
        int size = getResources().getDimensionPixelSize(R.dimen.color_loading_default_size);
        width = a.getDimensionPixelSize(R.styleable.ColorLoadingView_colorLoadingWidth, size);
        height = a.getDimensionPixelSize(R.styleable.ColorLoadingView_colorLoadingHeight, size);
        style = a.getInteger(R.styleable.ColorLoadingView_colorLoadingStyle, 1);
        int arcColorDark;
        int trackColorDark;
        arcColorDark = ThemeColorUtil.resolveThemeColor(context, R.attr.colorAccordionIconTint);
        trackColorDark = ThemeColorUtil.resolveThemeColor(context, R.attr.colorBorderElementTransparent);
        arcColor = a.getColor(R.styleable.ColorLoadingView_colorLoadingColor, arcColorDark);
        trackColor = a.getColor(R.styleable.ColorLoadingView_colorLoadingTrackColor, trackColorDark);
        a.recycle();
        // Stroke widths for each loading style
        defaultStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.color_loading_stroke_width);
        largeStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.color_loading_large_stroke_width);
        smallStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.color_loading_small_stroke_width);
        strokeWidth = defaultStrokeWidth;
        if (1 == style) {
            strokeWidth = largeStrokeWidth;
            minArcRatio = 0.1f;
            maxArcRatio = 0.4f;
        } else if (2 == style) {
            strokeWidth = smallStrokeWidth;
            minArcRatio = 0.215f;
            maxArcRatio = 1f;
        }
        // Right shifts halve with rounding down, so a 5px stroke gives 2 and a 49px width gives
        // 24.
        halfStrokeWidth = strokeWidth >> 1;
        halfWidth = width >> 1;
        halfHeight = height >> 1;
        // Accessibility helper
        touchHelper = new VirtualViewAccessHelper(this);
        touchHelper.setProvider(helperCallback);
        ViewCompat.setAccessibilityDelegate(this, touchHelper);
        ViewCompat.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        contentDescription = context.getString(R.string.color_loading_description);
        //Paints for colors
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(arcColor);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
    }

    private void createAnimator() {
        // Runs 0 to 1 linearly over 480 ms and restarts without end. Only the update handler sees
        // these values.
        animator = ValueAnimator.ofFloat(0F, 1F);
        animator.setDuration(480L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new AnimatorUpdateHandler(this));
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }

    // Create and start the animation when attached
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!animatorCreated) {
            createAnimator();
            animatorCreated = true;
        }
        if (!animationStarted) {
            startAnimation();
            animationStarted = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator is released entirely, so a later attach builds a fresh one through
        // createAnimator.
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator = null;
        }
        animatorCreated = false;
        animationStarted = false;
    }

    private void startAnimation() {
        if (animator != null) {
            // Cancelling first makes a call while already running restart from the beginning
            // instead of doing nothing.
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes reported for an ancestor that is not a ColorLoadingView are ignored
        // here.
        if (!(changedView instanceof ColorLoadingView)) {
            return;
        }
        if (visibility == VISIBLE) {
            if (!animatorCreated) {
                createAnimator();
                animatorCreated = true;
            }
            if (!animationStarted) {
                startAnimation();
                animationStarted = true;
            }
        } else {
            // Hiding only cancels the animator and leaves animatorCreated true, so becoming
            // visible again restarts the same instance.
            if (animator != null) {
                animator.cancel();
            }
            animationStarted = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view always asks for the width and height taken
        // from its attributes.
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The angle advances per draw call rather than by elapsed time, so 60 draws make one full
        // turn.
        rotationAngle += 6f;
        rotationAngle = rotationAngle % 360;
        // Track
        canvas.drawCircle(centerX, centerY, radius, trackPaint);
        canvas.save();
        // drawArc measures angles from the 3 o'clock position, so rotating by -90 degrees puts
        // angle 0 at 12 o'clock.
        canvas.rotate(-90, centerX, centerY);
        // This covers a draw that happens before onLayout or onSizeChanged has computed the
        // bounds.
        if (arcBounds == null) {
            updateBounds();
        }
        float arcStartAngle = rotationAngle - 30f; // Slightly offset arc
        /*
         * The sweep grows from 60 to 120 degrees and back to 60 over one full rotation.
         */
        float sweepAngle = (2f - Math.abs((180 - rotationAngle) / 180)) * 60f;
        // With rotation 0 the sweep is (2 - 1) * 60 = 60, with rotation 90 it is 1.5 * 60 = 90,
        // and with rotation 180 it is 2 * 60 = 120.
        canvas.drawArc(arcBounds, arcStartAngle, sweepAngle, false, arcPaint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This only fills in bounds that are missing, while onSizeChanged recomputes them on every
        // resize.
        if (arcBounds == null) {
            updateBounds();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    private void updateBounds() {
        // Insetting by half the stroke keeps the stroke inside the view. For a width of 48 and a
        // stroke of 4, centerX is 24, the radius is 22, and the bounds span 2 to 46. The radius
        // comes from the width only, so the height does not limit it.
        strokeInset = strokeWidth / 2;
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        radius = centerX - strokeInset;
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }
}
