// Stand-in for the vendor feature switch reader, which can't be had here: a feature is enabled when
// the Settings.Global entry of that name is 1.
package com.oplus.settings.util;

import android.content.ContentResolver;
import android.provider.Settings;

public class FeatureUtil {
    public static boolean isFeatureEnabled(ContentResolver resolver, String name) {
        return Settings.Global.getInt(resolver, name, 0) == 1;
    }
}
