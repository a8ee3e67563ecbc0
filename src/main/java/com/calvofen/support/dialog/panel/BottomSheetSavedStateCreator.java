/*
 * Rebuilds ColorBottomSheetBehavior.SavedState from a parcel and allocates typed arrays of it. It
 * forwards the caller's class loader when given one.
 */
package com.calvofen.support.dialog.panel;

import android.os.Parcel;
import android.os.Parcelable;

final class BottomSheetSavedStateCreator implements Parcelable.ClassLoaderCreator<ColorBottomSheetBehavior.SavedState> {
    BottomSheetSavedStateCreator() {
    }

    @Override
    public final ColorBottomSheetBehavior.SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new ColorBottomSheetBehavior.SavedState(parcel, classLoader);
    }

    @Override
    public final ColorBottomSheetBehavior.SavedState[] newArray(int size) {
        return new ColorBottomSheetBehavior.SavedState[size];
    }

    @Override
    public final ColorBottomSheetBehavior.SavedState createFromParcel(Parcel parcel) {
        // Without a class loader, null is passed to the SavedState constructor.
        return new ColorBottomSheetBehavior.SavedState(parcel, null);
    }
}
