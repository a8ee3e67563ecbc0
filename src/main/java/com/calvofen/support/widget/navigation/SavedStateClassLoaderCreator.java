/*
 * Creator for the navigation view's saved state; the plain createFromParcel passes a null class
 * loader, while the loader variant forwards the given one.
 */
package com.calvofen.support.widget.navigation;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateClassLoaderCreator implements Parcelable.ClassLoaderCreator {

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        return new ColorNavigationView.SavedState(source, loader);
    }

    @Override
    public Object[] newArray(int size) {
        return new ColorNavigationView.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return new ColorNavigationView.SavedState(source, null);
    }
}
