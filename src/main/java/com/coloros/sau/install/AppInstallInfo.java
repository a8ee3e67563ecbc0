/*
 * Mutable record of one app's install request and its outcome, passed between the install
 * runnables and the service handler. The runners read the package, file, checksum, type and flag
 * fields to decide whether and how to install. They then write status, errorCode and errorMessage
 * before posting the object back to the handler.
 */
package com.coloros.sau.install;

/**
 * 应用安装信息
 */
public final class AppInstallInfo {
    /**
     * 强制更新标记。
     */
    public int forceInstall;
    /**
     * 强制下载标记。
     */
    public int forceDownload;
    /**
     * 应用包名。
     */
    public String pkgName;
    /**
     * 应用的新版本文件名。
     */
    public String newApkFileName;
    /**
     * 应用的标签.
     */
    public String appLabel;
    /**
     * 应用的版本号。
     */
    public int verCode;
    /**
     * 安装状态，安装结果。
     */
    public int status;
    /**
     * 安装错误码。
     */
    public int errorCode;
    /**
     * 安装错误信息。
     */
    public String errorMessage;
    /**
     * 安装类型。
     */
    public int installType;
    /**
     * 是否允许重试安装。
     */
    public boolean allowRetry;
    /**
     * 来源。
     */
    public int sourceType;
    /**
     * SAU更新类型。
     */
    public int sauType;
    /**
     * 安装源标记。
     */
    public int installSource;
    /**
     * 安装时是否弹窗。
     */
    public int dialogMode;
    /**
     * 标记位。
     */
    public int flags;

    /* 安装校验相关 start */
    public String md5All;
    /* 安装校验相关 end */

    @Override
    public final String toString() {
        // Only identifying and update fields are logged; status, the error fields, flags and
        // md5All are left out of the log line.
        return "pkgName=" + pkgName
                + ", forceInstall=" + forceInstall + ", forceDownload=" + forceDownload
                + ", newApkFileName=" + newApkFileName + ", verCode=" + verCode + ", sauType="
                + sauType;
    }

    public AppInstallInfo(){}

    /**
     * Copies every field one by one, so any field added to the class must also be added here or
     * copies will silently lose it.
     */
    public AppInstallInfo(AppInstallInfo that){
        forceInstall = that.forceInstall;
        forceDownload = that.forceDownload;
        pkgName = that.pkgName;
        newApkFileName = that.newApkFileName;
        appLabel = that.appLabel;
        verCode = that.verCode;
        status = that.status;
        errorCode = that.errorCode;
        errorMessage = that.errorMessage;
        installType = that.installType;
        allowRetry = that.allowRetry;
        sourceType = that.sourceType;
        sauType = that.sauType;
        installSource = that.installSource;
        dialogMode = that.dialogMode;
        flags = that.flags;
        md5All = that.md5All;
    }

    /**
     * Auto update needs bit 0x2 set and bit 0x4 clear. For example, flags 2 gives true, 6 gives
     * false because 0x4 is set, and 0 gives false.
     */
    public static boolean isAutoUpdate(int flags) {
        return ((flags & 4) == 0)
                && ((flags & 2) != 0);
    }
}
