// Stand-in for the vendor download service's record of one download, which can't be had here.
// mStatus takes the framework DownloadManager's values: 1 pending, 2 running, 4 paused, 8 done, 16 failed.
package com.android.providers.downloads;

public class DownloadInfoData {
    public long mId;
    public String mPackage;
    public String mMimeType;
    public String mExtra;
    public int mStatus;
    public long mTotalBytes;
    public long mCurrentBytes;
    public String mFileName;
    public int mReason;
    public long mDownloadSpeed;
}
