package com.coloros.sau.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Each instance wraps one preferences file chosen by id. Every write commits synchronously. A new
 * instance is built per use, so MODE_MULTI_PROCESS files are looked up again each time.
 */
public final class SharedPrefManager {

    /**
     * The ids are only switch keys in the constructor; a duplicate value fails to compile there.
     */
    private static final int DEFAULT_PREFS                     = 0;
    public static final int HAS_UPDATE_INFO                    = 1;
    public static final int CURRENT_VERSION_INFO               = 2;
    public static final int NEW_VERSION_INFO                   = 3;
    public static final int REMOVED_DATA_APP                   = 4;
    public static final int PACKAGES_DOWNLOAD_ID               = 5;
    public static final int DOWNLOAD_FAILED_TIMES              = 6;
    public static final int FORCE_UPDATE_PKG                   = 7;
    public static final int PATCH_FAIL_PKGS                    = 8;
    public static final int INSTALL_FAILED_TIMES               = 9;
    public static final int FORBID_PKG_VERSION                 = 10;
    public static final int APP_POP_DIALOG_CONFIRM_INFO        = 11;
    public static final int DATA_RES_UPGRADE_FAILED_TIMES      = 12;
    public static final int DATARES_PATCH_FAIL_PKGS            = 13;
    public static final int DATARES_DOWNLOAD_FAILED_TIMES      = 14;
    public static final int DATA_RESOURCE_PUSH_CLEAR           = 15;
    public static final int BINDER_LAST_REQUEST_CHECK_TIME     = 16;
    public static final int APP_PUSH_QUICK_QUERY               = 17;
    public static final int ZIP_PUSH_QUICK_QUERY               = 18;
    public static final int DATARES_PUSH_QUICK_QUERY           = 19;
    public static final int DOWNLOAD_STATUS_CHECK              = 20;
    public static final int NV_VALUE                           = 21;
    public static final int VAB_UPDATE                         = 22;

    private SharedPreferences mPreferences;

    /**
     * Custom Shared Preference manager for SharedPreference access of different files.
     *
     * @param context Context, context of application
     * @param prefId  int, the special shared preference will be accessed by this id.
     */
    public SharedPrefManager(Context context, int prefId) {
        // Ids 1, 2, 3 and 22 open with MODE_MULTI_PROCESS; the rest use mode 0, private to the
        // app.
        switch (prefId) {
            case HAS_UPDATE_INFO:
                mPreferences = context.getSharedPreferences("has_update", Context.MODE_MULTI_PROCESS);
                break;
            case CURRENT_VERSION_INFO:
                mPreferences =
                    context.getSharedPreferences("cur_ver", Context.MODE_MULTI_PROCESS);
                break;
            case NEW_VERSION_INFO:
                mPreferences =
                    context.getSharedPreferences("new_ver", Context.MODE_MULTI_PROCESS);
                break;
            case REMOVED_DATA_APP:
                mPreferences = context.getSharedPreferences("removed_data_app", 0);
                break;
            case PACKAGES_DOWNLOAD_ID:
                mPreferences = context.getSharedPreferences("pkgs_download_id", 0);
                break;
            case DOWNLOAD_FAILED_TIMES:
                mPreferences = context.getSharedPreferences("download_fail_times", 0);
                break;
            case FORCE_UPDATE_PKG:
                mPreferences = context.getSharedPreferences("force_update_pkg", 0);
                break;
            case PATCH_FAIL_PKGS:
                mPreferences = context.getSharedPreferences("patch_fail_pkgs", 0);
                break;
            case INSTALL_FAILED_TIMES:
                mPreferences = context.getSharedPreferences("install_fail_times", 0);
                break;
            case FORBID_PKG_VERSION:
                mPreferences = context.getSharedPreferences("forbid_pkg_version", 0);
                break;
            case APP_POP_DIALOG_CONFIRM_INFO:
                mPreferences =
                    context.getSharedPreferences("app_pop_dialog_confirm_info", 0);
                break;
            case DATA_RES_UPGRADE_FAILED_TIMES:
                mPreferences = context.getSharedPreferences("datares_upgrade_fail_times", 0);
                break;
            case DATARES_PATCH_FAIL_PKGS:
                mPreferences = context.getSharedPreferences("datares_patch_fail", 0);
                break;
            case DATARES_DOWNLOAD_FAILED_TIMES:
                mPreferences =
                    context.getSharedPreferences("datares_download_fail_times", 0);
                break;
            case DATA_RESOURCE_PUSH_CLEAR:
                mPreferences = context.getSharedPreferences("datares_push_clear", 0);
                break;
            case BINDER_LAST_REQUEST_CHECK_TIME:
                mPreferences =
                    context.getSharedPreferences("binder_last_request_check_time", 0);
                break;
            case APP_PUSH_QUICK_QUERY:
                mPreferences = context.getSharedPreferences("app_push_quick_query", 0);
                break;
            case ZIP_PUSH_QUICK_QUERY:
                mPreferences = context.getSharedPreferences("zip_push_quick_query", 0);
                break;
            case DATARES_PUSH_QUICK_QUERY:
                mPreferences = context.getSharedPreferences("datares_push_quick_query", 0);
                break;
            case DOWNLOAD_STATUS_CHECK:
                mPreferences = context.getSharedPreferences("download_status", 0);
                break;
            case NV_VALUE:
                mPreferences = context.getSharedPreferences("nv_carrier",0);
                break;
            case VAB_UPDATE:
                mPreferences = context.getSharedPreferences("vab_update", Context.MODE_MULTI_PROCESS);
                break;
            // Id 0 and any unknown id fall back to the default preferences file, so a wrong id
            // reads and writes there without error.
            case DEFAULT_PREFS:
            default:
                mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                break;
        }
    }

    /**
     * Store a value string to the appointed shared preference file.
     *
     * @param key   String, the preference in shared preference the value argument will be stored to.
     * @param value String, the string value will be stored to the shared preference.
     */
    public void putString(String key, String value) {
        // commit() writes before returning, so the value is on disk before the next step, such as
        // a reboot.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Store a value int to the appointed shared preference file.
     *
     * @param key   String, the preference in shared preference the value argument will be stored to.
     * @param value int, the int value will be stored to the shared preference.
     */
    public void putInt(String key, int value) {
        // Uses the same synchronous commit as putString. Each put is its own write, so two puts
        // are not atomic.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Store a value boolean to the appointed shared preference file.
     *
     * @param key   String, the preference in shared preference the value argument will be stored to.
     * @param value boolean, the boolean value will be stored to the shared preference.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Store a long integer value to the appointed shared preference file.
     *
     * @param key   String, the preference in shared preference the value argument will be stored to.
     * @param value long, the long integer value will be stored to the shared preference.
     */
    public void putLong(String key, long value) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * Returns a int value get from the appointed shared preference file.
     *
     * @param key String, the preference in shared preference the value argument will be get from.
     * @return int, get the int value from the shared preference with default value -1.
     */
    public int getInt(String key) {
        // A stored -1 and a missing key both return -1.
        return mPreferences.getInt(key, -1);
    }

    /**
     * Returns a boolean value get from the appointed shared preference file.
     *
     * @param key String, the preference in shared preference the value argument will be get from.
     * @return boolean, get the boolean value from the shared preference with default value "false".
     */
    public boolean getBoolean(String key) {
        // A missing key and a stored false look the same.
        return mPreferences.getBoolean(key, false);
    }

    /**
     * Returns a boolean value get from the appointed shared preference file.
     *
     * @param key String, the preference in shared preference the value argument will be get from.
     * @param defValue boolean, the default value to be return when the key cannot be found.
     */
    public boolean getBooleanOrDefault(String key, boolean defValue) {
        // Use this when a missing key must differ from false.
        return mPreferences.getBoolean(key, defValue);
    }

    /**
     * Returns a string value get from the appointed shared preference file.
     *
     * @param key String, the preference in shared preference the value argument will be get from.
     * @return String, get the string value from the shared preference with default value "".
     */
    public String getString(String key) {
        // A missing key returns an empty string, which TextUtils.isEmpty treats like an unset
        // value.
        return mPreferences.getString(key, "");
    }

    /**
     * Returns a string value get from the appointed shared preference file.
     *
     * @param key String, the preference in shared preference the value argument will be get from.
     * @param defValue String, the default value string to be return when the key cannot be found.
     * @return String, get the string value from the shared preference with default value given.
     */
    public String getStringOrDefault(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    /**
     * Returns a int value get from the appointed shared preference file.
     *
     * @param key String, the preference in shared preference the value argument will be get from.
     * @param defValue int, the default value int to be return when the key cannot be found.
     * @return int, the int value get from the shared preference by appointed key.
     */
    public int getIntOrDefault(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    /**
     * Returns a long integer value get from the appointed shared preference file.
     *
     * @param key String, the preference in shared preference the value argument will be get from.
     * @param defValue long, the default value long to be return when the key cannot be found.
     * @return long, the long integer value get from the shared preference by appointed key.
     */
    public long getLongOrDefault(String key, long defValue) {
        // getLong throws ClassCastException when the key holds another type, e.g. a value stored
        // with putInt. The key is then removed and defValue returned, so the next read finds it
        // missing.
        Long value = defValue;
        try {
            value = mPreferences.getLong(key, defValue);
        } catch (Exception e) {
            remove(key);
            SauLogUtil.error("SharedPrefManager", e.getMessage());
        }
        return value;
    }

    /**
     * Delete a appointed key in the shared preference file.
     *
     * @param key String, the preference mapped by this key will be deleted in the shared preference.
     */
    public void remove(String key) {
        // Removes through a synchronous commit; removing a missing key has no effect.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes all entries of the shared preference file.
     */
    public void clearAll() {
        // Empties this file only; other ids keep their entries.
        mPreferences.edit().clear().commit();
    }
}
