package com.calvofen.support.widget;

/**
 * Type of ColorKeyboardView's callback; the view calls no method on it.
 */
interface ColorKeyboardCallback {
}
