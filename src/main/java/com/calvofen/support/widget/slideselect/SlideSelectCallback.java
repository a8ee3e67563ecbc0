package com.calvofen.support.widget.slideselect;

/**
 * Declares no methods. ColorSlideSelectView only checks a stored instance for null.
 */
public interface SlideSelectCallback
{
}
