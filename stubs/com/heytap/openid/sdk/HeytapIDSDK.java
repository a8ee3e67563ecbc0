// Stand-in for the vendor open-ID SDK, which can't be had here: the GUID is a random UUID made once
// and kept in the app's own preferences.
package com.heytap.openid.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HeytapIDSDK {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = context != null;
    }

    public static boolean isSupported() {
        return initialized;
    }

    public static String getGUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("open_id", Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString("guid", guid).apply();
        }
        return guid;
    }
}
