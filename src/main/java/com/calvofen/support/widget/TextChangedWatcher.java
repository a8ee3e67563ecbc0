/*
 * Text watcher that keeps the hint helper in step with edits. It records the view height before
 * the first change, collapses the expanded state after each change, and then re-measures the text
 * width.
 */
package com.calvofen.support.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangedWatcher implements TextWatcher {
    final EditTextHintHelper helper;

    TextChangedWatcher(EditTextHintHelper editTextHintHelper) {
        this.helper = editTextHintHelper;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The collapse runs before the width is re-measured, so drawHint sees the new width only
        // after expanded has been cleared.
        EditTextHintHelper.access$2100(this.helper);
        CharSequence text = this.helper.editText.getText();
        int length = text.length();
        this.helper.textWidth = this.helper.editText.getPaint().measureText(text, 0, length);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Captures the height only while it is still unset, at zero or below.
        if (this.helper.textHeight <= 0.0f) {
            this.helper.textHeight = (float) this.helper.editText.getHeight();
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
