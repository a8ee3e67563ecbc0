/*
 * Content provider over five tables in one SQLite database opened through SauDbHelper:
 * update_info, zip_info, modem_info, hotfix_info and datares_info, matched from the URI path to
 * codes 1, 3, 4, 5 and 6. Each of delete, insert, query, update and getType switches on that code
 * to pick the table and throws IllegalArgumentException for any other URI. Writes notify content
 * observers afterwards, and query attaches the request URI to its cursor so those notifications
 * reach it. Query also applies a per-table column map and refuses a blank selection from callers
 * other than root or system.
 */
package com.coloros.sau.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.coloros.sau.util.SauLogUtil;

import java.util.HashMap;

public class SAUProvider extends ContentProvider {
    /**
     * Identity column maps handed to SQLiteQueryBuilder, one per table; the static block fills
     * them once and the rest of the class only reads them.
     */
    private static HashMap dataresInfoProjection;
    private static HashMap hotfixInfoProjection;
    private static HashMap modemInfoProjection;
    /**
     * The root code -1 is UriMatcher.NO_MATCH, so any URI not added below matches -1 and reaches
     * each switch's default branch.
     */
    private static UriMatcher uriMatcher = new UriMatcher(-1);
    private static HashMap updateInfoProjection;
    private static HashMap zipInfoProjection;
    /**
     * Set in onCreate, which the platform runs before the other provider methods; every CRUD
     * method uses it directly.
     */
    private SQLiteOpenHelper dbHelper;

    static {
        // Paths are matched exactly, with no wildcard, so a URI with an appended row ID such as
        // update_info/12 matches nothing and is rejected; code 2 is not registered.
        uriMatcher.addURI("com.coloros.sau.db", "update_info", 1);
        uriMatcher.addURI("com.coloros.sau.db", "zip_info", 3);
        uriMatcher.addURI("com.coloros.sau.db", "modem_info", 4);
        uriMatcher.addURI("com.coloros.sau.db", "hotfix_info", 5);
        uriMatcher.addURI("com.coloros.sau.db", "datares_info", 6);
        // Only columns listed here can be named in an update_info projection, so a column added to
        // that table also needs an entry here or queries naming it fail; this map has 33 entries.
        updateInfoProjection = new HashMap();
        // _id is the BaseColumns ID column that the contract classes inherit, and every one of the
        // five maps includes it.
        updateInfoProjection.put("_id", "_id");
        updateInfoProjection.put("pkg_name", "pkg_name");
        updateInfoProjection.put("type", "type");
        updateInfoProjection.put("new_version_code", "new_version_code");
        updateInfoProjection.put("new_version_name", "new_version_name");
        updateInfoProjection.put("description", "description");
        updateInfoProjection.put("force_download", "force_download");
        updateInfoProjection.put("force_install", "force_install");
        updateInfoProjection.put("can_use_old", "can_use_old");
        updateInfoProjection.put("md5_patch", "md5_patch");
        updateInfoProjection.put("md5_all", "md5_all");
        updateInfoProjection.put("url", "url");
        updateInfoProjection.put("size", "size");
        updateInfoProjection.put("all_size", "all_size");
        updateInfoProjection.put("patch_file_name", "patch_file_name");
        updateInfoProjection.put("file_name", "file_name");
        updateInfoProjection.put("download_file_name", "download_file_name");
        updateInfoProjection.put("old_file_dir", "old_file_dir");
        updateInfoProjection.put("downloaded_size", "downloaded_size");
        updateInfoProjection.put("download_finished", "download_finished");
        updateInfoProjection.put("patch_finished", "patch_finished");
        updateInfoProjection.put("install_finished", "install_finished");
        updateInfoProjection.put("error_type", "error_type");
        updateInfoProjection.put("sau_type", "sau_type");
        updateInfoProjection.put("icon_exists", "icon_exists");
        updateInfoProjection.put("status_updating", "status_updating");
        updateInfoProjection.put("upgrade_status", "upgrade_status");
        updateInfoProjection.put("download_id", "download_id");
        updateInfoProjection.put("cfg_md5", "cfg_md5");
        updateInfoProjection.put("may_display", "may_display");
        updateInfoProjection.put("dialog_title", "dialog_title");
        updateInfoProjection.put("dialog_content", "dialog_content");
        updateInfoProjection.put("is_display_cancel", "is_display_cancel");
        // 21 columns of zip_info; names such as zip_Name keep their mixed case, and since the map
        // is a HashMap a projection must spell them with the same case.
        zipInfoProjection = new HashMap();
        zipInfoProjection.put("_id", "_id");
        zipInfoProjection.put("zip_Name", "zip_Name");
        zipInfoProjection.put("zip_system_Name", "zip_system_Name");
        zipInfoProjection.put("zip_data_Name", "zip_data_Name");
        zipInfoProjection.put("new_version_zip", "new_version_zip");
        zipInfoProjection.put("new_version_data", "new_version_data");
        zipInfoProjection.put("from_version_zip", "from_version_zip");
        zipInfoProjection.put("force_download", "force_download");
        zipInfoProjection.put("md5_zip", "md5_zip");
        zipInfoProjection.put("md5_system_patch_zip", "md5_system_patch_zip");
        zipInfoProjection.put("url_zip", "url_zip");
        zipInfoProjection.put("size_zip", "size_zip");
        zipInfoProjection.put("size_system_patch_zip", "size_system_patch_zip");
        zipInfoProjection.put("download_finished", "download_finished");
        zipInfoProjection.put("update_time", "update_time");
        zipInfoProjection.put("md5_data", "md5_data");
        zipInfoProjection.put("size_data", "size_data");
        zipInfoProjection.put("patch_finished", "patch_finished");
        zipInfoProjection.put("patch_finished_path", "patch_finished_path");
        zipInfoProjection.put("update_type", "update_type");
        zipInfoProjection.put("dialog_content", "dialog_content");
        // 24 columns of modem_info, including the backup, restore and feedback results.
        modemInfoProjection = new HashMap();
        modemInfoProjection.put("_id", "_id");
        modemInfoProjection.put("current_version", "current_version");
        modemInfoProjection.put("new_version", "new_version");
        modemInfoProjection.put("cfg_value", "cfg_value");
        modemInfoProjection.put("update_type", "update_type");
        modemInfoProjection.put("download_url", "download_url");
        modemInfoProjection.put("file_name", "file_name");
        modemInfoProjection.put("file_md5", "file_md5");
        modemInfoProjection.put("file_size", "file_size");
        modemInfoProjection.put("error_type", "error_type");
        modemInfoProjection.put("error_key", "error_key");
        modemInfoProjection.put("upgrade_status", "upgrade_status");
        modemInfoProjection.put("download_size", "download_size");
        modemInfoProjection.put("download_id", "download_id");
        modemInfoProjection.put("download_file", "download_file");
        modemInfoProjection.put("file_unzip", "file_unzip");
        modemInfoProjection.put("data_zip_file", "data_zip_file");
        modemInfoProjection.put("backup_result", "backup_result");
        modemInfoProjection.put("upgrade_result", "upgrade_result");
        modemInfoProjection.put("upgrade_fail_reboot_retry", "upgrade_fail_reboot_retry");
        modemInfoProjection.put("boot_status", "boot_status");
        modemInfoProjection.put("restore_result", "restore_result");
        modemInfoProjection.put("feedback_result", "feedback_result");
        modemInfoProjection.put("feedback_fail_time", "feedback_fail_time");
        // 32 columns of hotfix_info, among them the dialog and notification texts for start,
        // success and failure.
        hotfixInfoProjection = new HashMap();
        hotfixInfoProjection.put("_id", "_id");
        hotfixInfoProjection.put("current_version", "current_version");
        hotfixInfoProjection.put("new_version", "new_version");
        hotfixInfoProjection.put("cfg_value", "cfg_value");
        hotfixInfoProjection.put("update_type", "update_type");
        hotfixInfoProjection.put("download_url", "download_url");
        hotfixInfoProjection.put("file_name", "file_name");
        hotfixInfoProjection.put("file_md5", "file_md5");
        hotfixInfoProjection.put("file_size", "file_size");
        hotfixInfoProjection.put("error_type", "error_type");
        hotfixInfoProjection.put("error_key", "error_key");
        hotfixInfoProjection.put("upgrade_status", "upgrade_status");
        hotfixInfoProjection.put("download_size", "download_size");
        hotfixInfoProjection.put("download_id", "download_id");
        hotfixInfoProjection.put("download_file", "download_file");
        hotfixInfoProjection.put("work_path", "work_path");
        hotfixInfoProjection.put("upgrade_result", "upgrade_result");
        hotfixInfoProjection.put("feedback_result", "feedback_result");
        hotfixInfoProjection.put("feedback_fail_time", "feedback_fail_time");
        hotfixInfoProjection.put("patch_all_num", "patch_all_num");
        hotfixInfoProjection.put("patch_succ_num", "patch_succ_num");
        hotfixInfoProjection.put("reboot_retry_time", "reboot_retry_time");
        hotfixInfoProjection.put("start_dialog_type", "start_dialog_type");
        hotfixInfoProjection.put("start_dialog_text", "start_dialog_text");
        hotfixInfoProjection.put("start_dialog_title", "start_dialog_title");
        hotfixInfoProjection.put("succ_notify_text", "succ_notify_text");
        hotfixInfoProjection.put("succ_notify_title", "succ_notify_title");
        hotfixInfoProjection.put("succ_notify_url", "succ_notify_url");
        hotfixInfoProjection.put("fail_dialog_type", "fail_dialog_type");
        hotfixInfoProjection.put("fail_dialog_text", "fail_dialog_text");
        hotfixInfoProjection.put("fail_dialog_title", "fail_dialog_title");
        hotfixInfoProjection.put("extra", "extra");
        // 29 columns of datares_info, including business_code, expected path and permission, bound
        // packages and resource type.
        dataresInfoProjection = new HashMap();
        dataresInfoProjection.put("_id", "_id");
        dataresInfoProjection.put("business_code", "business_code");
        dataresInfoProjection.put("current_version", "current_version");
        dataresInfoProjection.put("new_version", "new_version");
        dataresInfoProjection.put("cfg_value", "cfg_value");
        dataresInfoProjection.put("update_type", "update_type");
        dataresInfoProjection.put("download_url", "download_url");
        dataresInfoProjection.put("file_name", "file_name");
        dataresInfoProjection.put("file_md5", "file_md5");
        dataresInfoProjection.put("file_size", "file_size");
        dataresInfoProjection.put("expect_path", "expect_path");
        dataresInfoProjection.put("expect_perm", "expect_perm");
        dataresInfoProjection.put("bind_pkgs", "bind_pkgs");
        dataresInfoProjection.put("se_ctx", "se_ctx");
        dataresInfoProjection.put("res_type", "res_type");
        dataresInfoProjection.put("upgrade_status", "upgrade_status");
        dataresInfoProjection.put("download_size", "download_size");
        dataresInfoProjection.put("download_id", "download_id");
        dataresInfoProjection.put("download_file", "download_file");
        dataresInfoProjection.put("temp_path", "temp_path");
        dataresInfoProjection.put("work_path", "work_path");
        dataresInfoProjection.put("upgrade_result", "upgrade_result");
        dataresInfoProjection.put("error_type", "error_type");
        dataresInfoProjection.put("error_key", "error_key");
        dataresInfoProjection.put("feedback_result", "feedback_result");
        dataresInfoProjection.put("feedback_fail_time", "feedback_fail_time");
        dataresInfoProjection.put("upgrade_flag", "upgrade_flag");
        dataresInfoProjection.put("check_time", "check_time");
        dataresInfoProjection.put("download_time", "download_time");
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; SQLiteOpenHelper opens or creates the database on the first
        // getWritableDatabase or getReadableDatabase call, so a database error shows up there
        // rather than here.
        this.dbHelper = new SauDbHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null or empty selection adds no WHERE clause and removes every row of the
                // table; selectionArgs fill the ? placeholders in order.
                count = db.delete("update_info", selection, selectionArgs);
                break;
            case 3:
                count = db.delete("zip_info", selection, selectionArgs);
                break;
            case 4:
                count = db.delete("modem_info", selection, selectionArgs);
                break;
            case 5:
                count = db.delete("hotfix_info", selection, selectionArgs);
                break;
            case 6:
                count = db.delete("datares_info", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the URI as given are notified even when count is 0, so a delete that
        // matched nothing still triggers them.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Each code maps to a vendor directory MIME type; there are no single-item types because
        // no row-ID URI is registered.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.oppo.update_info";
            case 3:
                return "vnd.android.cursor.dir/vnd.oppo.zip_info";
            case 4:
                return "vnd.android.cursor.dir/vnd.oppo.modem_info";
            case 5:
                return "vnd.android.cursor.dir/vnd.oppo.hotfix_info";
            case 6:
                return "vnd.android.cursor.dir/vnd.oppo.datares_info";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The writable database is fetched before matching, so even a rejected URI opens the
        // database first.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves rowId at -1,
        // fails the rowId > 0 check, breaks out and ends in the SQLException below.
        long rowId = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                rowId = db.insert("update_info", null, values);
                if (rowId > 0) {
                    // Example: new row 12 gives the contract URI with /12 appended; observers are
                    // notified on the table URI, not on the new row's URI.
                    Uri updateInfoUri = ContentUris.withAppendedId(UpdateInfoContract.contentUri, rowId);
                    getContext().getContentResolver().notifyChange(UpdateInfoContract.contentUri, null);
                    return updateInfoUri;
                }
                break;
            case 3:
                rowId = db.insert("zip_info", null, values);
                if (rowId > 0) {
                    Uri zipInfoUri = ContentUris.withAppendedId(ZipInfoContract.contentUri, rowId);
                    getContext().getContentResolver().notifyChange(ZipInfoContract.contentUri, null);
                    return zipInfoUri;
                }
                break;
            case 4:
                rowId = db.insert("modem_info", null, values);
                if (rowId > 0) {
                    Uri modemInfoUri = ContentUris.withAppendedId(ModemInfoContract.contentUri, rowId);
                    getContext().getContentResolver().notifyChange(ModemInfoContract.contentUri, null);
                    return modemInfoUri;
                }
                break;
            case 5:
                rowId = db.insert("hotfix_info", null, values);
                if (rowId > 0) {
                    Uri hotfixInfoUri = ContentUris.withAppendedId(HotfixInfoContract.contentUri, rowId);
                    getContext().getContentResolver().notifyChange(HotfixInfoContract.contentUri, null);
                    return hotfixInfoUri;
                }
                break;
            case 6:
                rowId = db.insert("datares_info", null, values);
                if (rowId > 0) {
                    Uri dataresInfoUri = ContentUris.withAppendedId(DataresInfoContract.contentUri, rowId);
                    getContext().getContentResolver().notifyChange(DataresInfoContract.contentUri, null);
                    return dataresInfoUri;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Reached only through a break, which means the insert into a known table produced no
        // positive row ID.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A new builder per call keeps one query's table and projection map from carrying into the
        // next.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The caller UID comes from Binder, so for a call made inside this process it is this
        // app's own UID.
        int uid = Binder.getCallingUid();
        // getAppId drops the user part of the UID: a system process of user 10 has UID 1001000 and
        // app ID 1000, so it passes just like user 0's system.
        int aid = UserHandle.getAppId(uid);
        Cursor c;
        // callers other than root and system must pass a real selection
        if (!(aid == Process.ROOT_UID || aid == Process.SYSTEM_UID) && (selection == null || selection.trim().length() == 0 || selection.equals("'"))) {
            // Blank here means null, whitespace only, or the one-character string holding a single
            // quote; such callers get a null cursor, not an exception.
            SauLogUtil.error("SAUProvider", "query selection is forbid, select=" + selection);
            c = null;
            return c;
        }
        // Matching comes after the caller check, so a refused caller gets null even for an unknown
        // URI instead of the IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("update_info");
                // With a projection map set, a null projection selects the mapped columns and a
                // named column missing from the map makes the query throw.
                qb.setProjectionMap(updateInfoProjection);
                break;
            case 3:
                qb.setTables("zip_info");
                qb.setProjectionMap(zipInfoProjection);
                break;
            case 4:
                qb.setTables("modem_info");
                qb.setProjectionMap(modemInfoProjection);
                break;
            case 5:
                qb.setTables("hotfix_info");
                qb.setProjectionMap(hotfixInfoProjection);
                break;
            case 6:
                qb.setTables("datares_info");
                qb.setProjectionMap(dataresInfoProjection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A null or empty sort order becomes an empty string, which adds no ORDER BY clause, so
        // row order is left to SQLite.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = "";
        }
        c = null;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // If no database is returned, c stays null and the caller gets null.
        if (db != null) {
            // No GROUP BY or HAVING; selection and its arguments pass through unchanged into the
            // WHERE clause.
            c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (c != null) {
            // Registering the request URI lets the cursor's observers hear the notifyChange calls
            // that insert, update and delete make on that URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // count starts at 0, but every matched case assigns it and the default throws before it is
        // read.
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                // As with delete, a null selection updates every row; count is the number of rows
                // changed, 0 when none match.
                count = db.update("update_info", values, selection, selectionArgs);
                break;
            case 3:
                count = db.update("zip_info", values, selection, selectionArgs);
                break;
            case 4:
                count = db.update("modem_info", values, selection, selectionArgs);
                break;
            case 5:
                count = db.update("hotfix_info", values, selection, selectionArgs);
                break;
            case 6:
                count = db.update("datares_info", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notification is sent even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
