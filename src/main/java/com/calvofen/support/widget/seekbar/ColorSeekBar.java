/*
 * Turns touch on a horizontal track into a progress from 0 to max, and draws it. A touch goes
 * through onTouchEvent to press, which starts the grow or shrink animator and a colour fade, and
 * to moveThumb, which sets progress. Lifting calls releaseThumb and posts the announce task.
 * Drawing places the thumb by thumbCenterX, which reads springPosition rather than progress, so
 * progress can already hold a tap's target while the drawn thumb is elsewhere. thumbCenterX,
 * moveThumb and releaseThumb are package-level hooks a subclass may replace, and every listener
 * object is given this view.
 */
package com.calvofen.support.widget.seekbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import color.support.v7.R;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

/**
 * A seek bar: a rounded track filled up to a thumb. A tap springs the thumb to the touched
 * progress, a drag carries it along; while touched the thumb grows and the fill takes its pressed
 * colour (progressColor and trackColor may be colour state lists). The progress is announced to
 * accessibility when the finger lifts.
 */
public class ColorSeekBar extends View {
    /**
     * setProgress clamps it to 0..max; moveThumb writes it directly after its own clamp.
     */
    int progress;
    /**
     * setMax keeps it at least 1, which keeps the division by max in thumbCenterX defined.
     */
    int max = 100;
    float baseRadius;
    float baseHeight;
    float baseWidth;
    float startHeight;
    float startWidth;
    float thumbRadius;
    float thumbHeight;
    float thumbWidth;
    float expandProgress;
    /**
     * Colour of both the fill and the thumb; press fades it toward the colour resolved for the new
     * state.
     */
    int animatedColor;
    /**
     * Progress the thumb is drawn at. setProgress sets it equal to progress, but a tap only sets
     * the spring's end value, so during a tap this is left to the spring listener.
     */
    float springPosition;
    /**
     * Not final so that a subclass can build its own helper and register that one as the delegate
     * instead.
     */
    ExploreByTouchHelper accessHelper;
    private final float trackHeight;
    private final ColorStateList progressColor;
    private final ColorStateList trackColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Spring spring = SpringSystem.create().createSpring();
    /**
     * Both run from 0 to 1 in 150 ms and are reused for every press; what the fraction does to the
     * thumb is up to the listener attached in the constructor.
     */
    private final ValueAnimator expandAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(150L);
    private final ValueAnimator collapseAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(150L);
    private final ColorSeekBarAnnounceTask announceTask = new ColorSeekBarAnnounceTask();
    private ValueAnimator colorAnimator;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSeekBar, defStyleAttr, 0);
        // Either list is null when its attribute is absent; progressColor is always resolved with
        // the accent colour as its fallback.
        progressColor = a.getColorStateList(R.styleable.ColorSeekBar_progressColor);
        trackColor = a.getColorStateList(R.styleable.ColorSeekBar_trackColor);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // A 6 dp radius on a 12 by 12 dp thumb makes the resting thumb a circle; the start and
        // current sizes begin equal to the base size.
        baseRadius = thumbRadius = 6 * density;
        baseHeight = startHeight = thumbHeight = 12 * density;
        baseWidth = startWidth = thumbWidth = 12 * density;
        trackHeight = 4 * density;
        animatedColor = SeekBarColors.resolveColor(this, progressColor, SeekBarColors.accentColor);
        spring.addListener(new ColorSeekBarSpringListener(this));
        expandAnimator.addUpdateListener(new ColorSeekBarExpandListener(this));
        collapseAnimator.addUpdateListener(new ColorSeekBarCollapseListener(this));
        // The task has to know its view before the first lift posts it.
        announceTask.seekBar = this;
        accessHelper = new ColorSeekBarAccessHelper(this, this);
        ViewCompat.setAccessibilityDelegate(this, accessHelper);
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Re-clamps the current progress: for example, progress 80 followed by setMax(50) becomes
        // 50, and setMax(0) stores 1.
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    public void setProgress(int progress) {
        // Also snaps the spring's current value, so the thumb jumps there without animating;
        // setProgress(150) with max 100 stores 100.
        this.progress = Math.max(0, Math.min(progress, max));
        spring.setCurrentValue(this.progress);
        springPosition = this.progress;
        invalidate();
    }

    float trackLeft() {
        // Insets the track by half the base thumb width, so a thumb centred at either end stays
        // inside the padding.
        return getPaddingLeft() + baseWidth / 2;
    }

    float trackRight() {
        return getWidth() - getPaddingRight() - baseWidth / 2;
    }

    float thumbCenterX() {
        // Example: trackLeft 10, trackRight 210, springPosition 25 and max 100 give 10 + 200 *
        // 0.25 = 60.
        return trackLeft() + (trackRight() - trackLeft()) * springPosition / max;
    }

    /** Moves the thumb under the finger: a tap springs to it, a drag follows it. */
    void moveThumb(float x, boolean dragging) {
        // On that same track, x = 60 gives a fraction of 0.25 and progress 25; an x left of the
        // track clamps to 0, and one right of it clamps to max.
        float fraction = (x - trackLeft()) / (trackRight() - trackLeft());
        progress = Math.round(Math.max(0f, Math.min(fraction, 1f)) * max);
        // A drag jumps both the spring and the drawn position; a tap moves only the spring's end
        // value and leaves the drawn position to the spring.
        if (dragging) {
            setProgress(progress);
        } else {
            spring.setEndValue(progress);
        }
    }

    /** The finger lifted at x. */
    void releaseThumb(float x) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refusing the down event also refuses the rest of the gesture.
                if (!SeekBarColors.isTouchInside(event, this)) {
                    return false;
                }
                // Stops a scrolling parent from taking the drag once this view has claimed it.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                press(true);
                moveThumb(event.getX(), false);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX(), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                press(false);
                releaseThumb(event.getX());
                // Drops an announcement that is still pending, so repeated lifts leave at most one
                // queued.
                removeCallbacks(announceTask);
                post(announceTask);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void press(boolean pressed) {
        // Captured before setPressed, so the fade starts from the colour shown now, even when a
        // previous fade is still running.
        int from = animatedColor;
        setPressed(pressed);
        (pressed ? expandAnimator : collapseAnimator).start();
        // Cancelling the running fade stops two animators from writing animatedColor at once.
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        // The target is resolved after setPressed, so a state-list progressColor can supply its
        // pressed or normal entry.
        colorAnimator = ValueAnimator.ofArgb(from,
                SeekBarColors.resolveColor(this, progressColor, SeekBarColors.accentColor)).setDuration(150L);
        colorAnimator.addUpdateListener(new ColorSeekBarColorListener(this));
        colorAnimator.start();
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // The helper sees hover first, so explore-by-touch can report its virtual views; hovers it
        // doesn't handle go on to the view.
        return accessHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float thumbX = thumbCenterX();
        // The full track is drawn first, then the fill from trackLeft to the thumb on top of it,
        // then the thumb in the fill's colour.
        rect.set(trackLeft(), centerY - trackHeight / 2, trackRight(), centerY + trackHeight / 2);
        paint.setColor(SeekBarColors.resolveDefaultColor(this, trackColor));
        canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);
        rect.right = thumbX;
        paint.setColor(animatedColor);
        canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);
        rect.set(thumbX - thumbWidth / 2, centerY - thumbHeight / 2, thumbX + thumbWidth / 2, centerY + thumbHeight / 2);
        canvas.drawRoundRect(rect, thumbRadius, thumbRadius, paint);
    }
}
