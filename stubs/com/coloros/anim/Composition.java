package com.coloros.anim;

import com.airbnb.lottie.LottieComposition;

/**
 * Stand-in for the vendor animation library's composition (one parsed animation). The vendor's
 * library is a fork of lottie, so lottie's LottieComposition does the work: its start frame and
 * its length in frames are what the keyframes read.
 */
public class Composition extends LottieComposition {
}
