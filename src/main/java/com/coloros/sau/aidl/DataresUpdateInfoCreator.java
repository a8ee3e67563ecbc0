/*
 * Parcelable creator for DataresUpdateInfo: createFromParcel hands the Parcel to the protected
 * reading constructor, and newArray allocates typed arrays.
 */
package com.coloros.sau.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class DataresUpdateInfoCreator implements Parcelable.Creator {
    public final Object[] newArray(int size) {
        return new DataresUpdateInfo[size];
    }

    public final Object createFromParcel(Parcel parcel) {
        return new DataresUpdateInfo(parcel);
    }
}
