/*
 * Carries one app package download's database fields between the runnables and DownloadHelper, and
 * parses the '&'-joined extra string produced by DownloadExtra.toExtraString back into a
 * DownloadExtra.
 */
package com.coloros.sau.download;

import android.text.TextUtils;

import com.coloros.sau.util.SauLogUtil;

public final class DownloadInfo {
    public String downloadFileName;
    public long downloadId;
    public String extraData;
    public int flags;
    public String fileName;
    public int forceDownload;
    public String md5;
    public String md5All;
    public String pkgName;
    public int size;
    /**
     * The default -1 matches none of startDownload's start type branches, so the request defaults
     * apply unless the field is overwritten.
     */
    public int startType = -1;
    public int supportMobile;

    public int type;
    public String url;
    public int version;
    public int option;

    @Override
    public final String toString() {
        return "pkgName=" + this.pkgName + ", type=" + this.type + ", fileName=" + this.fileName
                + ", downloadFileName=" + this.downloadFileName + ", url=" + this.url + ", md5=" + this.md5
                + ", md5All=" + this.md5All + ", size=" + this.size + ", forceDownload=" + this.forceDownload
                + ", startType=" + this.startType + ", supportMobile=" + this.supportMobile;
    }

    public static DownloadExtra parseExtra(String extraData) {
        if (TextUtils.isEmpty(extraData)) {
            return null;
        }
        String[] split = extraData.split("&");
        // Exactly seven fields are required, and the first must be apk; for example,
        // apk&c&1&0&100&m&M parses. String.split drops trailing empty strings, so an empty md5All
        // leaves six fields and the method returns null.
        if (split == null || split.length != 7 || !split[0].equals("apk")) {
            return null;
        }
        DownloadExtra downloadExtra = new DownloadExtra();
        downloadExtra.kind = split[0];
        downloadExtra.code = split[1];
        // A non-numeric type, startType or size returns null instead of a partly filled object.
        try {
            downloadExtra.type = Integer.parseInt(split[2]);
            downloadExtra.startType = Integer.parseInt(split[3]);
            downloadExtra.size = Integer.parseInt(split[4]);
            downloadExtra.md5 = split[5];
            downloadExtra.md5All = split[6];
            return downloadExtra;
        } catch (NumberFormatException ex) {
            SauLogUtil.error("DownloadInfo",
                    "NumberFormatException happened while parsing type/startType/size from extra data: " + String.valueOf(extraData));
            return null;
        }
    }
}
