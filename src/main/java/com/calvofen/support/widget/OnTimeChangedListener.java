package com.calvofen.support.widget;

/**
 * Type of OppoTimePicker's time listener; the picker calls no method on it.
 */
interface OnTimeChangedListener {
}
