/*
 * Describes one keyframe segment: a start and end value, the frames they sit on, and an optional
 * interpolator. The frame range is turned into composition progress only when first asked for,
 * then cached. Typed float and int views of the two values are cached the same way, each cache
 * guarded by a sentinel. A keyframe built from a single value has no composition, so it spans the
 * whole 0 to 1 progress range and holds that value.
 */
package com.coloros.anim.value;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.coloros.anim.Composition;

public class Keyframe2 {
    private final Composition composition;
    private float endProgress;
    private float endValueFloatCache;
    private int endValueIntCache;
    public Object endValue;
    public final float startFrame;
    private float startProgress;
    private float startValueFloatCache;
    private int startValueIntCache;
    public final Object startValue;
    public final Interpolator interpolator;
    public Float endFrame;
    public PointF inTangent;
    public PointF outTangent;

    public Keyframe2(Composition composition, Object startValue, Object endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.inTangent = null;
        this.outTangent = null;
        // Sentinel values mark the caches as not yet filled
        this.startValueFloatCache = -3987645.8f;
        this.endValueFloatCache = -3987645.8f;
        this.startValueIntCache = 784923401;
        this.endValueIntCache = 784923401;
        this.startProgress = Float.MIN_VALUE;
        this.endProgress = Float.MIN_VALUE;
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Builds a constant keyframe: start and end are the same object, and the interpolator is null,
     * so isHold() is true. With no composition the progress getters return 0 and 1.
     */
    public Keyframe2(Object startValue) {
        this.inTangent = null;
        this.outTangent = null;
        this.startValueFloatCache = -3987645.8f;
        this.endValueFloatCache = -3987645.8f;
        this.startValueIntCache = 784923401;
        this.endValueIntCache = 784923401;
        this.startProgress = Float.MIN_VALUE;
        this.endProgress = Float.MIN_VALUE;
        this.composition = null;
        this.startValue = startValue;
        this.endValue = startValue;
        this.interpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Maps startFrame to progress as (startFrame - composition start) / duration; for example
     * start 0, duration 100 and startFrame 25 give 0.25. The result is kept for later calls, with
     * Float.MIN_VALUE meaning not yet computed.
     */
    public final float getStartProgress() {
        if (this.composition == null) {
            return 0.0f;
        }
        if (this.startProgress == Float.MIN_VALUE) {
            this.startProgress = (this.startFrame - this.composition.getStartFrame()) / this.composition.getDurationFrames();
        }
        return this.startProgress;
    }

    /**
     * Adds the frame span to the start progress: with the numbers above and endFrame 50, 0.25 +
     * (50 - 25) / 100 = 0.5. A null endFrame gives 1.
     */
    public final float getEndProgress() {
        if (this.composition == null) {
            return 1.0f;
        }
        if (this.endProgress == Float.MIN_VALUE) {
            if (this.endFrame == null) {
                this.endProgress = 1.0f;
            } else {
                this.endProgress = getStartProgress() + ((this.endFrame.floatValue() - this.startFrame) / this.composition.getDurationFrames());
            }
        }
        return this.endProgress;
    }

    public final boolean isHold() {
        return this.interpolator == null;
    }

    /**
     * Tests a half-open range, so a progress equal to getEndProgress() is outside; with 0.25 and
     * 0.5, 0.25 is inside and 0.5 is not.
     */
    public final boolean containsProgress(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * Unboxes startValue once; it must be a Float or the cast throws ClassCastException. A real
     * value equal to the sentinel is simply unboxed again on each call.
     */
    public final float getStartValueFloat() {
        if (this.startValueFloatCache == -3987645.8f) {
            this.startValueFloatCache = ((Float) this.startValue).floatValue();
        }
        return this.startValueFloatCache;
    }

    public final float getEndValueFloat() {
        if (this.endValueFloatCache == -3987645.8f) {
            this.endValueFloatCache = ((Float) this.endValue).floatValue();
        }
        return this.endValueFloatCache;
    }

    /**
     * Same caching as the float getters, but the value must be an Integer.
     */
    public final int getStartValueInt() {
        if (this.startValueIntCache == 784923401) {
            this.startValueIntCache = ((Integer) this.startValue).intValue();
        }
        return this.startValueIntCache;
    }

    public final int getEndValueInt() {
        if (this.endValueIntCache == 784923401) {
            this.endValueIntCache = ((Integer) this.endValue).intValue();
        }
        return this.endValueIntCache;
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
