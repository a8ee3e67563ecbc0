package com.calvofen.support.widget;

/**
 * A spinner of the library.
 */
public interface SpinnerControl {
}
