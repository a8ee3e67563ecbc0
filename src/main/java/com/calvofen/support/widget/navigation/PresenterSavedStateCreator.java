/*
 * Parcel creator that rebuilds the presenter's saved state from a parcel and makes typed arrays of
 * it.
 */
package com.calvofen.support.widget.navigation;

import android.os.Parcel;
import android.os.Parcelable;

final class PresenterSavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new ColorNavigationPresenter.SavedState[size];
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return new ColorNavigationPresenter.SavedState(source);
    }
}
