package com.coloros.sau.util;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Holds the debug switch read at start. When it is set, versions are logged in plain text rather
 * than as hashes. It follows the same property as SauLogUtil.
 */
public final class DebugConfig {
    public static boolean DEBUG = false;

    private DebugConfig() {
    }

    public static void init(Context context) {
        DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    }
}
