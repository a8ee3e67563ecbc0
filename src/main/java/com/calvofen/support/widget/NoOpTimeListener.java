package com.calvofen.support.widget;

/**
 * OppoTimePicker's default time listener, which does nothing.
 */
final class NoOpTimeListener implements OnTimeChangedListener {
}
