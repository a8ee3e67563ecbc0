/*
 * Provider whose only behavior is in call: once the caller holds the component-safe permission and
 * caller, method and arg are all non-empty, a setWlanSwitch call from one allowed package stores
 * arg as a boolean preference. Every query, insert, update, delete and type request returns null
 * or 0.
 */
package com.coloros.sau.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

public class SauFileProvider extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // getCallingPackage names the package behind this call; an empty result leads to a null
        // reply.
        String caller = getCallingPackage();
        SauLogUtil.infoC("SauFileProvider", "method=" + method + ", arg=" + arg + " from " + caller);
        // checkCallingPermission denies a call that is not arriving over IPC, so in-process calls
        // also get null.
        if (getContext().checkCallingPermission("oppo.permission.OPPO_COMPONENT_SAFE") == PackageManager.PERMISSION_DENIED) {
            SauLogUtil.debugC("SauFileProvider", "permission denied!");
            return null;
        } else if (TextUtils.isEmpty(caller) || TextUtils.isEmpty(method) || TextUtils.isEmpty(arg)) {
            return null;
        } else {
            if (method.equals("setWlanSwitch")) {
                // only the market app may change its wlan setting
                if (caller.equals("com.heytap.market")) {
                    Context context = getContext();
                    SauLogUtil.infoC("SauFileProvider", "setMarketWlanSwitch " + arg);
                    if (TextUtils.isEmpty(arg)) {
                        SauLogUtil.warn("SauFileProvider", "setMarketWlanSwitch can't set null value");
                    } else {
                        // parseBoolean gives true only for "true" in any letter case; any other
                        // text, such as "yes" or "1", stores false.
                        boolean wlan = Boolean.parseBoolean(arg);
                        new SharedPrefManager(context, 0).putBoolean("market_wlan_setting", wlan);
                    }
                } else {
                    SauLogUtil.warn("SauFileProvider", "return illegal " + method + " from " + caller);
                }
            }
            // Allowed and refused setWlanSwitch calls, and any other method, all end with the base
            // ContentProvider.call result, which is null.
            return super.call(method, arg, extras);
        }
    }

    @Override
    public boolean onCreate() {
        SauLogUtil.infoC("SauFileProvider", "onCreate");
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
