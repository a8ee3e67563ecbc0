/*
 * Draws a horizontal progress bar as a rounded track with a rounded fill on top, painting both
 * itself in onDraw without calling the superclass draw. The constructor reads the track and
 * progress colour lists. onSizeChanged derives the corner radius from the padded size. onDraw
 * resolves both colours against the current drawable state and paints the track, then the fill. On
 * API 19 and later the fill is a full-width rounded rect shifted by the unfilled fraction and
 * intersected with the track path; older versions draw a shorter rounded rect. isLayoutRtl decides
 * which side the fill grows from.
 */
package com.calvofen.support.widget.progressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import color.support.v7.R.attr;
import color.support.v7.R.color;
import color.support.v7.R.styleable;

import com.calvofen.support.util.ColorStateListFactory;
import com.calvofen.support.util.ThemeColorUtil;

public class ColorHorizontalProgressBar extends ProgressBar {

    private static final int defaultTrackColor = Color.argb(12, 0, 0, 0);
    private static final int defaultProgressColor = Color.parseColor("#FF2AD181");

    private Paint paint = new Paint();
    private Path trackPath;
    private Path progressPath;
    private RectF trackRect = new RectF();
    private RectF progressRect = new RectF();
    /**
     * Holds Integer.MAX_VALUE only until the first onSizeChanged, which replaces it with half the
     * smaller padded dimension.
     */
    private int cornerRadius = Integer.MAX_VALUE;

    private ColorStateList trackTint, progressTint;

    public ColorHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public ColorHorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, attr.colorHorizontalProgressBarStyle);
    }

    public ColorHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, styleable.ColorHorizontalProgressBar,
                defStyleAttr, 0);
        trackTint = a.getColorStateList(styleable.ColorHorizontalProgressBar_trackColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressTint = a.getColorStateList(styleable.ColorHorizontalProgressBar_progressColor);
        } else {
            // Below API 23 the progressColor attribute is not read; the list is built from a theme
            // attribute colour and a colour resource instead.
            progressTint = ColorStateListFactory.createTwoStateList(
                    ThemeColorUtil.resolveThemeColor(context, attr.horizontalProgressBarProgressColor),
                    getResources().getColor(color.horizontalProgressBarSecondaryColor));
        }
        a.recycle();
        paint.setDither(true);
        paint.setAntiAlias(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

        trackPath = new Path();
        progressPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int width = w - getPaddingRight() - getPaddingLeft();
        int height = h - getPaddingTop() - getPaddingBottom();
        // Halving the smaller side gives fully round ends, e.g. a padded 200x8 area gets radius 4.
        if (width >= height) {
            cornerRadius = height / 2;
        } else {
            cornerRadius = width / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        progressPath.reset();
        trackPath.reset();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        // 轨道
        paint.setColor(resolveColor(trackTint, defaultTrackColor));
        trackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
        trackPath.addRoundRect(trackRect, cornerRadius, cornerRadius, Path.Direction.CCW);

        // With path ops the full-width bar is shifted and then clipped to the track
        boolean isSupportPathOp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // 进度条
        float percentage = (float) getProgress() / getMax();
        if (isLayoutRtl()) {
            if (isSupportPathOp) {
                // RTL example with no padding and width 200: start = 200 - 0.3*200 = 140, so the
                // rect spans 140..340 and only 140..200 survives the track intersection.
                int start = Math.round(getWidth() - getPaddingRight() - percentage * width);
                progressRect.set(start, getPaddingTop(), start + width, getHeight() - getPaddingBottom());
            } else {
                progressRect.set(getPaddingLeft() + (1 - percentage) * width, getPaddingTop(), getPaddingLeft() + width, getHeight() - getPaddingBottom());
            }
        } else {
            if (isSupportPathOp) {
                // LTR example with no padding and width 200: start = 0 - 0.7*200 = -140, so the
                // rect spans -140..60. Its rounded right end marks the progress edge, and the
                // intersection trims it to 0..60.
                int start = Math.round(getPaddingLeft() - (1 - percentage) * width);
                progressRect.set(start, getPaddingTop(), start + width, getHeight() - getPaddingBottom());
            } else {
                // Without path ops the fill is just percentage*width wide and is not clipped to
                // the track shape.
                progressRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + percentage * width, getHeight() - getPaddingBottom());
            }
        }
        paint.setColor(resolveColor(progressTint, defaultProgressColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            progressPath.addRoundRect(progressRect, cornerRadius, cornerRadius, Path.Direction.CCW);
            // Intersecting keeps only the part inside the track, so the far end takes the track's
            // rounding and the leading end keeps the shifted rect's rounding.
            progressPath.op(trackPath, Path.Op.INTERSECT);
            canvas.drawPath(progressPath, paint);
        } else {
            canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
        }
    }

    private int resolveColor(ColorStateList tintList, int defaultColor) {
        if (tintList == null) {
            return defaultColor;
        }
        // Falls back to defaultColor when no state in the list matches the view's current drawable
        // state.
        return tintList.getColorForState(getDrawableState(), defaultColor);
    }

    @Override
    public boolean isLayoutRtl() {
        // getLayoutDirection exists only from API 17, so earlier versions are always treated as
        // left-to-right.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else {
            return false;
        }
    }
}
