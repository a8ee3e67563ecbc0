/*
 * Parses a quick-update push entry for a business data resource identified by busCode. The entry
 * is kept only when the resource's configuration version from DataResUtil is below the expected
 * one. Its four download restriction values are then stored in the APP_PUSH_QUICK_QUERY store
 * under "busCode&expectVersion&" plus the field name, and loadFromCache reads the same keys back,
 * checking the true marker at the bare prefix first. AppQuickUpdateInfo uses the same store and
 * key format, so a busCode equal to a package name with the same version addresses the same
 * entries.
 */
package com.coloros.sau.push;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.sau.datares.DataResUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import org.json.JSONObject;

public final class BusQuickUpdateInfo
{
    public Context context;
    public int downloadNetRestrict;
    public int downloadPowerRestrict;
    public int downloadScreenOnRestrict;
    public int downloadFirstdayRestrict;
    public int expectVersion;
    public String busCode;
    public String type;

    private BusQuickUpdateInfo(Context context, String busCode, int expectVersion, int downloadNetRestrict, int downloadPowerRestrict, int downloadScreenOnRestrict, int downloadFirstdayRestrict) {
        // The type string is the same value AppQuickUpdateInfo sets, so this field does not tell
        // the two kinds apart.
        this.type = "appQuickUpdate";
        this.context = context;
        this.busCode = busCode;
        this.expectVersion = expectVersion;
        this.downloadNetRestrict = downloadNetRestrict;
        this.downloadPowerRestrict = downloadPowerRestrict;
        this.downloadScreenOnRestrict = downloadScreenOnRestrict;
        this.downloadFirstdayRestrict = downloadFirstdayRestrict;
    }

    public static BusQuickUpdateInfo fromJson(Context context, JSONObject json) {
        String busCode = json.optString("busCode");
        int expectVersion = json.optInt("expectVersion");
        int currentVersion = DataResUtil.getConfigVersion(busCode);
        
        // Missing keys read as "" and 0, so an entry lacking busCode or expectVersion is dropped
        // here before anything is stored.
        if (TextUtils.isEmpty(busCode) || expectVersion == 0) {
            SauLogUtil.debugC("SauPushService", "pkgName = null or expectVersion = 0 ,return null");
            return null;
        }

        // Example: config version 7 with expectVersion 8 proceeds; an expectVersion of 7 or lower
        // returns null and caches nothing.
        if (currentVersion >= expectVersion) {
            SauLogUtil.debugC("SauPushService", "quick push busCode version=" + expectVersion + ", current=" + currentVersion + ", not match");
            return null;
        }

        int downloadNetRestrict = json.optInt("downloadNetRestrict");
        int downloadPowerRestrict = json.optInt("downloadPowerRestrict");
        int downloadScreenOnRestrict = json.optInt("downloadScreenOnRestrict");
        int downloadFirstdayRestrict = json.optInt("downloadFirstdayRestrict");
        
        BusQuickUpdateInfo info = new BusQuickUpdateInfo(context, busCode, expectVersion, downloadNetRestrict, downloadPowerRestrict, downloadScreenOnRestrict, downloadFirstdayRestrict);
        SharedPrefManager prefs = new SharedPrefManager(info.context, SharedPrefManager.APP_PUSH_QUICK_QUERY);
        
        String prefix = info.busCode + "&" + info.expectVersion + "&";
        // This marker key must read true for loadFromCache to return anything for this busCode and
        // version.
        prefs.putBoolean(prefix, true);
        prefs.putInt(prefix + "downloadNetRestrict", info.downloadNetRestrict);
        prefs.putInt(prefix + "downloadPowerRestrict", info.downloadPowerRestrict);
        prefs.putInt(prefix + "downloadScreenOnRestrict", info.downloadScreenOnRestrict);
        prefs.putInt(prefix + "downloadFirstdayRestrict", info.downloadFirstdayRestrict);
        
        return info;
    }

    /**
     * Lookup only: the current config version is not rechecked, so the result is whatever fromJson
     * cached for this busCode and version.
     */
    public static BusQuickUpdateInfo loadFromCache(Context context, String busCode, int expectVersion) {
        SharedPrefManager prefs = new SharedPrefManager(context, SharedPrefManager.APP_PUSH_QUICK_QUERY);
        String prefix = busCode + "&" + expectVersion + "&";
        SauLogUtil.debugC("SauPushService", "busCode = " + busCode + ",versionCode = " + expectVersion);

        if (!prefs.getBoolean(prefix)) {
            SauLogUtil.debugC("SauPushService", "info = null");
            return null;
        }

        int downloadNetRestrict = prefs.getInt(prefix + "downloadNetRestrict");
        int downloadPowerRestrict = prefs.getInt(prefix + "downloadPowerRestrict");
        int downloadScreenOnRestrict = prefs.getInt(prefix + "downloadScreenOnRestrict");
        int downloadFirstdayRestrict = prefs.getInt(prefix + "downloadFirstdayRestrict");
        
        return new BusQuickUpdateInfo(context, busCode, expectVersion, downloadNetRestrict, downloadPowerRestrict, downloadScreenOnRestrict, downloadFirstdayRestrict);
    }
}
