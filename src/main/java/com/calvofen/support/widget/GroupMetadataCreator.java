/*
 * Parcelable creator for GroupMetadata. It reads three ints and then a long, in the order the
 * writer must use.
 */
package com.calvofen.support.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new ExpandableRecyclerConnector.GroupMetadata[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return ExpandableRecyclerConnector.GroupMetadata.obtain(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readLong());
    }
}
