/*
 * Persists and reads update state through three content URIs: app update rows keyed by pkg_name,
 * zip update rows found by zip_Name or by download_finished, and data resource rows keyed by
 * business_code. Most methods build a selection plus ContentValues or a projection, make one or
 * more ContentResolver calls and copy cursor columns into an info object, and every query closes
 * its cursor in a finally block. App rows are shadowed by a per-package HAS_UPDATE_INFO preference
 * flag, a PACKAGES_DOWNLOAD_ID preference and files in download and patch directories.
 * insertPkgRecord and deletePkgRecord keep these in step, and reconcileUpdateState repairs any
 * mismatch between them.
 */
package com.coloros.sau.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.sau.R;
import com.coloros.sau.aidl.AppUpdateInfo;
import com.coloros.sau.aidl.DataresUpdateInfo;
import com.coloros.sau.datares.DataResUtil;
import com.coloros.sau.datares.UpgradeInfo;
import com.coloros.sau.download.DownloadExtra;
import com.coloros.sau.download.DownloadHelper;
import com.coloros.sau.download.DownloadInfo;
import com.coloros.sau.download.ZipConfigInfo;
import com.coloros.sau.download.ZipVersionInfo;
import com.coloros.sau.install.AppInstallInfo;
import com.coloros.sau.patch.PatchInfo;
import com.coloros.sau.patch.ZipPatchInfo;
import com.coloros.sau.service.UpdateInfo;
import com.coloros.sau.service.ZipPopDialogInfo;
import com.coloros.sau.util.AppDialogUtil;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.coloros.sau.zip.ZipUpdateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no instance state: every field and method is static, so all coordination between calls
 * goes through the provider, the preference stores and the file system.
 */
public final class DbHelper {
    private static final Uri rawSqlUri = Uri.parse("content://com.coloros.sau.db/raw_sql");

    /**
     * Projection for the four readers that fill DownloadInfo from app rows. They look columns up
     * by name, so the order is free, but dropping a name makes getColumnIndexOrThrow throw
     * IllegalArgumentException in three of them and makes getColumnIndex return -1 in
     * queryDownloadFlag.
     */
    private static final String[] downloadInfoColumns = {
            "_id",
            "pkg_name",
            "file_name",
            "type",
            "url",
            "md5_patch",
            "md5_all",
            "size",
            "force_download",
            "downloaded_size",
            "download_finished",
            "download_file_name",
            "upgrade_status",
            "icon_exists",
            "force_install",
            "new_version_code"
    };

    /**
     * Projection for queryZipUpdateInfo. Each name is read there with getColumnIndexOrThrow, so
     * every entry must exist in the zip table or the read throws.
     */
    private static final String[] zipInfoColumns = {
            "_id",
            "zip_Name",
            "new_version_zip",
            "force_download",
            "md5_zip",
            "url_zip",
            "size_zip",
            "download_finished",
            "update_time",
            "md5_system_patch_zip",
            "size_system_patch_zip",
            "md5_data",
            "size_data",
            "update_type",
            "new_version_data",
            "dialog_content"};

    /**
     * Shared by queryZipInfoFinished and queryZipInfoAll, which differ only in their selection.
     * Both read these columns by name.
     */
    private static final String[] zipSystemInfoColumns = {
            "_id",
            "zip_Name",
            "new_version_zip",
            "from_version_zip",
            "zip_system_Name",
            "patch_finished_path",
            "zip_data_Name",
            "size_data",
            "patch_finished",
            "update_type",
            "update_time",
            "new_version_data",
            "md5_data"};


    /**
     * Projection for queryZipPatchInfo, which pairs the system patch name, md5 and size with the
     * zip name they belong to.
     */
    private static final String[] zipSystemPatchColumns = {
            "_id",
            "zip_system_Name",
            "new_version_zip",
            "md5_system_patch_zip",
            "size_system_patch_zip",
            "update_time",
            "zip_Name"};

    /**
     * Projection for queryInstallInfo. Every entry is read by name there, and new_version_code is
     * read twice: once as an int and once as text for the confirmation preference key.
     */
    private static final String[] installColumns = {
            "_id",
            "pkg_name",
            "force_install",
            "force_download",
            "file_name",
            "patch_file_name",
            "sau_type",
            "new_version_code",
            "icon_exists",
            "md5_all",
            "type",
    };

    private static final String[] upgradeInfoColumns = {
            "_id",
            "current_version",
            "new_version",
            "cfg_value",
            "update_type",
            "download_url",
            "file_name",
            "file_md5",
            "file_size",
            "error_type",
            "error_key",
            "upgrade_status",
            "download_size",
            "download_id",
            "download_file",
            "work_path",
            "upgrade_result",
            "feedback_result",
            "feedback_fail_time",
            "reboot_retry_time",
            "start_dialog_type",
            "start_dialog_text",
            "start_dialog_title",
            "succ_notify_text",
            "succ_notify_title",
            "succ_notify_url",
            "fail_dialog_type",
            "fail_dialog_text",
            "fail_dialog_title",
            "patch_all_num",
            "patch_succ_num"
    };

    /*
     * TABLE DATARES COLUMNS
     */
    private static final String[] dataResColumns = {
            "_id",
            "business_code",
            "current_version",
            "new_version",
            "cfg_value",
            "update_type",
            "download_url",
            "file_name",
            "file_md5",
            "file_size",
            "expect_path",
            "expect_perm",
            "bind_pkgs",
            "se_ctx",
            "res_type",
            "upgrade_status",
            "download_size",
            "download_id",
            "download_file",
            "temp_path",
            "work_path",
            "upgrade_result",
            "error_type",
            "error_key",
            "feedback_result",
            "feedback_fail_time",
            "upgrade_flag",
            "check_time",
            "download_time"
     };

    /**
     * Projection for queryFirstDialogInfo. The index notes are not relied on, because the reader
     * looks each column up by name.
     */
    private static final String[] dialogColumns = {
            "pkg_name", // 0
            "dialog_title", // 1
            "dialog_content", // 2
            "is_display_cancel", // 3
            "upgrade_status", // 4
            "new_version_code", // 5
            "file_name" // 6
     };

    /**
     * Same as dialogColumns plus the two force flags. queryEuropeDialogInfo requires both flags to
     * be non-zero before it considers a row.
     */
    private static final String[] europeDialogColumns = {
            "pkg_name", // 0
            "dialog_title", // 1
            "dialog_content", // 2
            "is_display_cancel", // 3
            "upgrade_status", // 4
            "new_version_code", // 5
            "file_name", // 6
            "force_download", // 7
            "force_install" // 8
    };

    /*
     * TABLE ZIPINFO COLUMNS
     */
    private static final String[] zipDialogColumns = {
            "_id", // 0
            "zip_Name", // 1
            "new_version_zip", // 2
            "new_version_data", // 3
            "update_type", // 4
            "download_finished", // 5
            "patch_finished", // 6
            "dialog_content", // 7
            "patch_finished_path", // 8
            "zip_data_Name" // 9
    };

    /**
     * Projection for queryAppUpdateInfo. patch_finished and upgrade_status feed the download
     * status mapping there and are not copied into fields of their own.
     */
    private static final String[] appUpdateColumns = {
            "_id",
            "new_version_code", //1
            "new_version_name", //2
            "description",      //3
            "size",             //4
            "force_download",   //5
            "force_install",    //6
            "can_use_old",      //7
            "icon_exists",      //8
            "patch_finished",   //9
            "file_name",        //10
            "downloaded_size",  //11
            "upgrade_status"   //12
    };

    /**
     * Projection for queryDataResUpdateInfo. download_id is read only to check whether a recorded
     * download is still known to DownloadHelper.
     */
    private static final String[] dataResUpdateColumns = {
            "_id",               //0
            "business_code",   //1
            "current_version",//2
            "new_version",    //3
            "file_size",      //4
            "upgrade_status", //5
            "download_size",   //6
            "download_id"    //7
    };

    /*
     * TABLE PKG_NAME COLUMNS
     */
    private static final String[] upgradeStatusColumns = {
            "_id", // 0
            "upgrade_status"  // 1
    };

    /*
    * TABLE PKG_NAME COLUMNS
    */
    private static final String[] versionColumns = {
            "_id", // 0
            "new_version_code", // 1
            "new_version_name"  // 2
    };

    /*
     * TABLE PKG_NAME COLUMNS
     */
    private static final String[] cfgMd5Columns = {
            "_id", // 0
            "cfg_md5"  // 1
    };

    /**
     * Read by position, not by name. queryPkgNames takes index 1 as the package name, and
     * reconcileUpdateState takes index 1 and index 2 as package and file name, so inserting or
     * moving an entry changes what those loops read.
     */
    private static final String[] pkgVersionColumns = {
            "_id", // 0
            "pkg_name", // 1
            "file_name", // 2
            "new_version_code"  // 3
    };

    /*
     * TABLE PKG_NAME COLUMNS
     */
    private static final String[] oldFileDirColumns = {
            "_id", // 0
            "pkg_name", // 1
            "old_file_dir"  // 2
    };

    /**
     * hasPkgRecord reads index 1, so pkg_name must stay second.
     */
    private static final String[] pkgNameColumns = {
            "_id", // 0
            "pkg_name"  // 1
    };

    private static final String[] zipIdPatchColumns = {
            "_id", // 0
            "new_version_zip", // 1
            "download_finished"  // 2
    };

    /**
     * queryZipName reads index 1, so zip_Name must stay second.
     */
    private static final String[] zipNameColumns = {
            "_id", // 0
            "zip_Name"  // 1
    };

    /**
     * queryZipPatchFinished reads index 1, so patch_finished must stay second.
     */
    private static final String[] patchFinishedColumns = {
            "_id", // 0
            "patch_finished"  // 1
    };

    /*
     * TABLE PKG_NAME COLUMNS
     */
    private static final String[] pkgStatusColumns = {
            "pkg_name", // 0
            "upgrade_status"  // 1
    };

    /*
    * TABLE PKG_NAME COLUMNS
    */
    private static final String[] patchFileColumns = {
            "pkg_name", // 0
            "patch_file_name", //1
            "file_name" // 2
    };


    /**
     * queryZipUpdateTime reads index 1. download_finished is projected but never read.
     */
    private static final String[] zipUpdateTimeColumns = {
            "download_finished", // 0
            "update_time"  // 1
    };

    /**
     * queryZipUpdateType reads index 1. download_finished is projected but never read.
     */
    private static final String[] zipUpdateTypeColumns = {
            "download_finished", // 0
            "update_type"  // 1
    };

    /**
     * removeOutdatedPkg reads this projection by name, but checkSelfUpgradeResult reads index 2 as
     * new_version_code, so that entry must keep its place.
     */
    private static final String[] installStatusColumns = {
            "_id",                //[0]
            "pkg_name",            //[1]
            "new_version_code",    //[2]
            "file_name",        //[3]
            "patch_file_name",    //[4]
            "upgrade_status"    //[5]
    };

    /**
     * Wraps one key as selection arguments. The argument has static type String, so String.valueOf
     * resolves to the Object overload and a null key becomes the text "null" instead of throwing.
     * The query then matches only rows whose key is literally that text.
     */
    private static String[] selectionArgs(String value) {
        return new String[] { String.valueOf(value) };
    }

	/**
	 * Inserts an app row only when pkg_name holds a non-empty value. The value is cast to String,
	 * so a non-String pkg_name throws ClassCastException before anything is written.
	 */
	public static void insertPkgRecord(Context context, Uri uri, ContentValues inserValues) {
        String pkgName = (String)inserValues.get("pkg_name");
        if(pkgName == null || "".equals(pkgName))
            return;
        // The flag is written before the insert and regardless of its result. If no row appears,
        // the first pass of reconcileUpdateState finds the flag set without a row for listed
        // packages and clears it.
        new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO).putBoolean(pkgName, true);
        context.getContentResolver().insert(uri, inserValues);
	}

    /**
     * Same non-empty name guard as insertPkgRecord, but zip rows have no preference flag to keep
     * in step.
     */
    public static void insertZipRecord(Context context, Uri uri, ContentValues inserValues) {
        String zipName = (String)inserValues.get("zip_Name");
        if(zipName == null || "".equals(zipName))
            return;
        context.getContentResolver().insert(uri, inserValues);
    }

    /**
     * Returns the row count the provider reports, which is 0 when no row has that package name.
     */
    public static int updatePkgRecord(Context context, Uri uri, ContentValues updateValues, String updatePkg) {
        String clause = "pkg_name=?";
        return context.getContentResolver().update(uri, updateValues, clause, selectionArgs(updatePkg));
    }

    /**
     * Always returns an object: it is filled from the first matching row when there is one and
     * left at its defaults otherwise. patch_file_name lands in appLabel and icon_exists in flags,
     * and deleteInstallFiles relies on appLabel holding that patch path.
     */
    public static AppInstallInfo queryInstallInfo(Context context, String updatePkg){
        AppInstallInfo installInfo = new AppInstallInfo();
        Cursor cursor = null;
        String whereInfo = "pkg_name=?";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        cursor = context.getContentResolver().query(allPkgInfoUri, installColumns, whereInfo, selectionArgs(updatePkg), null);
        SharedPrefManager installPref = new SharedPrefManager(context, SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                installInfo.pkgName = cursor.getString(cursor.getColumnIndexOrThrow("pkg_name"));
                installInfo.forceInstall = cursor.getInt(cursor.getColumnIndexOrThrow("force_install"));
                installInfo.forceDownload = cursor.getInt(cursor.getColumnIndexOrThrow("force_download"));
                installInfo.newApkFileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                installInfo.appLabel = cursor.getString(cursor.getColumnIndexOrThrow("patch_file_name"));
                installInfo.sauType = cursor.getInt(cursor.getColumnIndexOrThrow("sau_type"));
                installInfo.verCode = cursor.getInt(cursor.getColumnIndexOrThrow("new_version_code"));
                installInfo.flags = cursor.getInt(cursor.getColumnIndexOrThrow("icon_exists"));
                installInfo.sourceType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                installInfo.md5All = cursor.getString(cursor.getColumnIndexOrThrow("md5_all"));

                // The version is re-read as text to build the confirmation key, so package "a.b"
                // at version 12 gives key "a.b_12". A missing key yields 2, the same default and
                // key shape that the two dialog queries test.
                String verCode = cursor.getString(cursor.getColumnIndexOrThrow("new_version_code"));
                installInfo.dialogMode = installPref.getIntOrDefault(
                        installInfo.pkgName + "_" + verCode, 2);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // status is set to 1 whether or not a row was found, so it does not tell callers that a
        // record exists.
        installInfo.status = 1;
        return installInfo;
    }

    /**
     * set the pkg_name status to unDownload:
     * reset the download state and clear the patch file name, file name and old file dir
     * @param context
     * @param updatePkg
     */
    public static void resetPkgDownloadState(Context context, String updatePkg) {
        // Clears download and patch progress and the three path columns for one package. It leaves
        // the HAS_UPDATE_INFO flag and any PACKAGES_DOWNLOAD_ID entry as they are, so a pending
        // download request is not cancelled here.
        String whereInfo = "pkg_name=?";
        ContentResolver resolver = context.getContentResolver();
        ContentValues iniValues = new ContentValues();
        iniValues.put("downloaded_size", 0);
        iniValues.put("download_finished", 0);
        iniValues.put("patch_finished", 0);
        iniValues.put("upgrade_status", 0);
        // Paths are reset to empty text rather than NULL, so later readers of these columns
        // receive "".
        iniValues.put("patch_file_name", "");
        iniValues.put("file_name", "");
        iniValues.put("old_file_dir", "");
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        // The update count only decides which log line is written; a missing package is not
        // reported to the caller.
        int updateRet = resolver.update(allPkgInfoUri, iniValues, whereInfo, selectionArgs(updatePkg));
        if(updateRet > 0) {
            SauLogUtil.infoC("DbHelper", "setPkgStatusToUnDownload " + updatePkg +" success!");
        } else {
            SauLogUtil.infoC("DbHelper", "setPkgStatusToUnDownload " + updatePkg +" fail!");
        }
	}

	/**
	 * Records download progress. upgrade_status becomes 2 on every call, and status_updating is
	 * set to 1 only when the caller passes 0; any other value leaves that column as stored.
	 */
	public static void updateDownloadedSize(Context context, String updatePkg, int size, int updatingStatus) {
        String whereInfo = "pkg_name=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("downloaded_size", size);
        updateValues.put("upgrade_status", 2);
        if (updatingStatus == 0) {
            updateValues.put("status_updating", 1);
        }
        Uri updateUri = UpdateInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, selectionArgs(updatePkg));
	}


    /* the downloaded size is reset only when the status is 5 */
    public static void updateUpgradeStatus(Context context, String updatePkg, int status) {
        SauLogUtil.infoC("DbHelper", "updateUpgradeStatus!!  pkg=" + updatePkg + ", status=" + status);
        String whereInfo = "pkg_name=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("upgrade_status", status);
        if (status == 5) {
            updateValues.put("downloaded_size", 0);
        }
        Uri updateUri = UpdateInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, selectionArgs(updatePkg));
    }

	/**
	 * Marks a package downloaded by setting download_finished to 1 and upgrade_status to 4. The
	 * downloaded file name goes into patch_file_name, the column that queryPatchInfoList and
	 * removeOutdatedPkg later read as the patch file. file_name is written only later, by
	 * markPatchFinished.
	 */
	public static void markDownloadSuccess(Context context, String updatePkg, String downloadFileName) {
        SauLogUtil.infoC("DbHelper", "download success!!  pkg=" + updatePkg);
        String whereInfo = "pkg_name=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("download_finished", 1);
        updateValues.put("patch_file_name", downloadFileName);
        // Status 4 is one of the values reconcileUpdateState deletes, so a row still at 4 when
        // reconciliation runs is removed along with its flag.
        updateValues.put("upgrade_status", 4);
        Uri updateUri = UpdateInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, selectionArgs(updatePkg));
	}

    /**
     * Setting download_finished to 1 is what makes this row visible to the many zip methods that
     * select on download_finished=1 instead of on a name.
     */
    public static void markZipDownloadSuccess(Context context, String updateZip) {
        SauLogUtil.debugSwitchZ("DbHelper", "zip download success!!  pkg=" + updateZip);
        String whereInfo = "zip_Name=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("download_finished", 1);
        Uri updateUri = ZipInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, selectionArgs(updateZip));
    }

    /**
     * set the zip system name for the zip that is not downloaded yet
     *
     * @param context
     * @param zipSystemUpdate name of zip for system update
     */
    public static void updateZipSystemName(Context context, String zipSystemUpdate) {
        SauLogUtil.debugSwitchZ("DbHelper", "zip update zip_system_name  name=" + zipSystemUpdate);
        ContentValues updateValues = new ContentValues();
        updateValues.put("zip_system_Name", zipSystemUpdate);
        // The selection has no name term, so every zip row with download_finished=0 receives this
        // system name, not just one zip.
        String whereInfo = "download_finished=0";
        Uri updateUri = ZipInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, null);
    }

    /**
     * set the zip data name for the zip that is not downloaded yet
     *
     * @param context
     * @param zipName name of the zip data
     */
    public static void updateZipDataName(Context context, String zipName) {
        SauLogUtil.debugSwitchZ("DbHelper", "zip update zip_data_name  name=" + zipName);
        ContentValues updateValues = new ContentValues();
        updateValues.put("zip_data_Name", zipName);
        // As in updateZipSystemName, every zip row that is not yet downloaded is updated, whatever
        // its name.
        String whereInfo = "download_finished=0";
        Uri updateUri = ZipInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, null);
    }

    /**
     * reset the update time to 0 and set the update type to 8 for the downloaded zip
     * @param context
     */
    public static void markZipSystemUpdated(Context context) {
        SauLogUtil.debugSwitchZ("DbHelper", "zip update system success!");
        ContentValues updateValues = new ContentValues();
        updateValues.put("update_time", 0);
        // update_type is replaced, not combined with the old value. Because 8 & 4 is 0,
        // checkZipFileState no longer reaches its state-3 branch for these rows, and update_time 0
        // makes it report 1.
        updateValues.put("update_type", 8);
        // Applies to every finished zip row at once.
        String whereInfo = "download_finished=1";
        Uri updateUri = ZipInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, null);
    }

    /**
     * With update_time at 0, checkZipFileState reports 1 rather than 2, unless its patch check
     * forces 3.
     */
    public static void resetZipUpdateTime(Context context) {
        SauLogUtil.debugSwitchZ("DbHelper", "zip change update time to 0");
        ContentValues updateValues = new ContentValues();
        updateValues.put("update_time", 0);
        String whereInfo = "download_finished=1";
        Uri updateUri = ZipInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, null);
    }


	/**
	 * Returns true when at least one row was updated. The new app path goes into file_name with
	 * patch_finished 1 and status 7; queryPendingVersionCode selects such rows, and
	 * reconcileUpdateState later checks that this path still exists.
	 */
	public static boolean markPatchFinished(Context context, String updatePkg, String newAppPath) {
        String whereInfo = "pkg_name=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("patch_finished", 1);
        updateValues.put("file_name", newAppPath);
        updateValues.put("upgrade_status", 7);
        Uri updateUri = UpdateInfoContract.contentUri;
        int updateNum = context.getContentResolver().update(updateUri, updateValues, whereInfo, selectionArgs(updatePkg));
        return (updateNum != 0);
	}

    /**
     * Updates every finished zip row. The stored path is what queryZipInfoFinished returns as
     * zipPatchPath and what queryZipUpdateState places in dialogTitle. Setting patch_finished to 1
     * also stops checkZipFileState from returning state 3.
     */
    public static void markZipPatchFinished(Context context, String newPatchPath) {
        SauLogUtil.debugSwitchZ("DbHelper", "zip update patch finished  newPatchPath=" + newPatchPath);
        ContentValues updateValues = new ContentValues();
        updateValues.put("patch_finished", 1);
        updateValues.put("patch_finished_path", newPatchPath);
        String whereInfo = "download_finished=1";
        Uri updateUri = ZipInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, null);
    }

    /**
     * Writes 1 or 0 for one package. resetAllStatusUpdating is the bulk counterpart that clears
     * every row still at 1.
     */
    public static void updateStatusUpdating (Context context, String updatePkg, boolean isUpdating) {
        String whereInfo = "pkg_name=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("status_updating", isUpdating ? 1 : 0);
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        context.getContentResolver().update(allPkgInfoUri, updateValues, whereInfo, selectionArgs(updatePkg));

        SauLogUtil.infoC("DbHelper", "updateStatusUpdating pkg=" + updatePkg + ", updating=" + isUpdating);
    }

    public static void resetAllStatusUpdating(Context context) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("status_updating", 0);
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        // Only rows currently at 1 are touched, so the logged count is the number of packages that
        // were marked as updating.
        int updateRet = context.getContentResolver().update(allPkgInfoUri, updateValues, "status_updating=1", null);

        SauLogUtil.infoC("DbHelper", "resetAllStatusUpdating " + updateRet);
    }


	/**
	 * Removes one package's row and its side state in this order: the HAS_UPDATE_INFO flag, the
	 * row, any pending download request, and finally the shown-app count when a row was actually
	 * deleted. Returns the number of deleted rows.
	 */
	public static int deletePkgRecord(Context context, String pkgName) {
        // A null name returns 0 before any flag, row or download is touched.
        if(null == pkgName) {
            SauLogUtil.warn("DbHelper", "when delete pkg, pkg is null");
            return 0;
        }

        SharedPrefManager sharedPfileMap = new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);
        // The flag is cleared even when no row exists, so a later reconcileUpdateState run takes
        // its delete branch for this package.
        sharedPfileMap.putBoolean(pkgName, false);

        String whereInfo = "pkg_name=?";
        Uri deletedPkgInfoUri = UpdateInfoContract.contentUri;
        int delNum = context.getContentResolver().delete(deletedPkgInfoUri, whereInfo, selectionArgs(pkgName));

        // cancel a pending download request of this package
        SharedPrefManager downloadRequest = new SharedPrefManager(context, SharedPrefManager.PACKAGES_DOWNLOAD_ID);
        // -1 marks that no request is stored. A stored id is cancelled and reset to -1 even if no
        // row was deleted, and the reset keeps a second call from cancelling the same id again.
        long requestId = downloadRequest.getLongOrDefault(pkgName, -1L);
        if(-1L != requestId) {
            DownloadHelper.getInstance().cancelDownload(requestId);
            downloadRequest.putLong(pkgName, -1L);
        }

        // updateAppShowNum runs only when a row was actually removed.
        if(delNum > 0) {
            CommonUtil.updateAppShowNum(context);
        }

        return delNum;
	}

    /**
     * The or-clause deletes the named row and also every finished zip row, whatever its name.
     * Called with "z1", it removes an unfinished "z1" and a finished "z2" alike.
     */
    public static void deleteZipRecord(Context context, String zipName) {
        String whereInfo = "zip_Name=? or download_finished=1";
        Uri deleteZipInfoUri = ZipInfoContract.contentUri;
        context.getContentResolver().delete(deleteZipInfoUri, whereInfo, selectionArgs(zipName));
    }

	/**
	 * Returns a raw list of DownloadInfo for every row with download_finished=0 and an
	 * upgrade_status other than 2. A missing cursor yields an empty list. Unlike the single-row
	 * readers, this method copies force_install into option.
	 */
	public static ArrayList queryUnfinishedDownloads(Context context) {
		ArrayList downloadInfoArray = new ArrayList();
		Cursor cursor = null;
        String whereInfo = "download_finished=0 and upgrade_status<>2";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
		cursor = context.getContentResolver().query(allPkgInfoUri, downloadInfoColumns, whereInfo, null, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.pkgName = cursor.getString(cursor.getColumnIndexOrThrow("pkg_name"));
				downloadInfo.fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
				downloadInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				downloadInfo.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
				downloadInfo.md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5_patch"));
                downloadInfo.md5All = cursor.getString(cursor.getColumnIndexOrThrow("md5_all"));
				downloadInfo.size = cursor.getInt(cursor.getColumnIndexOrThrow("size"));
				downloadInfo.forceDownload = cursor.getInt(cursor.getColumnIndexOrThrow("force_download"));
				downloadInfo.downloadFileName = cursor.getString(cursor.getColumnIndexOrThrow("download_file_name"));
				downloadInfo.flags = cursor.getInt(cursor.getColumnIndexOrThrow("icon_exists"));
				downloadInfo.option = cursor.getInt(cursor.getColumnIndexOrThrow("force_install"));
                downloadInfo.version = cursor.getInt(cursor.getColumnIndexOrThrow("new_version_code"));
                // The third DownloadExtra argument is 0 here, 2 in queryPkgInfoNeedDownload and
                // the caller's startType in queryDownloadInfoWithType. The serialized text is
                // stored in extraData.
                downloadInfo.extraData = new DownloadExtra(downloadInfo.pkgName, downloadInfo.type,
                        0, downloadInfo.size, downloadInfo.md5, downloadInfo.md5All).toExtraString();
				downloadInfoArray.add(downloadInfo);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return downloadInfoArray;
	}

    /**
     * @param context
     * @return zip update info of the zip saved in preferences, null if none is saved
     */
    public static ZipVersionInfo queryZipUpdateInfo(Context context){
        // Returns null only when the zip_pkg preference equals "". When the named zip has no row,
        // a default ZipVersionInfo is returned instead, so callers must handle both outcomes.
        ZipVersionInfo zipInfo = new ZipVersionInfo();
        SharedPrefManager zipUpdateInfo = new SharedPrefManager(context, SharedPrefManager.NEW_VERSION_INFO);
        String updateZipPkg = zipUpdateInfo.getString("zip_pkg");
        if ("".equals(updateZipPkg))
            return null;
        String whereInfo = "zip_Name=?";
        Cursor cursor = null;
        Uri zipInfoUri = ZipInfoContract.contentUri;
        cursor = context.getContentResolver().query(zipInfoUri, zipInfoColumns, whereInfo, selectionArgs(updateZipPkg), null);
        try {
            // Loops over all matches and overwrites the same object, so when there are several
            // rows for one name the last one wins. Columns land in fields as named in the code:
            // download_finished in downloadType, update_time in zipSplit, md5_system_patch_zip in
            // zipSubDir, size_system_patch_zip in zipSha1, md5_data in forceInstall, size_data in
            // zipExtra, update_type in retryCount and new_version_data in downloadPath.
            while (cursor != null && cursor.moveToNext()) {
                zipInfo.zipName = cursor.getString(cursor.getColumnIndexOrThrow("zip_Name"));
                zipInfo.newVer = cursor.getString(cursor.getColumnIndexOrThrow("new_version_zip"));
                zipInfo.forceDownload = cursor.getInt(cursor.getColumnIndexOrThrow("force_download"));
                zipInfo.zipMd5 = cursor.getString(cursor.getColumnIndexOrThrow("md5_zip"));
                zipInfo.url = cursor.getString(cursor.getColumnIndexOrThrow("url_zip"));
                zipInfo.zipSize = cursor.getInt(cursor.getColumnIndexOrThrow("size_zip"));
                zipInfo.downloadType = cursor.getInt(cursor.getColumnIndexOrThrow("download_finished"));
                zipInfo.zipSplit = cursor.getInt(cursor.getColumnIndexOrThrow("update_time"));
                zipInfo.zipSubDir = cursor.getString(cursor.getColumnIndexOrThrow("md5_system_patch_zip"));
                zipInfo.zipSha1 = cursor.getInt(cursor.getColumnIndexOrThrow("size_system_patch_zip"));
                zipInfo.forceInstall = cursor.getString(cursor.getColumnIndexOrThrow("md5_data"));
                zipInfo.zipExtra = cursor.getInt(cursor.getColumnIndexOrThrow("size_data"));
                zipInfo.retryCount = cursor.getInt(cursor.getColumnIndexOrThrow("update_type"));
                zipInfo.downloadPath = cursor.getString(cursor.getColumnIndexOrThrow("new_version_data"));

                // The config object is rebuilt from those fields for each row, so only the last
                // row's joined text stays in downloadDir.
                ZipConfigInfo configInfo = new ZipConfigInfo( 
                    zipInfo.zipName, zipInfo.zipMd5, zipInfo.zipSize, zipInfo.newVer, 
                    zipInfo.zipSubDir,zipInfo.zipSha1, zipInfo.forceInstall, 
                    zipInfo.zipExtra, zipInfo.retryCount, zipInfo.downloadPath);
                // "zip" and the ten config fields are joined with "&" in constructor order. For
                // example zip "z", md5 "m" and size 10 start the text "zip&z&m&10&".
                zipInfo.downloadDir = "zip&" + configInfo.zipName+"&"
                                    + configInfo.zipMd5+"&"
                                    + configInfo.zipSize+"&"
                                    + configInfo.newVersion+"&"
                                    + configInfo.systemPatchMd5+"&"
                                    + configInfo.systemPatchSize+"&"
                                    + configInfo.dataMd5+"&"
                                    + configInfo.dataSize+"&"
                                    + configInfo.updateType+"&"
                                    + configInfo.newDataVersion;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return zipInfo;
    }


    /**
     * Never returns null. With no finished row, or no cursor, the default ZipUpdateInfo comes
     * back; with several finished rows, the last one read wins.
     */
    public static ZipUpdateInfo queryZipInfoFinished(Context context){
        ZipUpdateInfo updateZipInfo = new ZipUpdateInfo();
        Cursor cursor = null;
        String whereInfo = "download_finished=1";
        Uri zipInfoUri = ZipInfoContract.contentUri;
        cursor = context.getContentResolver().query(zipInfoUri, zipSystemInfoColumns, whereInfo, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                updateZipInfo.zipName = cursor.getString(cursor.getColumnIndexOrThrow("zip_Name"));
                updateZipInfo.newVer = cursor.getString(cursor.getColumnIndexOrThrow("new_version_zip"));
                updateZipInfo.fromVer = cursor.getString(cursor.getColumnIndexOrThrow("from_version_zip"));
                updateZipInfo.zipSystemName = cursor.getString(cursor.getColumnIndexOrThrow("zip_system_Name"));
                updateZipInfo.zipPatchPath = cursor.getString(cursor.getColumnIndexOrThrow("patch_finished_path"));
                updateZipInfo.zipDataName =  cursor.getString(cursor.getColumnIndexOrThrow("zip_data_Name"));
                updateZipInfo.zipDataSize = cursor.getInt(cursor.getColumnIndexOrThrow("size_data"));
                updateZipInfo.patchFinished = cursor.getInt(cursor.getColumnIndexOrThrow("patch_finished"));
                updateZipInfo.updateType = cursor.getInt(cursor.getColumnIndexOrThrow("update_type"));
                updateZipInfo.updateTime = cursor.getInt(cursor.getColumnIndexOrThrow("update_time"));
                updateZipInfo.newDataVer = cursor.getString(cursor.getColumnIndexOrThrow("new_version_data"));
                updateZipInfo.zipDataMd5 = cursor.getString(cursor.getColumnIndexOrThrow("md5_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateZipInfo;
    }


   /**
    * Same mapping as queryZipInfoFinished, but the selection also admits rows with
    * download_finished=0. Rows holding any other value in that column are still skipped.
    */
   public static ZipUpdateInfo queryZipInfoAll(Context context){
        ZipUpdateInfo updateZipInfo = new ZipUpdateInfo();
        Cursor cursor = null;
        String whereInfo = "download_finished=1 or download_finished=0";
        Uri zipInfoUri = ZipInfoContract.contentUri;
        cursor = context.getContentResolver().query(zipInfoUri, zipSystemInfoColumns, whereInfo, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                updateZipInfo.zipName = cursor.getString(cursor.getColumnIndexOrThrow("zip_Name"));
                updateZipInfo.newVer = cursor.getString(cursor.getColumnIndexOrThrow("new_version_zip"));
                updateZipInfo.fromVer = cursor.getString(cursor.getColumnIndexOrThrow("from_version_zip"));
                updateZipInfo.zipSystemName = cursor.getString(cursor.getColumnIndexOrThrow("zip_system_Name"));
                updateZipInfo.zipPatchPath = cursor.getString(cursor.getColumnIndexOrThrow("patch_finished_path"));
                updateZipInfo.zipDataName =  cursor.getString(cursor.getColumnIndexOrThrow("zip_data_Name"));
                updateZipInfo.zipDataSize = cursor.getInt(cursor.getColumnIndexOrThrow("size_data"));
                updateZipInfo.patchFinished = cursor.getInt(cursor.getColumnIndexOrThrow("patch_finished"));
                updateZipInfo.updateType = cursor.getInt(cursor.getColumnIndexOrThrow("update_type"));
                updateZipInfo.updateTime = cursor.getInt(cursor.getColumnIndexOrThrow("update_time"));
                updateZipInfo.newDataVer = cursor.getString(cursor.getColumnIndexOrThrow("new_version_data"));
                updateZipInfo.zipDataMd5 = cursor.getString(cursor.getColumnIndexOrThrow("md5_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateZipInfo;
    }



    /**
     * Reads every finished zip row into one object, so the last row wins. With no finished row,
     * the defaults come back.
     */
    public static ZipPatchInfo queryZipPatchInfo(Context context) {
        ZipPatchInfo zipPatchInfo = new ZipPatchInfo();
        Cursor cursor = null;
        String whereInfo = "download_finished=1";
        Uri zipInfoUri = ZipInfoContract.contentUri;
        cursor = context.getContentResolver().query(zipInfoUri, zipSystemPatchColumns, whereInfo, null, null);

        try {
            while (cursor != null && cursor.moveToNext()) {
                zipPatchInfo.name = cursor.getString(cursor.getColumnIndexOrThrow("zip_system_Name"));
                zipPatchInfo.newVer = cursor.getString(cursor.getColumnIndexOrThrow("new_version_zip"));
                zipPatchInfo.downloadedMd5 = cursor.getString(cursor.getColumnIndexOrThrow("md5_system_patch_zip"));
                zipPatchInfo.downloadedSize = cursor.getInt(cursor.getColumnIndexOrThrow("size_system_patch_zip"));
                zipPatchInfo.updateTime = cursor.getInt(cursor.getColumnIndexOrThrow("update_time"));
                zipPatchInfo.zipName = cursor.getString(cursor.getColumnIndexOrThrow("zip_Name"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return zipPatchInfo;
    }

    /**
     * download info of a package that is not downloaded yet
     * @param context
     * @param pkgName
     * @return
     */
    public static DownloadInfo queryPkgInfoNeedDownload(Context context, String pkgName) {
        // Takes only the first row that is still undownloaded, and returns a default DownloadInfo,
        // not null, when there is none. option is not filled here, unlike in
        // queryUnfinishedDownloads.
        DownloadInfo downloadInfo = new DownloadInfo();
        Cursor cursor = null;
        String whereInfo = "pkg_name=? and download_finished=0";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        cursor = context.getContentResolver().query(allPkgInfoUri, downloadInfoColumns, whereInfo, selectionArgs(pkgName), null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                downloadInfo.pkgName = cursor.getString(cursor.getColumnIndexOrThrow("pkg_name"));
                downloadInfo.fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                downloadInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                downloadInfo.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                downloadInfo.md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5_patch"));
                downloadInfo.md5All = cursor.getString(cursor.getColumnIndexOrThrow("md5_all"));
                downloadInfo.size = cursor.getInt(cursor.getColumnIndexOrThrow("size"));
                downloadInfo.forceDownload = cursor.getInt(cursor.getColumnIndexOrThrow("force_download"));
                downloadInfo.downloadFileName = cursor.getString(cursor.getColumnIndexOrThrow("download_file_name"));
                downloadInfo.flags = cursor.getInt(cursor.getColumnIndexOrThrow("icon_exists"));
                downloadInfo.version = cursor.getInt(cursor.getColumnIndexOrThrow("new_version_code"));
                downloadInfo.extraData = new DownloadExtra(downloadInfo.pkgName, downloadInfo.type,
                        2, downloadInfo.size, downloadInfo.md5, downloadInfo.md5All).toExtraString();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadInfo;
    }

    /**
     * version code of the patched but not installed version of this pkg
     * @param context
     * @param pkgName
     * @return
     */
    public static int queryPendingVersionCode(Context context, String pkgName) {
        // Returns new_version_code, index 1 of versionColumns, from a row that is downloaded and
        // patched but not installed. Returns 0 when there is no such row.
        int ret = 0;
        Cursor cursor = null;
        String whereInfo = "pkg_name=? and download_finished=1 and patch_finished=1 and install_finished=0";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        cursor = context.getContentResolver().query(allPkgInfoUri, versionColumns, whereInfo, selectionArgs(pkgName), null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }


    /**
     * Same selection as queryPendingVersionCode, but reads index 2, new_version_name, and defaults
     * to the text "0".
     */
    public static String queryPendingVersionName(Context context, String pkgName) {
        String ret = "0";
        Cursor cursor = null;
        String whereInfo = "pkg_name=? and download_finished=1 and patch_finished=1 and install_finished=0";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        cursor = context.getContentResolver().query(allPkgInfoUri, versionColumns, whereInfo, selectionArgs(pkgName), null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(2);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Unlike queryPendingVersionCode, no progress columns are checked: any row for the package
     * supplies its code, and 0 means no row.
     */
    public static int queryVersionCode(Context context, String pkgName) {
        int ret = 0;
        Cursor cursor = null;
        String whereInfo = "pkg_name=?";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        cursor = context.getContentResolver().query(allPkgInfoUri, versionColumns, whereInfo, selectionArgs(pkgName), null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }
	
    /**
     * Returns cfg_md5, index 1 of cfgMd5Columns, or "" when the package has no row.
     */
    public static String queryCfgMd5(Context context, String pkgName) {
        String ret = "";
        Cursor cursor = null;
        String whereInfo = "pkg_name=?";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        cursor = context.getContentResolver().query(allPkgInfoUri, cfgMd5Columns, whereInfo, selectionArgs(pkgName), null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Collects index 1, pkg_name, from every app row because there is no selection. Duplicate rows
     * for one package give duplicate entries, and the list is empty when no cursor is returned.
     */
    public static List queryPkgNames(Context context) {
        List list = new ArrayList();
        Cursor cursor = null;
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        cursor = context.getContentResolver().query(allPkgInfoUri, pkgVersionColumns, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                list.add(cursor.getString(1));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * update old file dir for specific package name
     * @param context
     * @param updatePkg
     * @param oldFileDir
     */
    public static void updateOldFileDir(Context context, String updatePkg, String oldFileDir) {
        ContentResolver resolver = context.getContentResolver();
        String whereInfo = "pkg_name=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("old_file_dir", oldFileDir);
        Uri updateUri = UpdateInfoContract.contentUri;
        resolver.update(updateUri, updateValues, whereInfo, selectionArgs(updatePkg));
    }
    
    /**
     *  get old file dir for specific package name
     * @param context
     * @param updatePkg
     * @return
     */
    public static String queryOldFileDir(Context context, String updatePkg) {
        ContentResolver resolver = context.getContentResolver();
        String whereInfo = "pkg_name=?";
        Uri oldFileUri = UpdateInfoContract.contentUri;
        String oldFileDir = null;

        // Returns index 2, old_file_dir, of the first matching row, or null when there is none.
        // resetPkgDownloadState sets this column to "", so callers may see either null or "".
        Cursor cursor = resolver.query(oldFileUri, oldFileDirColumns, whereInfo, selectionArgs(updatePkg), null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                oldFileDir = cursor.getString(2);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return oldFileDir;

    }
    
    /**
     * Checks only the first row and rejects null, "" and the literal "null". The last is the text
     * selectionArgs produces for a null key.
     */
    private static boolean hasPkgRecord(Context context, String updatePkg) {
        ContentResolver resolver = context.getContentResolver();
        String whereInfo = "pkg_name=?";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        String chkPkg = null;

        Cursor cursor = resolver.query(allPkgInfoUri, pkgNameColumns, whereInfo, selectionArgs(updatePkg), null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                chkPkg = cursor.getString(1);
                if (chkPkg != null && !chkPkg.equals("") && !chkPkg.equals("null")) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the first finished zip name, rejecting null, "" and "null" as hasPkgRecord does. A
     * null result makes checkZipFileState treat the zip as absent.
     */
    private static String queryZipName(Context context) {
        String zipName = null;
        String whereInfo = "download_finished=1";
        Uri allPkgInfoUri = ZipInfoContract.contentUri;

        Cursor cursor = context.getContentResolver().query(allPkgInfoUri, zipNameColumns, whereInfo, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                zipName = cursor.getString(1);
                if (zipName != null && !zipName.equals("") && !zipName.equals("null")) {
                    return zipName;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns patch_finished of the first finished zip row. With no finished row it also returns
     * 0, so callers cannot tell an unpatched zip from no zip here.
     */
    public static int queryZipPatchFinished(Context context) {
        String whereInfo = "download_finished=1";
        Uri allPkgInfoUri = ZipInfoContract.contentUri;
        int patchFinished = 0;
        Cursor cursor = context.getContentResolver().query(allPkgInfoUri, patchFinishedColumns, whereInfo, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                patchFinished = cursor.getInt(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return patchFinished;
    }

    /**
     * Deletes every app row through a null selection, then empties the download and patch
     * directories. Unlike deletePkgRecord, it leaves HAS_UPDATE_INFO flags and
     * PACKAGES_DOWNLOAD_ID entries as they are.
     */
    public static void clearPkgUpdateData(Context context) {
        SauLogUtil.infoC("DbHelper", "delete app update info for new system version");
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        context.getContentResolver().delete(allPkgInfoUri, null, null);

        File downloadDir = CommonUtil.getDownloadDir(context);
        File patchDir = CommonUtil.getPatchDir(context);
        // Both directories are emptied but kept, because deleteRecursively never removes a
        // directory itself.
        deleteRecursively(downloadDir.getAbsolutePath());
        deleteRecursively(patchDir.getAbsolutePath());
    }



    /**
     * Deletes every zip row, then empties the app's zip directory and the two zip target
     * directories that CommonUtil returns.
     */
    public static void clearZipUpdateData(Context context) {
        SauLogUtil.infoC("DbHelper", "delete app update info for new system version");
        Uri zipInfoUri = ZipInfoContract.contentUri;
        context.getContentResolver().delete(zipInfoUri, null, null);

        File zipDir = CommonUtil.getZipDir(context);
        File zipSystemDir = CommonUtil.getSauZipTargetDir(); 
        File zipDataTmpDir = CommonUtil.getZipNormalTargetDir(); 
        deleteRecursively(zipDir.getAbsolutePath());
        deleteRecursively(zipSystemDir.getAbsolutePath());
        deleteRecursively(zipDataTmpDir.getAbsolutePath());
    }



    // deletes a file, or the files inside a directory tree
    private static void deleteRecursively(String dirName) {
        // Null or empty paths are ignored. Directories themselves are never removed: files are
        // deleted and subdirectories are recursed into, so an emptied tree keeps its folders. A
        // path that does not exist is not a directory, so delete() fails and a warning is logged.
        if(dirName == null || dirName.isEmpty()) {
            return;
        }
        File dirFile = new File(dirName);
        if(!dirFile.isDirectory()) {
            boolean isDelete = dirFile.delete();
            if (!isDelete) {
                SauLogUtil.warn("DbHelper", dirFile.getName() + " delete failed!");
            }

            return;
        }
        if(dirFile.isDirectory()) {
            String[] fileList = dirFile.list();
            if(fileList != null) {
                for(int i=0; i<fileList.length; i++) {
                    File delFile = new File(dirName + File.separator + fileList[i]);

                    if(!delFile.isDirectory()) {
                        boolean isDelete = delFile.delete();
                        if (!isDelete) {
                            SauLogUtil.warn("DbHelper", dirFile.getName() + " delete failed!");
                        }
                    }
                    else if(delFile.isDirectory()) {
                        deleteRecursively(dirName + File.separator + fileList[i]);
                    }
                }
            }
        }
    }


    /**
     * decide the real status for every pkg record in db;
     * records in error or transient status are removed from db;
     * if flag for pkg_name record is false but it exist in db, the record should be removed
     *
     * @param context
     */
    public static void reconcileUpdateState(Context context) {
        // Runs four passes in a fixed order. First it checks flag against row for each listed
        // package, then removes rows in the listed statuses, then removes ready rows whose file is
        // gone, and finally cleans up files for listed packages left without a row. The last pass
        // must come after the others so that it sees the rows they removed.
        List pkgNameList = null;

        // check record in sharedPreference and in database
        // in case of a mismatch, the sharedPF is correct and db record should be changed
        SharedPrefManager sharedPfileMap = new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO);
        // The package list is read from update_file_list.xml through SauFileUtil. When the list is
        // null, the first and last passes are skipped but the two status passes still run.
        pkgNameList = SauFileUtil.getInstance().readListFile("update_file_list.xml");
        if(pkgNameList != null) {
            for(int i=0; i<pkgNameList.size(); i++) {
                String updatePkg = (String) pkgNameList.get(i);
                // A package absent from the preference store defaults to false and so takes the
                // delete branch.
                boolean mapRecord = sharedPfileMap.getBooleanOrDefault(updatePkg, false);

                if(mapRecord) { // record exist
                    boolean hasRecord = hasPkgRecord(context, updatePkg);
                    // When a flag has no row, the table wins: only the flag is cleared, and
                    // nothing is deleted.
                    if(!hasRecord) {
                        SauLogUtil.infoC("DbHelper", updatePkg +" exists in sharedPF but not exists in database, "
                                   + "set sharedPF false.");
                        sharedPfileMap.putBoolean(updatePkg, false);
                    }
                }
                else { // record not exist
                    // deletePkgRecord also cancels any stored download request for the package,
                    // even when no row is deleted.
                    int delNum = deletePkgRecord(context, updatePkg);
                    if(delNum > 0) {
                        SauLogUtil.infoC("DbHelper", updatePkg +" not exists in sharedPF, delete item in database.");
                    }
                }
            }
        }

        // remove records in error or transient status
        ContentResolver resolver = context.getContentResolver();
        // Names are collected before any deletion, so the cursor is closed before deletePkgRecord
        // changes the table.
        ArrayList<String> errorPkg = new ArrayList<String>();
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        // Exactly seven status values are removed: -1, 3, 4, 5, 9, 10 and 11. A row in any other
        // status survives this pass.
        String whereInfo = "(upgrade_status=-1) or (upgrade_status=3) or (upgrade_status=4) or(upgrade_status=5) "
                         + "or (upgrade_status=9) or (upgrade_status=10) or (upgrade_status=11)";

        Cursor cursor = resolver.query(allPkgInfoUri, pkgVersionColumns, whereInfo, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                String localPkg = cursor.getString(1);
                errorPkg.add(localPkg);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if(!errorPkg.isEmpty()) {
            for(int i=0; i<errorPkg.size(); i++) {
                String localPkg = errorPkg.get(i);
                SauLogUtil.infoC("DbHelper", "remove wrong or transient item in database: "+ localPkg);
                deletePkgRecord(context, localPkg);
            }
        }

        // check ready records in database, remove those whose file is lost
        ArrayList<String> readyPkg = new ArrayList<String>();
        ArrayList<String> readyFile = new ArrayList<String>();
        // Ready means downloaded, patched and not installed. Index 2 of pkgVersionColumns is
        // file_name, the path that markPatchFinished stored.
        whereInfo = "download_finished=1 and patch_finished=1 and install_finished=0";
        cursor = resolver.query(allPkgInfoUri, pkgVersionColumns, whereInfo, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                String patchedPkg = cursor.getString(1);
                String patchFileName = cursor.getString(2);
                readyPkg.add(patchedPkg);
                readyFile.add(patchFileName);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // readyPkg and readyFile are filled in step, so index i pairs each path with its package.
        for(int i=0; i<readyFile.size(); i++) {
            String updatePatchFile = readyFile.get(i);
            File file = new File(updatePatchFile);
            // A missing file drops the whole record through deletePkgRecord, including its flag
            // and any pending download.
            if( !file.exists()) { // file does not exist
                SauLogUtil.error("DbHelper", "file lost: " + updatePatchFile + "  remove this item in db");
                deletePkgRecord(context, readyPkg.get(i));
            }
        }

        // delete the downloaded files of packages without a record
        if(pkgNameList != null) {
            for(int i=0; i<pkgNameList.size(); i++) {
                String updatePkg = (String) pkgNameList.get(i);
                // hasPkgRecord is asked again because the earlier passes may have removed rows for
                // packages that had one at the start.
                boolean hasOkRecord = hasPkgRecord(context, updatePkg);
                if(!hasOkRecord) {
                    deleteDownloadedFiles(context, updatePkg);
                }
            }
        }

    }

    /**
     * delete download-and-patched files for one package
     * including both download folder and patch folder
     * @param context
     * @param updatePkg
     */
    public static void deleteDownloadedFiles(Context context, String updatePkg) {
        // Empties one package's download folder and removes that package's files from the shared
        // patch folder. Only direct children of the download folder are deleted; File.delete fails
        // on a non-empty subdirectory, so nested content is left in place.
        File downloadFolder = CommonUtil.getPkgDownloadDir(context, updatePkg);
        if (downloadFolder.exists() && downloadFolder.isDirectory()) {
            File[] f = downloadFolder.listFiles();
            if(f != null) {
                for (int j = 0; j < f.length; j++) {
                    if (f[j].delete()) {
                        SauLogUtil.infoC("DbHelper", "delete files in downloadDir = " + f[j].getName());
                    }
                }
            }
        }

        // The patch folder holds files for all packages, which is why the name test below is used
        // instead of emptying the folder.
        File patchFolder = CommonUtil.getPatchDir(context);
        if(patchFolder.exists() && patchFolder.isDirectory()) {
            File[] f = patchFolder.listFiles();
            if(f != null) {
                for (int j = 0; j < f.length; j++) {
                    File tempFile = f[j];
                    // contains() is only a cheap pre-filter; the prefix before the first "-" must
                    // equal the package name. For package a.b, "a.b-12.apk" gives "a.b" and is
                    // deleted, while "a.bc-1.apk" also contains a.b but yields "a.bc" and is kept.
                    if (tempFile.getName().contains(updatePkg)) {
                        String[] fileNames = tempFile.getName().split("-");
                        if (fileNames != null && fileNames[0].equals(updatePkg)) {
                            boolean isDelete = tempFile.delete();
                            if (!isDelete) {
                                SauLogUtil.warn("DbHelper", tempFile.getName() + " delete failed!");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts rows with sau_type=2 and icon_exists exactly 1 whose package is in the installed
     * list. Because the test is an equality, a value carrying other bits, such as 9 with the bit 8
     * that queryDownloadFlag tests, is not counted. Duplicate rows for one installed package count
     * twice.
     */
    public static int countIconPkgs(Context context) {
        List installedList = CommonUtil.getInstalledPackageNames(context);
        int iconPkgNum = 0;
        String pkgName;
        ContentResolver resolver = context.getContentResolver();
        String whereInfo = "sau_type=2 and icon_exists=1";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        // Only pkg_name is projected; the selection itself filters on sau_type and icon_exists.
        String queryColumns[] = {"pkg_name"};
        Cursor iconCursor = resolver.query(allPkgInfoUri, queryColumns, whereInfo, null, null);
        try {
            while (iconCursor != null && iconCursor.moveToNext()) {
                pkgName = iconCursor.getString(0);
                if(installedList.contains(pkgName)) {
                    iconPkgNum ++;
                }
            }
        } finally {
            if (iconCursor != null) {
                iconCursor.close();
            }
        }
        return iconPkgNum;
    }

    /**
     * get list of package names with upgrade status 2 or 1
     * @param context
     * @return
     */
    public static List queryPkgsInUpgrade(Context context) {
        // Returns pkg_name, index 0 of pkgStatusColumns, for every row at status 1 or 2, keeping
        // duplicates. countUpgradingPkgs uses the same selection but counts distinct names.
        String pkgName;
        ArrayList downloadingList = new ArrayList();

        ContentResolver resolver = context.getContentResolver();
        String whereInfo = "upgrade_status=2 or upgrade_status=1";

        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        Cursor iconCursor = resolver.query(allPkgInfoUri, pkgStatusColumns, whereInfo, null, null);
        try {
            while (iconCursor != null && iconCursor.moveToNext()) {
                pkgName = iconCursor.getString(0);
                downloadingList.add(pkgName);
            }
        } finally {
            if (iconCursor != null) {
                iconCursor.close();
            }
        }
        return downloadingList;
    }

    /**
     * patch info of the packages with upgrade status 6
     * @param context
     * @return
     */
    public static List queryPatchInfoList(Context context) {

        // Builds a PatchInfo for each row at status 6 from positions 0 to 2 of patchFileColumns:
        // the package, patch_file_name as set by markDownloadSuccess, and file_name.
        String pkgName;
        String patchFileName;
        String newPkgRealFileName;

        ArrayList<PatchInfo> patchInfoList = new ArrayList<PatchInfo>();

        ContentResolver resolver = context.getContentResolver();
        String whereInfo = "upgrade_status=6";

        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        Cursor iconCursor = resolver.query(allPkgInfoUri, patchFileColumns, whereInfo, null, null);
        try {
            while (iconCursor != null && iconCursor.moveToNext()) {
                PatchInfo updatePatchInfo = new PatchInfo();
                pkgName = iconCursor.getString(0);
                patchFileName = iconCursor.getString(1);
                newPkgRealFileName = iconCursor.getString(2);
                updatePatchInfo.packageName = pkgName;
                updatePatchInfo.patchFileName = patchFileName;
                updatePatchInfo.newApkFileName = newPkgRealFileName;

                patchInfoList.add(updatePatchInfo);
            }
        } finally {
            if (iconCursor != null) {
                iconCursor.close();
            }
        }
        return patchInfoList;

    }

    /**
     * count distinct packages with upgrade status 2 or 1
     * @param context
     * @return
     */
    public static int countUpgradingPkgs(Context context) {
        // Deduplicates with List.contains, so two rows for one package count once. A null name is
        // also counted once.
        String pkgName;
        ArrayList downloadingList = new ArrayList();

        ContentResolver resolver = context.getContentResolver();
        String whereInfo = "upgrade_status=2 or upgrade_status=1";

        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        Cursor iconCursor = resolver.query(allPkgInfoUri, pkgStatusColumns, whereInfo, null, null);
        try {
            while (iconCursor != null && iconCursor.moveToNext()) {
                pkgName = iconCursor.getString(0);
                if(!downloadingList.contains(pkgName)) {
                    downloadingList.add(pkgName);
                }
            }
        } finally {
            if (iconCursor != null) {
                iconCursor.close();
            }
        }
        return downloadingList.size();
    }

    /**
     * get upgrade status for specific package, -1 if there is no record.
     * @param context
     * @param updatePkg
     * @return
     */
    public static int queryUpgradeStatus(Context context, String updatePkg) {
        // Returns -1 when there is no row, while queryPkgUpgradeStatus returns 0 in that case, so
        // callers comparing results must not mix the two.
        int pkgStatus = -1;
        Cursor cursor = null;
        String whereInfo = "pkg_name=?";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        cursor = context.getContentResolver().query(allPkgInfoUri, pkgStatusColumns, whereInfo, selectionArgs(updatePkg), null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                pkgStatus = cursor.getInt(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pkgStatus;
    }

    /**
     * Reads every finished zip row and keeps the last value. Returns 0 when there is no finished
     * row.
     */
    public static int queryZipUpdateTime(Context context) {
        String whereInfo = "download_finished=1";
        Uri allPkgInfoUri = ZipInfoContract.contentUri;
        int updateTime = 0;
        Cursor cursor = context.getContentResolver().query(allPkgInfoUri, zipUpdateTimeColumns, whereInfo, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                updateTime = cursor.getInt(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateTime;
    }

    /**
     * Same as queryZipUpdateTime but for update_type; checkZipFileState tests bit 4 of this value.
     */
    public static int queryZipUpdateType(Context context) {
        String whereInfo = "download_finished=1";
        Uri allPkgInfoUri = ZipInfoContract.contentUri;
        int updateType = 0;
        Cursor cursor = context.getContentResolver().query(allPkgInfoUri, zipUpdateTypeColumns, whereInfo, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                updateType = cursor.getInt(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateType;
    }

   /**
     * check if the zip file is ok
     *
     * if the file is missing, the item is deleted from the zip database
     * return value  0  no zip info, or zip file missing
     *               1  update time is 0
     *               2  update time is not 0
     *               3  system patch not finished
     */
    public static  int checkZipFileState(Context context) {
        // Worked example: a finished zip row exists and the zip directory holds a file.
        // update_time 0 gives 1 and update_time 5 gives 2. If update_type is 6 (6 & 4 = 4) and
        // patch_finished is 0, the result becomes 3 whatever the time. An empty or unreadable
        // directory instead deletes the record and returns 0.
        String zipName;
        zipName = queryZipName(context);
        int zipState = 0;

        // With no valid finished zip name, the state stays 0 and no files or rows are touched.
        if (zipName != null) {
            String updatePath = CommonUtil.getZipDir(context) + File.separator ;
            File file = new File(updatePath);
            File[] list = file.listFiles();
            // Only the presence of any entry in the zip directory is checked, not a file matching
            // the recorded name.
            if (list == null || list.length <= 0) {
                SauLogUtil.infoC("DbHelper", "Zip file not exist but database exist, so delete item");
                // deleteZipRecord's or-clause removes every finished zip row along with this name.
                deleteZipRecord(context, zipName);
                return 0;
            }
            SauLogUtil.infoC("DbHelper", "Zip file and database exist!!");
            zipState = queryZipUpdateTime(context) == 0 ? 1 : 2;
            if ((queryZipUpdateType(context) & 4) != 0 && queryZipPatchFinished(context) == 0) {
                SauLogUtil.infoC("DbHelper", "Zip file and database exist, but system patch not finished!");
                zipState = 3;
            }
        }

        return zipState;
    }


    /**
     * if the recorded version is not newer than newPkgVer, delete database item and files in device
     * @param context
     * @param updatePkg
     * @param newPkgVer
     * @return true if the record was removed
     */
    public static boolean removeOutdatedPkg(Context context, String updatePkg, int newPkgVer) {
        // Equal versions count as outdated: a stored 12 with newPkgVer 12 removes the record and
        // its files, while a stored 13 keeps them. The row is deleted first through
        // deletePkgRecord, which also clears the flag and any pending download, and then the
        // file_name and patch_file_name paths are removed.
        ContentResolver resolver = context.getContentResolver();
        String whereInfo = "pkg_name=?";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;

        int localVer = 0;
        String localFile = null;
        String localPatchFile = null;
        Cursor cursor = null;
        boolean found = false;

        cursor = resolver.query(allPkgInfoUri, installStatusColumns, whereInfo, selectionArgs(updatePkg), null);
        try {
            if(cursor != null && cursor.moveToFirst()) {
                found = true;
                localVer = cursor.getInt(cursor.getColumnIndexOrThrow("new_version_code"));
                localFile = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                localPatchFile = cursor.getString(cursor.getColumnIndexOrThrow("patch_file_name"));
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        if (found) {
            if(localVer <= newPkgVer) {
                deletePkgRecord(context, updatePkg);
                deleteFile(localFile);
                deleteFile(localPatchFile);
                return true;
            }
        }

        return false;

    }

    /**
     * Null and missing paths are skipped without a message; only a failed delete of an existing
     * file logs a warning.
     */
    private static void deleteFile(String filePath) {
        if(filePath == null) {
            return;
        }
        File rmApk = new File(filePath);
        if(rmApk.exists()) {
            if (!rmApk.delete()) {
                SauLogUtil.warn("DbHelper", rmApk.getName() +" delete failed!");
            }
        }
    }

    /**
     * Reads the self-update row at status 9 and compares its new_version_code, index 2 of
     * installStatusColumns, with the installed code. Equal gives 1, different gives -1, and no
     * such row gives 0. The row is left in place; status 9 is among those reconcileUpdateState
     * deletes.
     */
    public static int checkSelfUpgradeResult(Context context) {
        String whereInfo = "pkg_name='com.coloros.sau' and upgrade_status=9";
        int selfVerCode = 0;
        boolean isExist = false;
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;

        Cursor pkgCursor = context.getContentResolver().query(allPkgInfoUri, installStatusColumns, whereInfo, null, null);
        try {
            if (pkgCursor != null && pkgCursor.moveToFirst()) {
                isExist = true;
                selfVerCode = pkgCursor.getInt(2);
            }
        } finally {
            if(pkgCursor != null) {
                pkgCursor.close();
            }
        }

        if(isExist) {
            // CommonUtil supplies the version code actually installed for the package named in the
            // selection.
            int realCode = CommonUtil.getInstalledVersionCode(context, "com.coloros.sau");
            if(realCode == selfVerCode) {
                SauLogUtil.infoC("DbHelper", "sau self upgrade success!");
                return 1;
            } else {
                SauLogUtil.infoC("DbHelper", "sau self upgrade fail!");
                return -1;
            }
        }

        return 0;
    }

    /**
     * Passes 1, so only unfinished rows with bit 8 of icon_exists set make this true.
     */
    public static boolean hasDownloadTask(Context context) {
        return queryDownloadFlag(context, 1);
    }

    /**
     * Passes 0, so only unfinished rows with bit 8 of icon_exists clear make this true. If every
     * unfinished row has that bit set, the result is false.
     */
    public static boolean hasAnyDownloadTask(Context context) {
    	return queryDownloadFlag(context, 0);
    }

    // true if an unfinished download has flag 8 set (wifiOnly == 1) or unset (wifiOnly == 0)
    private static boolean queryDownloadFlag(Context context, int wifiOnly) {
        // Uses the same selection as queryUnfinishedDownloads. For example, icon_exists 9 gives 9
        // & 8 = 8 and matches wifiOnly 1, while icon_exists 1 gives 0 and matches wifiOnly 0. A
        // wifiOnly other than 0 or 1 never matches, and any exception is printed and yields false.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String whereInfo = "download_finished=0 and upgrade_status<>2";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        try {
            cursor = resolver.query(allPkgInfoUri, downloadInfoColumns, whereInfo, null, null);
            // An empty cursor skips the loop and returns false.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int flags = cursor
                            .getInt(cursor.getColumnIndex("icon_exists"));
                    if ((flags & 8) != 0
                            && wifiOnly == 1) {
                        return true;
                    }
                    if ((flags & 8) == 0
                            && wifiOnly == 0) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the first row with may_display=1 that has no stored answer and is at status 0 or 7,
     * or null. UpdateInfo fields carry dialog data as the code assigns them: filePath holds the
     * version code text, fileMd5 the title, downloadUrl the content and extra the file name.
     * versionCode is 2 for status 7 and 1 for status 0.
     */
    public static UpdateInfo queryFirstDialogInfo(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor dialogCursor = null;
        int upgradeStatus;
        int hasConfirm;
        SharedPrefManager installPref = new SharedPrefManager(context, SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO);
        String whereInfo = "may_display=1";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;

        try {
            dialogCursor = contentResolver.query(allPkgInfoUri, dialogColumns, whereInfo,
                null, null);
            if (dialogCursor != null) {
                while (dialogCursor.moveToNext()) {
                    String pkg = dialogCursor.getString(dialogCursor.getColumnIndexOrThrow("pkg_name"));
                    String verCode = dialogCursor.getString(dialogCursor
                        .getColumnIndexOrThrow("new_version_code"));
                    //check whether the pkg has ever confirmed
                    hasConfirm = installPref.getIntOrDefault(
                            pkg + "_" + verCode, 2);
                    // 2 is the default for a missing key. Any other stored value means this
                    // version was answered before, so the row is skipped; a stored 0 additionally
                    // removes the row's files and record.
                    if(2 != hasConfirm) {
                        SauLogUtil.debugTypeA("DbHelper", pkg + "_" + verCode + " has ever confirmed, won't pop again, hasConfirm=" + hasConfirm);
                        // 0: delete the downloaded files and the DB entry
                        if(0 == hasConfirm) {
                            // deleteInstallFiles reads the file paths from the row, so it must run
                            // before deletePkgRecord removes that row.
                            deleteInstallFiles(context, pkg);
                            deletePkgRecord(context, pkg);
                        }
                        continue;
                    }

                    upgradeStatus = dialogCursor.getInt(dialogCursor
                        .getColumnIndexOrThrow("upgrade_status"));
                    // Rows at any other status are passed over and the loop continues, so a later
                    // row can still be returned.
                    if (upgradeStatus == 0
                            || upgradeStatus == 7) {
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.packageName = pkg;
                        updateInfo.filePath = verCode;
                        updateInfo.fileMd5 = dialogCursor.getString(dialogCursor
                            .getColumnIndexOrThrow("dialog_title"));
                        updateInfo.downloadUrl = dialogCursor.getString(dialogCursor
                            .getColumnIndexOrThrow("dialog_content"));
                        // forceUpdate is true only when is_display_cancel is exactly 1.
                        updateInfo.forceUpdate = (dialogCursor.getInt(dialogCursor
                            .getColumnIndexOrThrow("is_display_cancel")) == 1) ? true : false;
                        updateInfo.extra = dialogCursor.getString(dialogCursor
                            .getColumnIndexOrThrow("file_name"));
                        if (7 == upgradeStatus) {
                            updateInfo.versionCode = 2;
                        } else {
                            updateInfo.versionCode = 1;
                        }
                        return updateInfo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dialogCursor != null) {
                dialogCursor.close();
            }
        }
        return null;
    }


    /**
     * Works like queryFirstDialogInfo but over may_display=0 rows, with extra gates applied in
     * order: both force flags non-zero, no stored answer, and a last display at least a day old.
     * Empty titles and contents fall back to string resources, and forceUpdate is always true.
     */
    public static UpdateInfo queryEuropeDialogInfo(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor dialogCursor = null;
        int upgradeStatus;
        int hasConfirm;
        SharedPrefManager installPref = new SharedPrefManager(context, SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO);
        String whereInfo = "may_display=0";
        Uri allPkgInfoUri = UpdateInfoContract.contentUri;
        // Taken once before the loop, so every row is compared with the same instant.
        long currentTime = System.currentTimeMillis();
        long lastShowDialogTime = 0;
        int forceDownload;
        int forceInstall;
        try {
            dialogCursor = contentResolver.query(allPkgInfoUri, europeDialogColumns, whereInfo,
                    null, null);
            if (dialogCursor != null) {
                while (dialogCursor.moveToNext()) {
                    // A row lacking either force flag is skipped before the confirmation
                    // preference is read.
                    forceDownload = dialogCursor.getInt(dialogCursor.getColumnIndexOrThrow("force_download"));
                    forceInstall = dialogCursor.getInt(dialogCursor.getColumnIndexOrThrow("force_install"));
                    String pkg = dialogCursor.getString(dialogCursor.getColumnIndexOrThrow("pkg_name"));
                    // only entries with both force install and force download
                    if(forceInstall == 0 || forceDownload == 0) {
                        SauLogUtil.debugTypeB("DbHelper", "check getFirstEuropePopDialogInfo " + "forceInstall=" + forceInstall +
                                ", forceDownload=" + forceDownload + ", pkg=" + pkg);
                        continue;
                    }

                    String verCode = dialogCursor.getString(dialogCursor
                            .getColumnIndexOrThrow("new_version_code"));
                    //check whether the pkg has ever confirmed
                    hasConfirm = installPref.getIntOrDefault(
                            pkg + "_" + verCode, 2);
                    if(2 != hasConfirm) {
                        SauLogUtil.debugTypeA("DbHelper", pkg + "_" + verCode + " has ever confirmed, won't pop again, hasConfirm=" + hasConfirm);
                        // 0: delete the downloaded files and the DB entry
                        if(0 == hasConfirm) {
                            deleteInstallFiles(context, pkg);
                            deletePkgRecord(context, pkg);
                        }
                        continue;
                    }
                    //check whether lastShowDialogTime is less than a day
                    lastShowDialogTime = AppDialogUtil.getDialogShowTime(context, pkg, verCode);
                    // 86400000 ms is 24 hours. A dialog last shown 10 hours ago for this package
                    // and version is skipped, while one shown 25 hours ago passes.
                    if(currentTime - lastShowDialogTime < 86400000L) {
                        SauLogUtil.debugTypeB("DbHelper", "check getFirstEuropePopDialogInfo lastShowDialogTime=" + lastShowDialogTime);
                        continue;
                    }

                    upgradeStatus = dialogCursor.getInt(dialogCursor
                            .getColumnIndexOrThrow("upgrade_status"));
                    if (upgradeStatus == 0
                            || upgradeStatus == 7) {
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.packageName = pkg;
                        updateInfo.filePath = verCode;
                        updateInfo.fileMd5 = dialogCursor.getString(dialogCursor
                                .getColumnIndexOrThrow("dialog_title"));
                        if(TextUtils.isEmpty(updateInfo.fileMd5)) {
                            String appLabel = CommonUtil.getAppLabel(context, pkg);

                            // The fallback title is formatted with the label CommonUtil returns
                            // for the package.
                            updateInfo.fileMd5 = context.getApplicationContext().
                                    getString(R.string.dialog_europe_app_title, appLabel);
                        }
                        updateInfo.downloadUrl = dialogCursor.getString(dialogCursor
                                .getColumnIndexOrThrow("dialog_content"));
                        if(TextUtils.isEmpty(updateInfo.downloadUrl)) {
                            updateInfo.downloadUrl = context.getApplicationContext().
                                    getString(R.string.dialog_europe_app_content);
                        }
                        updateInfo.forceUpdate = true;
                        updateInfo.extra = dialogCursor.getString(dialogCursor
                                .getColumnIndexOrThrow("file_name"));
                        if (7 == upgradeStatus) {
                            updateInfo.versionCode = 2;
                        } else {
                            updateInfo.versionCode = 1;
                        }
                        return updateInfo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dialogCursor != null) {
                dialogCursor.close();
            }
        }
        return null;
    }

    /**
     * Fills one ZipPopDialogInfo from the finished zip rows, with the last row winning; with no
     * finished row, the defaults come back. The query runs before the try, so an exception from
     * the query reaches the caller, while one raised during reading returns null.
     */
    public static ZipPopDialogInfo queryZipUpdateState(Context context) {
        ZipPopDialogInfo zipPopDialogInfo = new ZipPopDialogInfo();
        Cursor dialogCursor = null;
        String whereInfo = "download_finished=1";
        Uri zipInfoUri = ZipInfoContract.contentUri;
        dialogCursor = context.getContentResolver().query(zipInfoUri, zipDialogColumns, whereInfo, null, null);
        try {
            if (dialogCursor != null) {
                while (dialogCursor.moveToNext()) {
                    zipPopDialogInfo.zipName = dialogCursor.getString(dialogCursor.getColumnIndexOrThrow("zip_Name"));
                    zipPopDialogInfo.newVersion = dialogCursor.getString(dialogCursor.getColumnIndexOrThrow("new_version_zip"));
                    zipPopDialogInfo.newDataVersion = dialogCursor.getString(dialogCursor.getColumnIndexOrThrow("new_version_data"));
                    zipPopDialogInfo.updateType = dialogCursor.getInt(dialogCursor.getColumnIndexOrThrow("update_type"));
                    // Set to 1 outright because the selection returns only finished rows.
                    // patch_finished_path and zip_data_Name are then read into dialogTitle and
                    // dialogButton as the code stands.
                    zipPopDialogInfo.downloadFinish = 1;
                    zipPopDialogInfo.patchFinish = dialogCursor.getInt(dialogCursor.getColumnIndexOrThrow("patch_finished"));
                    zipPopDialogInfo.dialogContent = dialogCursor.getString(dialogCursor.getColumnIndexOrThrow("dialog_content"));
                    zipPopDialogInfo.dialogTitle = dialogCursor.getString(dialogCursor.getColumnIndexOrThrow("patch_finished_path"));
                    zipPopDialogInfo.dialogButton = dialogCursor.getString(dialogCursor.getColumnIndexOrThrow("zip_data_Name"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (dialogCursor != null) {
                dialogCursor.close();
            }
        }

        return zipPopDialogInfo;
    }

    /**
     * Returns null when no row exists or when anything throws. Otherwise it uses the first row,
     * regardless of download_finished, and stores startType both in the field and inside
     * extraData.
     */
    public static DownloadInfo queryDownloadInfoWithType(Context context, String pkgName, int startType) {
        String whereInfo = "pkg_name=?";
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        DownloadInfo downloadInfo = null;
        try {
            cursor = resolver.query(UpdateInfoContract.contentUri, downloadInfoColumns, whereInfo, selectionArgs(pkgName), null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            downloadInfo = new DownloadInfo();
            downloadInfo.pkgName = cursor.getString(cursor.getColumnIndexOrThrow("pkg_name"));
            downloadInfo.fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
            downloadInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            downloadInfo.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            downloadInfo.md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5_patch"));
            downloadInfo.md5All = cursor.getString(cursor.getColumnIndexOrThrow("md5_all"));
            downloadInfo.size = cursor.getInt(cursor.getColumnIndexOrThrow("size"));
            downloadInfo.forceDownload = cursor.getInt(cursor.getColumnIndexOrThrow("force_download"));
            downloadInfo.downloadFileName = cursor.getString(cursor.getColumnIndexOrThrow("download_file_name"));
            downloadInfo.flags = cursor.getInt(cursor.getColumnIndexOrThrow("icon_exists"));
            downloadInfo.version = cursor.getInt(cursor.getColumnIndexOrThrow("new_version_code"));
            downloadInfo.startType = startType;
            downloadInfo.extraData = new DownloadExtra(downloadInfo.pkgName, downloadInfo.type,
                    startType, downloadInfo.size, downloadInfo.md5, downloadInfo.md5All).toExtraString();
            return downloadInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the files named in the package's file_name and patch_file_name columns but keeps the
     * row. appLabel carries patch_file_name from queryInstallInfo, and deleteFile skips null
     * paths.
     */
    public static void deleteInstallFiles(Context context, String pkgName) {
        AppInstallInfo bundleInfo = queryInstallInfo(context, pkgName);
        String newApkFileName = bundleInfo.newApkFileName;
        String patchFileName = bundleInfo.appLabel;
        deleteFile(newApkFileName);
        deleteFile(patchFileName);
    }

    /**
     * A plain insert with no key check and no HAS_UPDATE_INFO flag, unlike insertPkgRecord.
     */
    public static void insertValues(Context context, Uri uri, ContentValues values) {
        context.getContentResolver().insert(uri, values);
    }

    /*
     * resource update related functions
     */
    public static ArrayList queryDataResList(Context context) {
        // Returns every resource row with update_type 0 or 1. Columns are copied into UpgradeInfo
        // fields with different names, and the writers below use the same pairing in reverse:
        // download_id with downloadTime, download_size with checkTime, download_file with
        // workPath, upgrade_result with downloadStatus, feedback_result with retryTimes, and
        // feedback_fail_time with sauType. Changing one side alone breaks the round trip.
        ArrayList upgradeInfoArray = new ArrayList();
        Cursor cursor = null;
        String whereInfo = "update_type=0 or update_type=1";
        Uri dataResInfoUri = DataresInfoContract.contentUri;
        cursor = context.getContentResolver().query(dataResInfoUri, dataResColumns, whereInfo, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                UpgradeInfo upgradeInfo = new UpgradeInfo();
                upgradeInfo.code = cursor.getString(cursor.getColumnIndexOrThrow("business_code"));
                upgradeInfo.priority = cursor.getInt(cursor.getColumnIndexOrThrow("current_version"));
                upgradeInfo.version = cursor.getInt(cursor.getColumnIndexOrThrow("new_version"));
                upgradeInfo.configFlags = cursor.getInt(cursor.getColumnIndexOrThrow("cfg_value"));
                upgradeInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow("update_type"));
                upgradeInfo.path = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
                upgradeInfo.extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                upgradeInfo.versionName = cursor.getString(cursor.getColumnIndexOrThrow("file_md5"));
                upgradeInfo.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                upgradeInfo.bindPackages = cursor.getString(cursor.getColumnIndexOrThrow("bind_pkgs"));
                upgradeInfo.downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("expect_path"));
                upgradeInfo.fileName = cursor.getString(cursor.getColumnIndexOrThrow("expect_perm"));
                upgradeInfo.patchMd5 = cursor.getString(cursor.getColumnIndexOrThrow("se_ctx"));
                upgradeInfo.resType = cursor.getInt(cursor.getColumnIndexOrThrow("res_type"));
                upgradeInfo.status = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_status"));
                upgradeInfo.checkTime = cursor.getLong(cursor.getColumnIndexOrThrow("download_size"));
                upgradeInfo.downloadTime = cursor.getLong(cursor.getColumnIndexOrThrow("download_id"));
                upgradeInfo.workPath = cursor.getString(cursor.getColumnIndexOrThrow("download_file"));
                upgradeInfo.dialogContent = cursor.getString(cursor.getColumnIndexOrThrow("temp_path"));
                upgradeInfo.dialogTitle = cursor.getString(cursor.getColumnIndexOrThrow("work_path"));
                upgradeInfo.downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_result"));
                upgradeInfo.errorType = cursor.getInt(cursor.getColumnIndexOrThrow("error_type"));
                upgradeInfo.failReason = cursor.getString(cursor.getColumnIndexOrThrow("error_key"));
                upgradeInfo.retryTimes = cursor.getInt(cursor.getColumnIndexOrThrow("feedback_result"));
                upgradeInfo.sauType = cursor.getInt(cursor.getColumnIndexOrThrow("feedback_fail_time"));
                upgradeInfo.patchStatus = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_flag"));
                upgradeInfo.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("check_time"));
                upgradeInfo.downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("download_time"));
                // updateFlags runs only after all of the row's fields are set.
                UpgradeInfo.updateFlags(upgradeInfo);
                upgradeInfoArray.add(upgradeInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return upgradeInfoArray;
    }


    /**
     * Returns rows at status 1 or 5 whose cfg_value has bit 1 (value 2) or bit 2 (value 4) set. A
     * cfg_value of 6 passes. A cfg_value of 1 gives 1 & 4 = 0 and 1 & 2 = 0, so that row is
     * dropped before its other columns are read.
     */
    public static ArrayList queryDataResUpgradable(Context context) {
        ArrayList upgradeInfoArray = new ArrayList();
        Cursor cursor = null;
        String whereInfo = "upgrade_status=1 or upgrade_status=5";
        Uri dataResInfoUri = DataresInfoContract.contentUri;
        boolean advanceCondition;
        cursor = context.getContentResolver().query(dataResInfoUri, dataResColumns, whereInfo, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                UpgradeInfo upgradeInfo = new UpgradeInfo();
                upgradeInfo.configFlags = cursor.getInt(cursor.getColumnIndexOrThrow("cfg_value"));
                advanceCondition = ((upgradeInfo.configFlags & (1 << 2)) != 0) || ((upgradeInfo.configFlags & (1 << 1)) != 0);
                if(advanceCondition) {
                    upgradeInfo.code = cursor.getString(cursor.getColumnIndexOrThrow("business_code"));
                    upgradeInfo.priority = cursor.getInt(cursor.getColumnIndexOrThrow("current_version"));
                    upgradeInfo.version = cursor.getInt(cursor.getColumnIndexOrThrow("new_version"));
                    upgradeInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow("update_type"));
                    upgradeInfo.path = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
                    upgradeInfo.extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                    upgradeInfo.versionName = cursor.getString(cursor.getColumnIndexOrThrow("file_md5"));
                    upgradeInfo.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                    upgradeInfo.bindPackages = cursor.getString(cursor.getColumnIndexOrThrow("bind_pkgs"));
                    upgradeInfo.downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("expect_path"));
                    upgradeInfo.fileName = cursor.getString(cursor.getColumnIndexOrThrow("expect_perm"));
                    upgradeInfo.patchMd5 = cursor.getString(cursor.getColumnIndexOrThrow("se_ctx"));
                    upgradeInfo.resType = cursor.getInt(cursor.getColumnIndexOrThrow("res_type"));
                    upgradeInfo.status = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_status"));
                    upgradeInfo.checkTime = cursor.getLong(cursor.getColumnIndexOrThrow("download_size"));
                    upgradeInfo.downloadTime = cursor.getLong(cursor.getColumnIndexOrThrow("download_id"));
                    upgradeInfo.workPath = cursor.getString(cursor.getColumnIndexOrThrow("download_file"));
                    upgradeInfo.dialogContent = cursor.getString(cursor.getColumnIndexOrThrow("temp_path"));
                    upgradeInfo.dialogTitle = cursor.getString(cursor.getColumnIndexOrThrow("work_path"));
                    upgradeInfo.downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_result"));
                    upgradeInfo.errorType = cursor.getInt(cursor.getColumnIndexOrThrow("error_type"));
                    upgradeInfo.failReason = cursor.getString(cursor.getColumnIndexOrThrow("error_key"));
                    upgradeInfo.retryTimes = cursor.getInt(cursor.getColumnIndexOrThrow("feedback_result"));
                    upgradeInfo.sauType = cursor.getInt(cursor.getColumnIndexOrThrow("feedback_fail_time"));
                    upgradeInfo.patchStatus = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_flag"));
                    upgradeInfo.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("check_time"));
                    upgradeInfo.downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("download_time"));
                    UpgradeInfo.updateFlags(upgradeInfo);
                    upgradeInfoArray.add(upgradeInfo);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return upgradeInfoArray;
    }

    /**
     * Never returns null: a missing code yields a default UpgradeInfo that still goes through
     * updateFlags. With several rows for one code, the last one read wins.
     */
    public static UpgradeInfo queryDataResByBusiness(Context context, String businessCode) {
        String whereInfo = "business_code=?";
        Cursor cursor = null;
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        cursor = context.getContentResolver().query(DataresInfoContract.contentUri, dataResColumns, whereInfo, selectionArgs(businessCode), null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                upgradeInfo.code = cursor.getString(cursor.getColumnIndexOrThrow("business_code"));
                upgradeInfo.priority = cursor.getInt(cursor.getColumnIndexOrThrow("current_version"));
                upgradeInfo.version = cursor.getInt(cursor.getColumnIndexOrThrow("new_version"));
                upgradeInfo.configFlags = cursor.getInt(cursor.getColumnIndexOrThrow("cfg_value"));
                upgradeInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow("update_type"));
                upgradeInfo.path = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
                upgradeInfo.extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                upgradeInfo.versionName = cursor.getString(cursor.getColumnIndexOrThrow("file_md5"));
                upgradeInfo.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                upgradeInfo.downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("expect_path"));
                upgradeInfo.fileName = cursor.getString(cursor.getColumnIndexOrThrow("expect_perm"));
                upgradeInfo.bindPackages = cursor.getString(cursor.getColumnIndexOrThrow("bind_pkgs"));
                upgradeInfo.patchMd5 = cursor.getString(cursor.getColumnIndexOrThrow("se_ctx"));
                upgradeInfo.resType = cursor.getInt(cursor.getColumnIndexOrThrow("res_type"));
                upgradeInfo.status = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_status"));
                upgradeInfo.checkTime = cursor.getLong(cursor.getColumnIndexOrThrow("download_size"));
                upgradeInfo.downloadTime = cursor.getLong(cursor.getColumnIndexOrThrow("download_id"));
                upgradeInfo.workPath = cursor.getString(cursor.getColumnIndexOrThrow("download_file"));
                upgradeInfo.dialogContent = cursor.getString(cursor.getColumnIndexOrThrow("temp_path"));
                upgradeInfo.dialogTitle = cursor.getString(cursor.getColumnIndexOrThrow("work_path"));
                upgradeInfo.downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_result"));
                upgradeInfo.errorType = cursor.getInt(cursor.getColumnIndexOrThrow("error_type"));
                upgradeInfo.failReason = cursor.getString(cursor.getColumnIndexOrThrow("error_key"));
                upgradeInfo.retryTimes = cursor.getInt(cursor.getColumnIndexOrThrow("feedback_result"));
                upgradeInfo.sauType = cursor.getInt(cursor.getColumnIndexOrThrow("feedback_fail_time"));
                upgradeInfo.patchStatus = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_flag"));
                upgradeInfo.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("check_time"));
                upgradeInfo.downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("download_time"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        UpgradeInfo.updateFlags(upgradeInfo);
        return upgradeInfo;
    }

    /**
     * Filters the result of queryDataResList, so only rows with update_type 0 or 1 are considered.
     * A row qualifies at status 8 or 9 with feedback_result (retryTimes) at 0 and
     * feedback_fail_time (sauType) below 5. For example, status 9 with a fail time of 4 is kept,
     * but with a fail time of 5 it is not.
     */
    public static ArrayList queryDataResPendingFeedback(Context context) {
        ArrayList pendingFeedbackInfoArray = new ArrayList();
        ArrayList upgradeInfoArray = queryDataResList(context);

        if(!upgradeInfoArray.isEmpty()) {
            UpgradeInfo info;
            Iterator it = upgradeInfoArray.iterator();
            while (it.hasNext()) {
                info = (UpgradeInfo) it.next();
                if( ((info.status == 8)
                             || (info.status == 9))
                           && (info.retryTimes == 0)
                           && (info.sauType < 5)) {
                    pendingFeedbackInfoArray.add(info);
                }
            }
        }
        return pendingFeedbackInfoArray;


    }

    /**
     * Stops early when DataResUtil.isResEntryValid rejects the entry. Otherwise it stores
     * downloadTime in download_id and sets status 2 for that business code.
     */
    public static void markDataResDownloading(Context context, UpgradeInfo upgradeInfo) {
        if(!DataResUtil.isResEntryValid(upgradeInfo)) {
            return;
        }

        String whereInfo = "business_code=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("download_id", upgradeInfo.downloadTime);
        updateValues.put("upgrade_status", 2);
        Uri updateUri = DataresInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, selectionArgs(upgradeInfo.code));
    }


    /**
     * Uses the same validity gate, then sets only upgrade_status, to 7.
     */
    public static void markDataResReady(Context context, UpgradeInfo upgradeInfo) {
        if(!DataResUtil.isResEntryValid(upgradeInfo)) {
            return;
        }

        String whereInfo = "business_code=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("upgrade_status", 7);
        Uri updateUri = DataresInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, selectionArgs(upgradeInfo.code));
    }


    /**
     * error_type and error_key are always written. errorType -1 overrides the entry's status with
     * 5 and clears download_id to -1 along with the size and file, which puts the row back under
     * queryDataResUpgradable's status filter. Any other errorType writes the entry's own status,
     * workPath and checkTime.
     */
    public static void updateDataResDownloadStatus(Context context, UpgradeInfo upgradeInfo) {
        if(upgradeInfo == null || TextUtils.isEmpty(upgradeInfo.code)) {
            SauLogUtil.error("DbHelper", "updateDataResDownloadStatus can't find item");
            return;
        }
        String whereInfo = "business_code=?";
        ContentValues iniValues = new ContentValues();
        iniValues.put("error_type", upgradeInfo.errorType);
        iniValues.put("error_key", upgradeInfo.failReason);
        if(upgradeInfo.errorType == -1) {
            iniValues.put("upgrade_status", 5);
            iniValues.put("download_id", -1);
            iniValues.put("download_size", 0);
            iniValues.put("download_file", "");
        } else {
            iniValues.put("upgrade_status", upgradeInfo.status);
            iniValues.put("download_file", upgradeInfo.workPath);
            iniValues.put("download_size", upgradeInfo.checkTime);
        }
        Uri updateUri = DataresInfoContract.contentUri;
        context.getContentResolver().update(updateUri, iniValues, whereInfo, selectionArgs(upgradeInfo.code));
    }

    /**
     * update upgrade status, upgrade result and error of a resource
     */
    public static void updateDataResUpgradeResult(Context context, UpgradeInfo upgradeInfo) {
        if(upgradeInfo == null || TextUtils.isEmpty(upgradeInfo.code)) {
            SauLogUtil.error("DbHelper", "updateDataResUpgradeResult can't find item");
            return;
        }
        String whereInfo = "business_code=?";
        ContentValues iniValues = new ContentValues();
        iniValues.put("upgrade_status", upgradeInfo.status);
        // downloadStatus is written to upgrade_result, the column that queryDataResList reads back
        // into downloadStatus.
        iniValues.put("upgrade_result", upgradeInfo.downloadStatus);
        iniValues.put("error_type", upgradeInfo.errorType);
        iniValues.put("error_key", upgradeInfo.failReason);
        Uri updateUri = DataresInfoContract.contentUri;
        context.getContentResolver().update(updateUri, iniValues, whereInfo, selectionArgs(upgradeInfo.code));
    }

    public static void updateDataResFeedbackResult(Context context, UpgradeInfo upgradeInfo) {
        // Only a null code is rejected here. An empty code passes, unlike the TextUtils.isEmpty
        // checks above, and updates rows whose business_code is empty.
        if(upgradeInfo == null || upgradeInfo.code == null) {
            SauLogUtil.error("DbHelper", "updateDataResFeedbackResult can't find item");
            return;
        }

        String whereInfo = "business_code=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("feedback_result", upgradeInfo.retryTimes);
        updateValues.put("feedback_fail_time", upgradeInfo.sauType);
        Uri updateUri = DataresInfoContract.contentUri;
        context.getContentResolver().update(updateUri, updateValues, whereInfo, selectionArgs(upgradeInfo.code));
    }

    /**
     * reason is only logged; the delete applies to every row with that business code.
     */
    public static void deleteDataResItem(Context context, String businessCode, String reason) {
        String whereInfo = "business_code=?";
        Uri dataResInfoUri = DataresInfoContract.contentUri;
        context.getContentResolver().delete(dataResInfoUri, whereInfo, selectionArgs(businessCode));

        SauLogUtil.infoTypeD("DbHelper", "deleteDataResItem " + businessCode +" for " + reason);
    }


    /**
     * Returns null when the package has no row or when anything throws. The stored progress is
     * first mapped to a download status. Then a stale request, meaning an id stored in
     * PACKAGES_DOWNLOAD_ID that DownloadHelper no longer knows, resets the row and forces the
     * status to -1.
     */
    public static AppUpdateInfo queryAppUpdateInfo(Context context, String updatePkg){
        String whereInfo = "pkg_name=?";
        Cursor cursor = null;
        ContentResolver resolver =  context.getContentResolver();
        AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
        try {
            cursor = resolver.query(UpdateInfoContract.contentUri, appUpdateColumns,
                    whereInfo, selectionArgs(updatePkg), null);
            if (cursor == null || cursor.getCount() <= 0) {
                SauLogUtil.debugC("DbHelper", "cursor = null");
                return null;
            } else {
                cursor.moveToFirst();
                appUpdateInfo.packageName = updatePkg;
                appUpdateInfo.newVersionCode = cursor.getInt(cursor.getColumnIndexOrThrow("new_version_code"));
                appUpdateInfo.newVersionName = cursor.getString(cursor.getColumnIndexOrThrow("new_version_name"));
                appUpdateInfo.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                appUpdateInfo.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
                appUpdateInfo.forceDownload = cursor.getInt(cursor.getColumnIndexOrThrow("force_download"));
                appUpdateInfo.forceInstall = cursor.getInt(cursor.getColumnIndexOrThrow("force_install"));
                appUpdateInfo.canUseOld = cursor.getInt(cursor.getColumnIndexOrThrow("can_use_old"));
                appUpdateInfo.flags = cursor.getInt(cursor.getColumnIndexOrThrow("icon_exists"));
                appUpdateInfo.fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));

                // get last download byte
                appUpdateInfo.downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("downloaded_size"));
                // patch_finished 1 gives 32 whatever the status. Otherwise status 1 gives 1, 2
                // gives 2, 3 gives 4 and 5 gives -1, and any other status leaves downloadStatus at
                // its default.
                int patch_finished = cursor.getInt(cursor.getColumnIndexOrThrow("patch_finished"));
                int upgrade_status = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_status"));

                // map the stored state to a download status
                if(patch_finished == 1) {
                    appUpdateInfo.downloadStatus = 32;
                }
                else {
                    switch(upgrade_status) {
                        case 1:
                            appUpdateInfo.downloadStatus = 1;
                            break;
                        case 2:
                            appUpdateInfo.downloadStatus = 2;
                            break;
                        case 3:
                            appUpdateInfo.downloadStatus = 4;
                            break;
                        case 5:
                            appUpdateInfo.downloadStatus = -1;
                            break;
                        default:
                    }
                }

                // download info correctness check
                SharedPrefManager downloadRequest = new SharedPrefManager(context, SharedPrefManager.PACKAGES_DOWNLOAD_ID);
                // -1 means no request id is stored, so the stale-download check is skipped.
                long requestId = downloadRequest.getLongOrDefault(appUpdateInfo.packageName, -1L);
                if (-1L != requestId) {
                    // if the download is unknown, reset the record and report an error status
                    if (DownloadHelper.getInstance().queryDownload(requestId) == null) {
                        // This check runs after the mapping and overrides it, even a 32. The
                        // returned object still holds the downloadedSize and fileName read before
                        // the reset, and the preference id is cleared to -1 only when a resolver
                        // was available for the update.
                        SauLogUtil.debugC("DbHelper", appUpdateInfo.packageName + " downloadInfoData is null");
                        appUpdateInfo.downloadStatus = -1;
                        ContentValues iniValues = new ContentValues();
                        iniValues.put("downloaded_size", 0);
                        iniValues.put("upgrade_status", 0);
                        iniValues.put("file_name", "");
                        ContentResolver updateResolver = context.getContentResolver();
                        if (updateResolver != null) {
                            updateResolver.update(UpdateInfoContract.contentUri, iniValues, whereInfo, selectionArgs(updatePkg));
                            downloadRequest.putLong(appUpdateInfo.packageName, -1L);
                        }
                    }
                }

                return appUpdateInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the whole icon_exists value, so bits such as the 8 that queryDownloadFlag tests are
     * lost unless iconFlag carries them.
     */
    public static void updateIconExists(Context context, String updatePkg, int iconFlag) {
        String whereInfo = "pkg_name=?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("icon_exists", iconFlag);
        context.getContentResolver().update(UpdateInfoContract.contentUri, updateValues, whereInfo, selectionArgs(updatePkg));
    }

    /**
     * Returns null when the code has no row or when anything throws. Status 8 maps to 32 and skips
     * the download check; statuses 2, 3 and 5 map to 2, 4 and -1; any other status leaves the
     * default.
     */
    public static DataresUpdateInfo queryDataResUpdateInfo(Context context, String dataResCode) {
        String whereInfo = "business_code=?";
        Cursor cursor = null;
        ContentResolver resolver =  context.getContentResolver();
        DataresUpdateInfo dataresUpdateInfo = new DataresUpdateInfo();
        try {
            cursor = resolver.query(DataresInfoContract.contentUri, dataResUpdateColumns,
                    whereInfo, selectionArgs(dataResCode), null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            } else {
                cursor.moveToFirst();
                dataresUpdateInfo.busCode = cursor.getString(cursor.getColumnIndexOrThrow("business_code"));
                dataresUpdateInfo.currentVersion = cursor.getInt(cursor.getColumnIndexOrThrow("current_version"));
                dataresUpdateInfo.versionCode = cursor.getInt(cursor.getColumnIndexOrThrow("new_version"));
                dataresUpdateInfo.currentSize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                dataresUpdateInfo.downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("download_size"));

                // map the stored state to a download status
                int upgradeStatus = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_status"));
                if(upgradeStatus == 8) {
                    dataresUpdateInfo.downloadStatus = 32;
                }
                else {
                    switch(upgradeStatus) {
                        case 2:
                            dataresUpdateInfo.downloadStatus = 2;
                            break;
                        case 3:
                            dataresUpdateInfo.downloadStatus = 4;
                            break;
                        case 5:
                            dataresUpdateInfo.downloadStatus = -1;
                            break;
                        default:
                    }

                    // download info correctness check
                    long downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("download_id"));
                    // Both -1, which updateDataResDownloadStatus writes on error, and 0, which the
                    // reset below writes, mean there is no download to verify.
                    if ( (downloadId != -1L && downloadId != 0)) {
                        // if the download is unknown, reset the record and report an error status
                        if (DownloadHelper.getInstance().queryDownload(downloadId) == null) {
                            SauLogUtil.debugC("DbHelper", dataresUpdateInfo.busCode + " downloadInfoData is null");
                            dataresUpdateInfo.downloadStatus = -1;
                            ContentValues iniValues = new ContentValues();
                            iniValues.put("download_size", 0);
                            iniValues.put("download_file", "");
                            // The reset returns the row to status 1, which queryDataResUpgradable
                            // selects again when the row's cfg_value bits allow it.
                            iniValues.put("upgrade_status", 1);
                            iniValues.put("download_id", 0);
                            ContentResolver updateResolver = context.getContentResolver();
                            if (updateResolver != null) {
                                updateResolver.update(DataresInfoContract.contentUri, iniValues, whereInfo, selectionArgs(dataResCode));
                            }
                        }
                    }
                }

                return dataresUpdateInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * query pkg upgrade status from database
     * @param context
     * @param updatePkg
     * @return int upgradeStatus, 0 if it can't be read
     */
    public static int queryPkgUpgradeStatus(Context context, String updatePkg){
        // Returns 0 both when no cursor is returned and when the package has no row: on an empty
        // cursor moveToFirst fails and getInt throws, which the catch logs. queryUpgradeStatus
        // returns -1 instead for a missing row.
        String whereInfo = "pkg_name=?";
        Cursor cursor = null;
        ContentResolver resolver =  context.getContentResolver();
        int upgradeStatus = 0;
        try {
            cursor = resolver.query(UpdateInfoContract.contentUri, upgradeStatusColumns,
                    whereInfo, selectionArgs(updatePkg), null);
            if (cursor == null)
            {
                 return upgradeStatus;
            }
            cursor.moveToFirst();
            upgradeStatus = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_status"));
        } catch (Exception e) {
            SauLogUtil.error("DbHelper", "error exception e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return upgradeStatus;
    }

}
