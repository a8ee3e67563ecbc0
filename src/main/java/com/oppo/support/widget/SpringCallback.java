package com.oppo.support.widget;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Fades the letter popup with the spring: in towards 1 while a letter is touched, out towards 0
 * once the finger lifts.
 */
final class SpringCallback extends SimpleSpringListener {
    final OppoTouchSearchView view;

    SpringCallback(OppoTouchSearchView view) {
        this.view = view;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        this.view.popupWindow.getContentView().setAlpha((float) spring.getCurrentValue());
    }
}
