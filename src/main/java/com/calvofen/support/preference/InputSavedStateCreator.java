package com.calvofen.support.preference;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ColorEditTextPreference.SavedState from a parcel. newArray supplies a typed array when
 * Parcel reads arrays of it.
 */
final class InputSavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new ColorEditTextPreference.SavedState[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new ColorEditTextPreference.SavedState(in);
    }
}
