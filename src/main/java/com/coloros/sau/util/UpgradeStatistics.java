package com.coloros.sau.util;

import android.content.Context;

import com.coloros.sau.datares.UpgradeInfo;

/**
 * Data-resource install results for the analytics host. That host can't be had here, so each
 * result is recorded in the app's own log (category D).
 */
public final class UpgradeStatistics {
    private UpgradeStatistics() {
    }

    public static void report(Context context, UpgradeInfo info) {
        SauLogUtil.infoTypeD("UpgradeStatistics", "code=" + info.code + ", version=" + info.version
                + ", result=" + info.downloadStatus + ", error=" + info.errorType + ", reason=" + info.failReason);
    }
}
