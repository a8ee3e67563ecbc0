/*
 * Holds a fixed value that is returned for every frame. computeValue records the frame range,
 * values and progress figures in a reused LottieFrameInfo, then returns the stored value without
 * using them. With the no-argument constructor that value is null.
 */
package com.coloros.anim.value;

import com.airbnb.lottie.value.LottieFrameInfo;

public final class KeyframeWrapper {
    private com.coloros.anim.animation.keyframe.KeyframeAnimation animation;
    protected Object value = null;
    private final LottieFrameInfo<Object> helper = new LottieFrameInfo<>();

    public KeyframeWrapper() {
    }

    public KeyframeWrapper(Object value) {
        this.value = value;
    }

    public final Object computeValue(float startFrame, float endFrame, Object startValue, Object endValue, float linearProgress, float interpolatedProgress, float overallProgress) {
        this.helper.set(startFrame, endFrame, startValue, endValue, linearProgress, interpolatedProgress, overallProgress);
        return this.value;
    }

    public final void setAnimation(com.coloros.anim.animation.keyframe.KeyframeAnimation animation) {
        this.animation = animation;
    }
}
