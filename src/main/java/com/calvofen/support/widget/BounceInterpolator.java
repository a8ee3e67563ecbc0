/*
 * Interpolator for a damped back-and-forth motion. Its output goes from 0 to -1, then to +0.5,
 * then to -0.5, and back to 0. A static initializer turns the four segment durations into
 * cumulative fractions of the total, and getInterpolation finds the segment that holds the input.
 * It then eases within that segment using a cubic path curve and blends linearly between the
 * segment's two offsets.
 */
package com.calvofen.support.widget;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Moves through {@link #bounceOffsets} one segment at a time, each segment lasting
 * its share of {@link #segmentDurations} and eased by a path interpolator.
 */
final class BounceInterpolator implements Interpolator {
    private static final float[] bounceOffsets = new float[]{0.0f, -1.0f, 0.5f, -0.5f, 0.0f};
    /**
     * The durations sum to 450. They give the bounds 0, 83/450≈0.184, 216/450=0.48, 333/450=0.74
     * and 1.0.
     */
    private static final int[] segmentDurations = new int[]{83, 133, 117, 117};
    private static final float[] segmentBounds;
    /**
     * Total of segmentDurations, in milliseconds when used as an animator duration.
     */
    static final int totalDuration;
    private final Interpolator pathInterpolator;

    static {
        float[] bounds;
        int index = 0;
        int sum = 0;
        for (int duration : segmentDurations) {
            sum += duration;
        }
        totalDuration = sum;
        // One more slot than there are segments. Slot 0 keeps its default 0, and slot i holds the
        // end fraction of segment i-1.
        bounds = new float[(segmentDurations.length + 1)];
        sum = 0;
        while (index < segmentDurations.length) {
            sum += segmentDurations[index];
            index++;
            bounds[index] = ((float) sum) / ((float) totalDuration);
        }
        segmentBounds = bounds;
    }

    BounceInterpolator(byte b) {
        this();
    }

    private BounceInterpolator() {
        this.pathInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    }

    @Override
    public final float getInterpolation(float input) {
        int i = 1;
        while (i < segmentBounds.length) {
            if (input <= segmentBounds[i]) {
                // Rescales the input to 0..1 within the segment. For input 0.3: segment 2 spans
                // 0.184..0.48, so the fraction is (0.3-0.184)/(0.296)≈0.39.
                float fraction = (input - segmentBounds[i - 1]) / (segmentBounds[i] - segmentBounds[i - 1]);
                float eased = this.pathInterpolator.getInterpolation(fraction);
                // Linear blend of the segment's start and end offsets by the eased fraction. For
                // segment 2 this moves from -1.0 toward 0.5.
                return ((1.0f - eased) * bounceOffsets[i - 1]) + (bounceOffsets[i] * eased);
            }
            i++;
        }
        // Reached only when the input exceeds the last bound of 1.0, so it settles at rest.
        return 0.0f;
    }
}
