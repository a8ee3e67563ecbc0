/*
 * Parcelable creator for OppoTimePicker.SavedState: builds an instance through its Parcel
 * constructor and makes typed arrays of the requested size for array reads.
 */
package com.calvofen.support.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads OppoTimePicker's saved state back from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new OppoTimePicker.SavedState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new OppoTimePicker.SavedState[size];
    }
}
