package com.calvofen.support.motion;

public final class ScaleUtils {

    /**
     * Scale the original view width (height) by the offset (in pixels) of the current position and the size of the viewport
     *
     * @param originalWidth    Original view width
     * @param offsetPx         Offset (pixels)
     * @param viewPortSizePx   Viewport size (pixels)
     */
    public static int scaleByOffset(int originalWidth, int offsetPx, int viewPortSizePx) {
        // original * (1 - Math.abs(offset) / viewPortSize) / 3
        float scaleRatio = 1;
        // Example: width 300, offset 50 and viewport 200 give a ratio of 0.75, then 225, then 75.
        scaleRatio -= Math.abs(offsetPx) * 1f / viewPortSizePx;
        // Compound assignment truncates to int after each step. An offset larger than the viewport
        // makes the ratio and the result negative.
        originalWidth *= scaleRatio;
        originalWidth /= 3f;
        return (int) (originalWidth);
    }

}
