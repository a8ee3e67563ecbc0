package com.calvofen.support.widget.navigation;

import android.os.Parcel;
import android.os.Parcelable;

class ColorNavigationPresenter$SavedState implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PresenterSavedStateCreator();
    int selectedId;

    ColorNavigationPresenter$SavedState() {
    }

    /**
     * Must read the same fields, in the same order, that writeToParcel writes.
     */
    ColorNavigationPresenter$SavedState(Parcel in) {
        this.selectedId = in.readInt();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.selectedId);
    }
}
