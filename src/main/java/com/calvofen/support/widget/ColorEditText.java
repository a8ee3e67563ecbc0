package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's text field: the box and floating label of ColorAutoCompleteTextView under the edit
 * text style. With no adapter set it offers no completions, so it works as a plain EditText.
 */
public class ColorEditText extends ColorAutoCompleteTextView {
    public ColorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ColorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
