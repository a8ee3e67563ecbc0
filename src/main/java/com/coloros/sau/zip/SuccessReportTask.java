/*
 * Reports a successful update to DeepSleepReporter when run, with the new and old version given at
 * construction. It works like FailureReportTask, taking the start time as now on A/B devices or as
 * the time CommonUtil recorded otherwise, but passes 1, -1 and an empty reason where that task
 * passes 0, 2 and its failure reason.
 */
package com.coloros.sau.zip;

import android.content.Context;
import android.os.SystemClock;

import com.coloros.sau.abupdate.ABUpdateUtils;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DeepSleepReporter;

final class SuccessReportTask implements Runnable {
    final UpdateResultReceiver receiver;
    final Context context;
    final String newVersion;
    final String oldVersion;

    SuccessReportTask(UpdateResultReceiver updateResultReceiver, Context context, String newVersion, String oldVersion) {
        this.receiver = updateResultReceiver;
        this.context = context;
        this.newVersion = newVersion;
        this.oldVersion = oldVersion;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long currentTimeMillis = System.currentTimeMillis();
        long startUpdateTime = ABUpdateUtils.isSupportABUpdate() ? currentTimeMillis : CommonUtil.readStartUpdateTime(this.context);
        // Values are in whole seconds by integer division, e.g. a recorded start of 5,000,500 ms
        // with now at 5,120,900 ms gives start "5000" and duration "120".
        DeepSleepReporter.reportUpdateResult(this.context, this.newVersion, this.oldVersion, 1, -1, "", String.valueOf(startUpdateTime / 1000), String.valueOf(elapsedRealtime / 1000), String.valueOf((currentTimeMillis - startUpdateTime) / 1000));
    }
}
