/*
 * Mutable record for one patch job. Callers fill in the package name, patch path, type and md5All;
 * PatchRunnable fills in the origin and new APK paths, the status and the reason, then hands the
 * same object to its handler.
 */
package com.coloros.sau.patch;

public class PatchInfo {
    public static final int TYPE_PATCH = 0;
    public static final int TYPE_UPDATE = 1;

    public static final int STATUS_PATCH_SUCCEED = 0;
    public static final int STATUS_PATCH_UNDO = 1;
    public static final int STATUS_PATCH_FAIL = 2;

    public static final String FAIL_REASON_BSPATCH_RETURN_ERROR = "bspatch return error";
    /**
     * Takes three %s values: the patch, old APK and new APK descriptions, in that order.
     */
    public static final String FAIL_REASON_MD5_ALL_VERIFICATION = "[1223]md5_all verification fail. patch=%s, oldApk=%s, newApk=%s";

    public String packageName = null;
    public String patchFileName = null;
    public String originApkFileName = null;
    public String newApkFileName = null;
    public String md5All = null;
    public int type;
    public int startType;
    public int status;
    public String reason;

    @Override
    public String toString() {
        return "pkgName=" + packageName + ", type=" + type + ", patchFileName=" + patchFileName + ", originApkFileName=" + originApkFileName + ", newApkFileName=" + newApkFileName;
    }
}
