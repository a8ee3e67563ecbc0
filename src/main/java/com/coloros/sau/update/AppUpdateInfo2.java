/*
 * Plain public-field record of one app's update offer (version codes, checksums, sizes, download
 * url and file name, install and download flags, dialog texts), with no behaviour beyond toString.
 */
package com.coloros.sau.update;

public final class AppUpdateInfo2 {

    public String pkgName;
    public int versionCode;
    public int newVerCode;
    public int type;
    public String newVerName;
    public String intro;
    public String md5;
    public String md5All;
    public int size;
    public int apkSize;
    public String url;
    public int iconExists;
    public int canUseOld;
    public String cfgMd5;

    public String downloadFileName;

    public int forceInstall;
    public int forceDownload;
    public int sauType;
    public int isDisplayCancel;

    public String dialogTitle;
    public String dialogContent;
    public String dialogIcon;

    @Override
    public String toString() {
        // Renders iconExists in hexadecimal, unlike the other ints, and omits versionCode,
        // newVerName, apkSize, canUseOld, cfgMd5 and dialogIcon.
        return "pkgName=" + pkgName + ", type=" + type + ", newVerCode=" + newVerCode
                + ", intro=" + intro + ", md5=" + md5 +", md5All=" + md5All + ", size=" + size
                + ", url=" + url + ", forceInstall=" + forceInstall
                + ", forceDownload=" + forceDownload + ", sauType=" + sauType
                + ", iconExists=" + Integer.toHexString(iconExists) + ", downloadFileName=" + downloadFileName
                + ", dialogTitle=" + dialogTitle + ", dialogContent=" + dialogContent + ", isDisplayCancel=" + isDisplayCancel;

    }
}
