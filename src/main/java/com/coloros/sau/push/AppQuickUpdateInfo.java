/*
 * Turns an app quick-update push entry into an object and caches its four download restriction
 * values in SharedPrefManager's APP_PUSH_QUICK_QUERY store. The cache key is the package name and
 * expected version. fromJson drops entries that have no package, have a zero expected version, or
 * whose installed version is already at or above the target, and only then writes the cache.
 * loadFromCache later rebuilds an instance from the same keys. Both methods must agree on the key
 * layout "pkgName&expectVersion&" plus the field name, where the bare prefix holds a true marker.
 */
package com.coloros.sau.push;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import org.json.JSONObject;

public final class AppQuickUpdateInfo
{
    public Context context;
    /**
     * These restriction codes are copied unchanged from the push JSON or the cache; nothing in
     * this class checks or interprets them.
     */
    public int downloadNetRestrict;
    public int downloadPowerRestrict;
    public int downloadScreenOnRestrict;
    public int downloadFirstdayRestrict;
    public int expectVersion;
    public String pkgName;
    public String type;
    
    private AppQuickUpdateInfo(final Context context, final String pkgName, final int expectVersion, final int downloadNetRestrict, final int downloadPowerRestrict, final int downloadScreenOnRestrict, final int downloadFirstdayRestrict) {
        this.type = "appQuickUpdate";
        this.context = context;
        this.pkgName = pkgName;
        this.expectVersion = expectVersion;
        this.downloadNetRestrict = downloadNetRestrict;
        this.downloadPowerRestrict = downloadPowerRestrict;
        this.downloadScreenOnRestrict = downloadScreenOnRestrict;
        this.downloadFirstdayRestrict = downloadFirstdayRestrict;
    }
    
    public static AppQuickUpdateInfo fromJson(final Context context, final JSONObject jsonObject) {
        final String pkgName = jsonObject.optString("pkgName");
        final int expectVersion = jsonObject.optInt("expectVersion");
        final int installedVersionCode = CommonUtil.getInstalledVersionCode(context, pkgName);
        // optString and optInt return an empty string and 0 for missing keys, so an absent pkgName
        // or expectVersion lands here.
        if (TextUtils.isEmpty(pkgName) || expectVersion == 0) {
            SauLogUtil.debugC("SauPushService", "pkgName = null or expectVersion = 0 ,return null");
            return null;
        }
        // Only a strictly newer target passes: with 120 installed, expectVersion 121 continues,
        // while 120 or 119 returns null and writes nothing.
        if (installedVersionCode >= expectVersion) {
            SauLogUtil.debugTypeA("SauPushService", "quick push app version=" + expectVersion + ", current=" + installedVersionCode + ", not match");
            return null;
        }
        final int downloadNetRestrict = jsonObject.optInt("downloadNetRestrict");
        final int downloadPowerRestrict = jsonObject.optInt("downloadPowerRestrict");
        final int downloadScreenOnRestrict = jsonObject.optInt("downloadScreenOnRestrict");
        final int downloadFirstdayRestrict = jsonObject.optInt("downloadFirstdayRestrict");
        final AppQuickUpdateInfo appQuickUpdateInfo = new AppQuickUpdateInfo(context, pkgName, expectVersion, downloadNetRestrict, downloadPowerRestrict, downloadScreenOnRestrict, downloadFirstdayRestrict);
        // Caching happens only after both checks pass, so rejected entries leave nothing in the
        // store.
        final SharedPrefManager sharedPrefManager = new SharedPrefManager(appQuickUpdateInfo.context, SharedPrefManager.APP_PUSH_QUICK_QUERY);
        final String prefix = appQuickUpdateInfo.pkgName + "&" + appQuickUpdateInfo.expectVersion + "&";
        // The bare prefix, for example "com.example.app&121&", is the presence marker that
        // loadFromCache tests before reading anything else.
        sharedPrefManager.putBoolean(prefix, true);
        sharedPrefManager.putInt(prefix + "downloadNetRestrict", appQuickUpdateInfo.downloadNetRestrict);
        sharedPrefManager.putInt(prefix + "downloadPowerRestrict", appQuickUpdateInfo.downloadPowerRestrict);
        sharedPrefManager.putInt(prefix + "downloadScreenOnRestrict", appQuickUpdateInfo.downloadScreenOnRestrict);
        sharedPrefManager.putInt(prefix + "downloadFirstdayRestrict", appQuickUpdateInfo.downloadFirstdayRestrict);
        return appQuickUpdateInfo;
    }
    
    /**
     * Rebuilds an instance from the keys fromJson wrote for the same package and version. Unlike
     * fromJson, it does not compare against the installed version, so a cached entry is still
     * returned after the app has reached that version.
     */
    public static AppQuickUpdateInfo loadFromCache(final Context context, final String pkgName, final int versionCode) {
        final SharedPrefManager sharedPrefManager = new SharedPrefManager(context, SharedPrefManager.APP_PUSH_QUICK_QUERY);
        final String prefix = pkgName + "&" + versionCode + "&";
        SauLogUtil.debugC("SauPushService", "pkgName = " + pkgName + ",versionCode = " + versionCode);
        // Without the marker, no restriction key is read and null is returned.
        if (!sharedPrefManager.getBoolean(prefix)) {
            SauLogUtil.debugC("SauPushService", "info = null");
            return null;
        }
        final int downloadNetRestrict = sharedPrefManager.getInt(prefix + "downloadNetRestrict");
        final int downloadPowerRestrict = sharedPrefManager.getInt(prefix + "downloadPowerRestrict");
        return new AppQuickUpdateInfo(context, pkgName, versionCode, downloadNetRestrict, downloadPowerRestrict, sharedPrefManager.getInt(prefix + "downloadScreenOnRestrict"), sharedPrefManager.getInt(prefix + "downloadFirstdayRestrict"));
    }
}
