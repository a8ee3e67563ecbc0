/*
 * Edit-text preference that reads icon, title, summary and subtitle from the dialogPreference
 * styleable, plus an enabled flag, a second icon and a hint from colorPreference. It keeps its
 * text across instance-state save and restore. Saving wraps the base state in the nested
 * SavedState together with the text. Restoring unwraps it the other way round: base state first,
 * then setText.
 */
package com.calvofen.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import color.support.v7.res.Styleable;

public class ColorEditTextPreference extends EditTextPreference {
    private Context context;
    private boolean enabled;
    private CharSequence hint;
    private Drawable icon;
    private Drawable secondaryIcon;
    private CharSequence subtitle;
    private CharSequence summary;
    private CharSequence title;

    public ColorEditTextPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.enabled = true;
        this.context = context;
        // Default style attribute and resource are both 0, so values come only from the XML
        // attributes and the theme.
        TypedArray dialogAttributes = context.obtainStyledAttributes(attributeSet, Styleable.dialogPreference, 0, 0);
        this.icon = dialogAttributes.getDrawable(Styleable.dialogPreferenceIcon);
        this.title = dialogAttributes.getText(Styleable.dialogPreferenceTitle);
        this.summary = dialogAttributes.getText(Styleable.dialogPreferenceSummary);
        this.subtitle = dialogAttributes.getText(Styleable.dialogPreferenceSubtitle);
        dialogAttributes.recycle();
        TypedArray preferenceAttributes = context.obtainStyledAttributes(attributeSet, Styleable.colorPreference, 0, 0);
        this.enabled = preferenceAttributes.getBoolean(Styleable.colorPreferenceEnabled, this.enabled);
        // This second icon comes from colorPreferenceIcon, separate from the dialogPreferenceIcon
        // read into icon.
        this.secondaryIcon = preferenceAttributes.getDrawable(Styleable.colorPreferenceIcon);
        this.hint = preferenceAttributes.getText(Styleable.colorPreferenceHint);
        preferenceAttributes.recycle();
    }

    /**
     * The input text is kept across a rebuild of the screen, as InputSavedStateCreator reads it.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.text = getText();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state, including null, goes to the superclass unchanged and leaves the text
        // alone.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        // The base state is restored before the saved text is applied.
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
        setText(((SavedState) state).text);
    }

    static class SavedState extends BaseSavedState {
        /**
         * The platform finds this creator through the public static CREATOR field when reading the
         * state back.
         */
        public static final Parcelable.Creator CREATOR = new InputSavedStateCreator();
        String text;

        /**
         * Reads in the order writeToParcel writes: superclass data, then the text string, which
         * may be null.
         */
        SavedState(Parcel source) {
            super(source);
            this.text = source.readString();
        }

        /**
         * Used when saving; onSaveInstanceState fills in text afterwards.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.text);
        }
    }
}
