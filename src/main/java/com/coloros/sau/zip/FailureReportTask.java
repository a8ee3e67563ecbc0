/*
 * Reports a failed update to DeepSleepReporter when run, with the new and old version and the
 * failure reason given at construction. run reads the wall clock and the time since boot, and
 * takes the start time as now on A/B devices or as the time CommonUtil recorded otherwise.
 */
package com.coloros.sau.zip;

import android.content.Context;
import android.os.SystemClock;

import com.coloros.sau.abupdate.ABUpdateUtils;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DeepSleepReporter;

final class FailureReportTask implements Runnable {
    final UpdateResultReceiver receiver;
    final Context context;
    final String newVersion;
    final String oldVersion;
    final String failureReason;

    FailureReportTask(UpdateResultReceiver updateResultReceiver, Context context, String newVersion, String oldVersion, String failureReason) {
        this.receiver = updateResultReceiver;
        this.context = context;
        this.newVersion = newVersion;
        this.oldVersion = oldVersion;
        this.failureReason = failureReason;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long currentTimeMillis = System.currentTimeMillis();
        // On A/B devices the start equals now, so the duration is "0"; elsewhere a recorded start
        // of 1,000,000 ms with now at 1,090,000 ms gives "1000" and "90".
        long startUpdateTime = ABUpdateUtils.isSupportABUpdate() ? currentTimeMillis : CommonUtil.readStartUpdateTime(this.context);
        DeepSleepReporter.reportUpdateResult(this.context, this.newVersion, this.oldVersion, 0, 2, this.failureReason, String.valueOf(startUpdateTime / 1000), String.valueOf(elapsedRealtime / 1000), String.valueOf((currentTimeMillis - startUpdateTime) / 1000));
    }
}
