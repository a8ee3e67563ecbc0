package com.calvofen.support.widget;

/**
 * Type of ColorKeyboardView's listener; the view calls no method on it.
 */
interface ColorKeyboardListener {
}
