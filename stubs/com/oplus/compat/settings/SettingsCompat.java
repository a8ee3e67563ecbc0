// Stand-in for the vendor settings compat layer, which can't be had here: reads the key from the
// framework's Settings.Global table.
package com.oplus.compat.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsCompat {
    public static String getString(ContentResolver resolver, String key, String def) {
        String value = Settings.Global.getString(resolver, key);
        return value == null ? def : value;
    }
}
