package com.coloros.sau.util;

import android.content.Context;

/**
 * Zip setup results for the analytics host. That host can't be had here, so each result is
 * recorded in the app's own log (category Z).
 */
public final class StatisticsUtil {
    private StatisticsUtil() {
    }

    public static void recordZipResult(Context context, String fromVersion, String toVersion, int result,
            int type, String reason) {
        SauLogUtil.infoTypeZ("StatisticsUtil", fromVersion + " -> " + toVersion + ", result=" + result
                + ", type=" + type + ", reason=" + reason);
    }
}
