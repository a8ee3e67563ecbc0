/*
 * Carries the state of one Datares update across Binder. writeToParcel flattens the fields into a
 * Parcel, and the protected constructor reads them back when DataresUpdateInfoCreator is called
 * through CREATOR. UpdateAppObserverProxy and UpdateAppObserverStub use that pair to pass
 * instances in onDataresUpdate.
 */
package com.coloros.sau.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DataresUpdateInfo implements Parcelable {
    /**
     * UpdateAppObserverStub calls this creator to rebuild an instance when an onDataresUpdate
     * transaction arrives.
     */
    public static final Parcelable.Creator CREATOR = new DataresUpdateInfoCreator();
    public String busCode;
    public int currentVersion;
    public int versionCode;
    public long currentSize;
    // 当前下载的大小
    public long downloadedSize;
    // 当前下载的速度
    public long downloadSpeed;
    // 当前下载的状态
    public int downloadStatus = -1;
    // 其他状态位
    public int flag;

    public DataresUpdateInfo() {}

    /**
     * Fields are read in exactly the order writeToParcel writes them: a String, two ints, three
     * longs, then two ints. Reordering either side shifts every later field.
     */
    protected DataresUpdateInfo(Parcel in) {
        busCode = in.readString();
        currentVersion = in.readInt();
        versionCode = in.readInt();
        currentSize = in.readLong();
        downloadedSize = in.readLong();
        downloadSpeed = in.readLong();
        downloadStatus = in.readInt();
        flag = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busCode);
        dest.writeInt(currentVersion);
        dest.writeInt(versionCode);
        dest.writeLong(currentSize);
        dest.writeLong(downloadedSize);
        dest.writeLong(downloadSpeed);
        dest.writeInt(downloadStatus);
        dest.writeInt(flag);
    }

    @Override
    public String toString() {
        return "busCode=" + busCode + ", currentVersion=" + currentVersion + ", versionCode=" + versionCode
                + ", currentSize=" + currentSize + ", downloadSpeed=" + downloadSpeed + ", downloadStatus=" + downloadStatus
                + ", flag=" + flag;
    }
}
