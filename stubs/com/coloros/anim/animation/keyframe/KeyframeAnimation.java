package com.coloros.anim.animation.keyframe;

/**
 * Stand-in for the vendor animation library's keyframe animation, the base of its animated
 * properties (lottie's BaseKeyframeAnimation, which can't be extended outside lottie). The project
 * only keeps a reference to one and calls none of its members.
 */
public class KeyframeAnimation {
}
