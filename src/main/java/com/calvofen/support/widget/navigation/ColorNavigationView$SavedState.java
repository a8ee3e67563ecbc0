package com.calvofen.support.widget.navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

/**
 * Saved state that adds the menu Bundle on top of the parent state.
 */
class ColorNavigationView$SavedState extends AbsSavedState {
    Bundle menuState;

    public static final Parcelable.Creator CREATOR = new SavedStateClassLoaderCreator();

    public ColorNavigationView$SavedState(Parcelable superState) {
        super(superState);
    }

    public ColorNavigationView$SavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        this.menuState = source.readBundle(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (parent state, then bundle) must match the read order in the parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeBundle(this.menuState);
    }
}
