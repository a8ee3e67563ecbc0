/*
 * Carries one app's update: its version, size, install rules and download progress. These sit in
 * public fields that the Parcel constructor and writeToParcel copy in one fixed order, so an
 * instance written in one process is rebuilt field by field in another.
 */
package com.coloros.sau.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable snapshot of an app update sent to observers. Parcel order, shared by writeToParcel and
 * the Parcel constructor: packageName, newVersionCode, newVersionName, description, size,
 * forceDownload, forceInstall, canUseOld, flags, fileName, downloadedSize, downloadStatus,
 * conditionFlags.
 */
public class AppUpdateInfo implements Parcelable {
    /**
     * Android finds the unparcelling factory through this static field named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new AppUpdateInfoCreator();
    public String packageName;
    public int newVersionCode;
    public String newVersionName;
    public String description;
    public long size;
    public int forceDownload;
    public int forceInstall;
    public int canUseOld;
    public int flags;
    // full path of the downloaded file
    public String fileName;
    public long downloadedSize;
    /**
     * Holds -1 only in an instance built with the default constructor; the Parcel constructor
     * replaces it with whatever was written.
     */
    public int downloadStatus = -1;
    // bit 2 network, bit 4 wifi, bit 8 file downloaded
    public int conditionFlags;

    public AppUpdateInfo() {}

    /**
     * Reads must match writeToParcel call for call; a single read out of order shifts every field
     * after it.
     */
    protected AppUpdateInfo(Parcel in) {
        packageName = in.readString();
        newVersionCode = in.readInt();
        newVersionName = in.readString();
        description = in.readString();
        size = in.readLong();
        forceDownload = in.readInt();
        forceInstall = in.readInt();
        canUseOld = in.readInt();
        flags = in.readInt();
        fileName = in.readString();
        downloadedSize = in.readLong();
        downloadStatus = in.readInt();
        conditionFlags = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        dest.writeString(packageName);
        dest.writeInt(newVersionCode);
        dest.writeString(newVersionName);
        dest.writeString(description);
        dest.writeLong(size);
        dest.writeInt(forceDownload);
        dest.writeInt(forceInstall);
        dest.writeInt(canUseOld);
        dest.writeInt(flags);
        dest.writeString(fileName);
        dest.writeLong(downloadedSize);
        dest.writeInt(downloadStatus);
        dest.writeInt(conditionFlags);
    }

    @Override
    public String toString() {
        // Leaves out the version name, the description, the file name and the force and canUseOld
        // fields.
        return "packageName=" + packageName + ", newVersionCode=" + newVersionCode + ", size=" + size
                + ", flags=" + flags + ", downloadedSize=" + downloadedSize + ", downloadStatus=" + downloadStatus
                + ", conditionFlags=" + conditionFlags;
    }
}
