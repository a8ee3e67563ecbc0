/*
 * Defines and maintains the SQLite database sau.db at schema version 24, with five tables:
 * update_info, zip_info, modem_info, hotfix_info and datares_info. A new database gets all five
 * tables from onCreate. An older one is brought forward by onUpgrade, which runs each migration
 * step above the stored version in ascending order. A newer one is wiped and rebuilt by
 * onDowngrade. After the framework has opened the database, the constructor uses hasColumn to
 * check that the stored update_info definition names cfg_md5, and rebuilds every table when it
 * does not.
 */
package com.coloros.sau.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.coloros.sau.util.SauLogUtil;

final class SauDbHelper extends SQLiteOpenHelper {

    /**
     * Constructing the helper opens the database at once, because hasColumn calls
     * getWritableDatabase. That call runs onCreate, onUpgrade or onDowngrade before the column
     * check reads the schema. A failure while rebuilding is printed and not rethrown, so
     * construction still completes.
     */
    public SauDbHelper(Context context) {
        // The null factory selects the default cursor. 24 is the version that the steps in
        // onUpgrade lead up to, so a higher number needs a matching oldVersion step there and a
        // matching layout in onCreate.
        super(context, "sau.db", null, 24);
        // The schema is already at version 24 here. The result is false only when the stored
        // update_info text lacks cfg_md5 despite that version, or when update_info does not exist.
        boolean exist = hasColumn("update_info", "cfg_md5");
        SauLogUtil.warn("SAUProvider", "cfgMD5 exits=" + exist);
        // Tables from a schema without cfg_md5 are dropped and created anew
        if (!exist) {
            // getWritableDatabase hands back the connection that hasColumn already opened, so no
            // version callback runs a second time.
            SQLiteDatabase db = getWritableDatabase();
            try {
                SauLogUtil.error("SAUProvider", "delete old tables and recreate");
                // All five tables are dropped, not only update_info, so every stored row is lost.
                // onCreate then creates each table empty in the version-24 layout.
                db.execSQL("DROP TABLE if EXISTS update_info;");
                db.execSQL("DROP TABLE if EXISTS zip_info;");
                db.execSQL("DROP TABLE if EXISTS modem_info;");
                db.execSQL("DROP TABLE if EXISTS hotfix_info;");
                db.execSQL("DROP TABLE if EXISTS datares_info;");
                onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses if not exists, so calling onCreate while some tables remain leaves
        // those tables unchanged. Callers that need the fresh layout drop the tables first. The
        // same CREATE text is repeated in the onUpgrade steps for modem_info, hotfix_info,
        // update_info and datares_info. A column change here has to be made there too, or upgraded
        // and freshly created databases end up with different columns.
        db.execSQL("create table if not exists update_info (_id INTEGER PRIMARY KEY, pkg_name TEXT, type INTEGER, new_version_code INTEGER, new_version_name TEXT, description TEXT, force_download INTEGER DEFAULT 1,force_install INTEGER DEFAULT 0,can_use_old INTEGER DEFAULT 1,md5_patch TEXT, md5_all TEXT, url TEXT, size INTEGER, all_size INTEGER, patch_file_name TEXT, file_name TEXT, download_file_name TEXT, old_file_dir TEXT, downloaded_size INTEGER, download_finished INTEGER DEFAULT 0,patch_finished INTEGER DEFAULT 0,install_finished INTEGER DEFAULT 0,error_type INTEGER DEFAULT 0,sau_type INTEGER DEFAULT 2,icon_exists INTEGER DEFAULT 1,status_updating INTEGER DEFAULT 0,upgrade_status INTEGER DEFAULT 0,download_id INTEGER DEFAULT 0,cfg_md5 TEXT, may_display INTEGER DEFAULT 0,dialog_title TEXT  DEFAULT NULL, dialog_content TEXT DEFAULT NULL, is_display_cancel INTEGER DEFAULT 1 );");
        db.execSQL("create table if not exists zip_info (_id INTEGER PRIMARY KEY, zip_Name TEXT, zip_system_Name TEXT, zip_data_Name TEXT, new_version_zip TEXT, new_version_data TEXT, from_version_zip TEXT, force_download INTEGER DEFAULT 1,md5_zip TEXT, md5_system_patch_zip TEXT, url_zip TEXT, size_zip INTEGER, size_system_patch_zip INTEGER, download_finished INTEGER DEFAULT 0,update_time INTEGER DEFAULT 0, md5_data TEXT, size_data INTEGER, patch_finished INTEGER DEFAULT 0,patch_finished_path TEXT, update_type INTEGER DEFAULT 1, dialog_content TEXT );");
        db.execSQL("create table if not exists modem_info (_id INTEGER PRIMARY KEY, current_version TEXT, new_version TEXT, cfg_value INTEGER DEFAULT 0, update_type INTEGER DEFAULT 0, download_url TEXT, file_name TEXT, file_md5 TEXT, file_size LONG DEFAULT 0, error_type INTEGER DEFAULT 0, error_key TEXT, upgrade_status INTEGER DEFAULT 0, download_size LONG DEFAULT 0, download_id LONG DEFAULT 0, download_file TEXT, file_unzip TEXT, data_zip_file TEXT, backup_result INTEGER DEFAULT 0, upgrade_result INTEGER DEFAULT 0, upgrade_fail_reboot_retry INTEGER DEFAULT 0, boot_status INTEGER DEFAULT 0, restore_result INTEGER DEFAULT 0, feedback_result INTEGER DEFAULT 0, feedback_fail_time INTEGER DEFAULT 0 );");
        db.execSQL("create table if not exists hotfix_info (_id INTEGER PRIMARY KEY, current_version TEXT, new_version TEXT, cfg_value INTEGER DEFAULT 0, update_type INTEGER DEFAULT 0, download_url TEXT, file_name TEXT, file_md5 TEXT, file_size LONG DEFAULT 0, error_type INTEGER DEFAULT 0, error_key TEXT, upgrade_status INTEGER DEFAULT 0, download_size LONG DEFAULT 0, download_id LONG DEFAULT 0, download_file TEXT, work_path TEXT, upgrade_result INTEGER DEFAULT 0, feedback_result INTEGER DEFAULT 0, feedback_fail_time INTEGER DEFAULT 0,reboot_retry_time INTEGER DEFAULT 0,patch_all_num INTEGER DEFAULT 0,patch_succ_num INTEGER DEFAULT 0,start_dialog_type INTEGER DEFAULT 0,start_dialog_text TEXT,start_dialog_title TEXT,succ_notify_text TEXT,succ_notify_title TEXT,succ_notify_url TEXT,fail_dialog_type INTEGER DEFAULT 0,fail_dialog_text TEXT,fail_dialog_title TEXT,extra TEXT );");
        db.execSQL("create table if not exists datares_info (_id INTEGER PRIMARY KEY, business_code TEXT,current_version INTEGER DEFAULT 0,new_version INTEGER DEFAULT 0,cfg_value TEXT,update_type INTEGER DEFAULT 0,download_url TEXT,file_name TEXT,file_md5 TEXT,file_size LONG DEFAULT 0,expect_path TEXT,expect_perm TEXT,bind_pkgs TEXT,se_ctx TEXT,res_type INTEGER DEFAULT 0,upgrade_status INTEGER DEFAULT 0,download_size LONG DEFAULT 0,download_id LONG DEFAULT 0,download_file TEXT,temp_path TEXT,work_path TEXT,upgrade_result INTEGER DEFAULT 0,error_type INTEGER DEFAULT 0,error_key TEXT,feedback_result INTEGER DEFAULT 0,feedback_fail_time INTEGER DEFAULT 0,upgrade_flag INTEGER DEFAULT 0,check_time LONG DEFAULT 0,download_time LONG DEFAULT 0 );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate if blocks, not else-if. A database at version 19 therefore runs
        // the steps for 20, 21, 22, 23 and 24 in that order, and each step catches its own
        // exception, so a failed statement does not stop the later ones.
        SauLogUtil.infoC("SAUProvider", "SQLiteOpenHelper.onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Below 16 there is no stepwise path: every table is dropped and recreated in the
        // version-24 layout. The return skips the later steps, which would otherwise try to add
        // columns that onCreate has already made.
        if (oldVersion < 16) {
            SauLogUtil.debugC("SAUProvider", "upgrade from too old version " + oldVersion + ", re-create db");
            try {
                db.execSQL("DROP TABLE if EXISTS update_info;");
                db.execSQL("DROP TABLE if EXISTS zip_info;");
                db.execSQL("DROP TABLE if EXISTS modem_info;");
                db.execSQL("DROP TABLE if EXISTS hotfix_info;");
                db.execSQL("DROP TABLE if EXISTS datares_info;");
                onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // For a version-16 database this adds cfg_md5. The step for 20 later drops and recreates
        // update_info anyway, with cfg_md5 in the new definition.
        if (oldVersion < 17) {
            SauLogUtil.debugC("SAUProvider", "upgrade from 16 to 17, add colomn cfgMd5");
            try {
                db.execSQL("ALTER TABLE update_info ADD COLUMN cfg_md5 TEXT;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // modem_info is created in its current layout in one step, and no later step alters it.
        if (oldVersion < 18) {
            SauLogUtil.debugC("SAUProvider", "upgrade from 17 to 18, add modem table");
            try {
                db.execSQL("create table if not exists modem_info (_id INTEGER PRIMARY KEY, current_version TEXT, new_version TEXT, cfg_value INTEGER DEFAULT 0, update_type INTEGER DEFAULT 0, download_url TEXT, file_name TEXT, file_md5 TEXT, file_size LONG DEFAULT 0, error_type INTEGER DEFAULT 0, error_key TEXT, upgrade_status INTEGER DEFAULT 0, download_size LONG DEFAULT 0, download_id LONG DEFAULT 0, download_file TEXT, file_unzip TEXT, data_zip_file TEXT, backup_result INTEGER DEFAULT 0, upgrade_result INTEGER DEFAULT 0, upgrade_fail_reboot_retry INTEGER DEFAULT 0, boot_status INTEGER DEFAULT 0, restore_result INTEGER DEFAULT 0, feedback_result INTEGER DEFAULT 0, feedback_fail_time INTEGER DEFAULT 0 );");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Like modem_info, hotfix_info gets its full current layout here, and no later step alters
        // it.
        if (oldVersion < 19) {
            SauLogUtil.debugC("SAUProvider", "upgrade from 18 to 19, add hotfix table");
            try {
                db.execSQL("create table if not exists hotfix_info (_id INTEGER PRIMARY KEY, current_version TEXT, new_version TEXT, cfg_value INTEGER DEFAULT 0, update_type INTEGER DEFAULT 0, download_url TEXT, file_name TEXT, file_md5 TEXT, file_size LONG DEFAULT 0, error_type INTEGER DEFAULT 0, error_key TEXT, upgrade_status INTEGER DEFAULT 0, download_size LONG DEFAULT 0, download_id LONG DEFAULT 0, download_file TEXT, work_path TEXT, upgrade_result INTEGER DEFAULT 0, feedback_result INTEGER DEFAULT 0, feedback_fail_time INTEGER DEFAULT 0,reboot_retry_time INTEGER DEFAULT 0,patch_all_num INTEGER DEFAULT 0,patch_succ_num INTEGER DEFAULT 0,start_dialog_type INTEGER DEFAULT 0,start_dialog_text TEXT,start_dialog_title TEXT,succ_notify_text TEXT,succ_notify_title TEXT,succ_notify_url TEXT,fail_dialog_type INTEGER DEFAULT 0,fail_dialog_text TEXT,fail_dialog_title TEXT,extra TEXT );");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 20) {
            SauLogUtil.debugC("SAUProvider", "upgrade from 19 to 20, modify app table for pop_dialog");
            try {
                // This drops every update_info row for databases below 20. The table is rebuilt
                // with the dialog columns may_display, dialog_title, dialog_content and
                // is_display_cancel, and with cfg_md5.
                db.execSQL("DROP TABLE if EXISTS update_info;");
                db.execSQL("create table if not exists update_info (_id INTEGER PRIMARY KEY, pkg_name TEXT, type INTEGER, new_version_code INTEGER, new_version_name TEXT, description TEXT, force_download INTEGER DEFAULT 1,force_install INTEGER DEFAULT 0,can_use_old INTEGER DEFAULT 1,md5_patch TEXT, md5_all TEXT, url TEXT, size INTEGER, all_size INTEGER, patch_file_name TEXT, file_name TEXT, download_file_name TEXT, old_file_dir TEXT, downloaded_size INTEGER, download_finished INTEGER DEFAULT 0,patch_finished INTEGER DEFAULT 0,install_finished INTEGER DEFAULT 0,error_type INTEGER DEFAULT 0,sau_type INTEGER DEFAULT 2,icon_exists INTEGER DEFAULT 1,status_updating INTEGER DEFAULT 0,upgrade_status INTEGER DEFAULT 0,download_id INTEGER DEFAULT 0,cfg_md5 TEXT, may_display INTEGER DEFAULT 0,dialog_title TEXT  DEFAULT NULL, dialog_content TEXT DEFAULT NULL, is_display_cancel INTEGER DEFAULT 1 );");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 21) {
            SauLogUtil.debugC("SAUProvider", "upgrade from 20 to 21, add datares table");
            try {
                // This CREATE already contains se_ctx and res_type. For a database below 21, the
                // ALTER steps for 22 and 23 then fail on a duplicate column name. Their catch
                // blocks print and ignore that error, so the step for 24 still runs.
                db.execSQL("create table if not exists datares_info (_id INTEGER PRIMARY KEY, business_code TEXT,current_version INTEGER DEFAULT 0,new_version INTEGER DEFAULT 0,cfg_value TEXT,update_type INTEGER DEFAULT 0,download_url TEXT,file_name TEXT,file_md5 TEXT,file_size LONG DEFAULT 0,expect_path TEXT,expect_perm TEXT,bind_pkgs TEXT,se_ctx TEXT,res_type INTEGER DEFAULT 0,upgrade_status INTEGER DEFAULT 0,download_size LONG DEFAULT 0,download_id LONG DEFAULT 0,download_file TEXT,temp_path TEXT,work_path TEXT,upgrade_result INTEGER DEFAULT 0,error_type INTEGER DEFAULT 0,error_key TEXT,feedback_result INTEGER DEFAULT 0,feedback_fail_time INTEGER DEFAULT 0,upgrade_flag INTEGER DEFAULT 0,check_time LONG DEFAULT 0,download_time LONG DEFAULT 0 );");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 22) {
            SauLogUtil.debugC("SAUProvider", "upgrade from 21 to 22, add column se_ctx");
            try {
                // A database at version 21 has a datares_info without se_ctx, and this step adds
                // it.
                db.execSQL("ALTER TABLE datares_info ADD COLUMN se_ctx TEXT;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 23) {
            SauLogUtil.debugC("SAUProvider", "upgrade from 22 to 23, add column res_type");
            try {
                // Added this way, res_type has no default, so rows stored in this table hold NULL
                // when no value is given. A table made by onCreate gives them 0.
                db.execSQL("ALTER TABLE datares_info ADD COLUMN res_type INTEGER;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 24) {
            SauLogUtil.debugC("SAUProvider", "upgrade from 23 to 24, add column dialog_content");
            try {
                // None of the steps above recreates zip_info. Its existing rows keep their data
                // and get NULL in dialog_content.
                db.execSQL("ALTER TABLE zip_info ADD COLUMN dialog_content TEXT;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this only when the stored version is above 24, so the guard holds
        // whenever the framework calls it. Overriding replaces the framework's default of throwing
        // on a downgrade; instead every table is dropped and recreated empty.
        SauLogUtil.infoC("SAUProvider", "SQLiteOpenHelper.onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        if (newVersion < oldVersion) {
            try {
                db.execSQL("DROP TABLE if EXISTS update_info;");
                db.execSQL("DROP TABLE if EXISTS zip_info;");
                db.execSQL("DROP TABLE if EXISTS modem_info;");
                db.execSQL("DROP TABLE if EXISTS hotfix_info;");
                db.execSQL("DROP TABLE if EXISTS datares_info;");
                onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether the CREATE statement of the given table mentions the given column.
     */
    private boolean hasColumn(String tableName, String columnName) {
        String sql = null;
        // sqlite_master keeps each table's CREATE text, and SQLite rewrites that text when ALTER
        // TABLE ADD COLUMN runs. Searching the text therefore finds columns from both sources.
        String sql_query = "select sql from sqlite_master where type = 'table' and name = '%s'";

        // Opening the database here is what triggers onCreate or onUpgrade when the helper is
        // first used from the constructor.
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = null;
        try {
            // String.format places the table name inside the quoted literal. A table that does not
            // exist yields an empty cursor, so moveToFirst fails and the result is false.
            cursor = db.rawQuery(String.format(sql_query, tableName), null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            sql = cursor.getString(cursor.getColumnIndex("sql"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The test matches the name anywhere in the CREATE text, not only as a whole column name.
        // A null sql value counts as absent.
        return (sql != null && sql.contains(columnName));
    }
}
