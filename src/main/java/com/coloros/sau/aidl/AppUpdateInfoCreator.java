/*
 * Parcelable creator that rebuilds AppUpdateInfo objects from a Parcel and allocates typed
 * AppUpdateInfo arrays for unmarshalling.
 */
package com.coloros.sau.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class AppUpdateInfoCreator implements Parcelable.Creator {
    public final Object[] newArray(int size) {
        return new AppUpdateInfo[size];
    }

    public final Object createFromParcel(Parcel parcel) {
        return new AppUpdateInfo(parcel);
    }
}
