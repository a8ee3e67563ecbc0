/*
 * Rebuilds ColorGuideBehavior.SavedState from a parcel, passing the class loader through when one
 * is given and null otherwise, and makes typed arrays of it.
 */
package com.calvofen.support.dialog.panel;

import android.os.Parcel;
import android.os.Parcelable;

final class GuideSavedStateCreator implements Parcelable.ClassLoaderCreator<ColorGuideBehavior.SavedState> {
    GuideSavedStateCreator() {
    }

    @Override
    public final ColorGuideBehavior.SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new ColorGuideBehavior.SavedState(parcel, classLoader);
    }

    @Override
    public final ColorGuideBehavior.SavedState[] newArray(int size) {
        return new ColorGuideBehavior.SavedState[size];
    }

    @Override
    public final ColorGuideBehavior.SavedState createFromParcel(Parcel parcel) {
        return new ColorGuideBehavior.SavedState(parcel, null);
    }
}
