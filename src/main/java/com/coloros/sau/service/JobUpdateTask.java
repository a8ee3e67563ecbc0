/*
 * Does the update-job work on a background thread started by JobUpdateService. It uploads
 * push-arrival records and broadcasts a report-result request when the stored zip result is 0, 1
 * or 2. It starts the data-resource feedback service when feedback is pending, then re-registers
 * push. Last, it starts SAUAppService four times with the data-resource, system-app, zip and
 * hotfix check actions, in that order. All context comes from the service's context field, which
 * is filled in onCreate.
 */
package com.coloros.sau.service;

import android.content.Context;
import android.content.Intent;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

final class JobUpdateTask implements Runnable {
    final JobUpdateService service;

    private JobUpdateTask(JobUpdateService jobUpdateService) {
        this.service = jobUpdateService;
    }

    @Override
    public final void run() {
        int zipReportResult;
        PushUtil.uploadPushArriveRecord(this.service.context);
        Context context = this.service.context;
        SauLogUtil.infoTypeZ("SAUStrategy", "zip check update result report");
        // Reads -1 when nothing is stored, which fails the 0/1/2 test and skips the broadcast.
        zipReportResult = new SharedPrefManager(context, SharedPrefManager.HAS_UPDATE_INFO).getIntOrDefault("zip_report_result", -1);
        if (1 == zipReportResult || zipReportResult == 0 || 2 == zipReportResult) {
            SauLogUtil.infoTypeZ("SAUStrategy", "zip result report : " + String.valueOf(zipReportResult));
            Intent intent = new Intent("oppo.intent.action.OPPO_SAU_REPORT_RESULT");
            intent.setPackage(context.getPackageName());
            // The broadcast goes only to this app's package and only to receivers holding the
            // named permission.
            context.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
        }
        Context feedbackContext = this.service.context;
        if (!DbHelper.queryDataResPendingFeedback(feedbackContext).isEmpty()) {
            Intent feedbackIntent = new Intent("com.coloros.sau.DATARES_FEEDBACK");
            feedbackIntent.setPackage(feedbackContext.getPackageName());
            feedbackContext.startService(feedbackIntent);
        }
        PushUtil.registerPush(this.service.context, "job is triggered");
        Intent checkDataResIntent = new Intent(this.service, SAUAppService.class);
        checkDataResIntent.setAction("com.coloros.sau.CHECK_DATARES_UPDATE");
        this.service.startService(checkDataResIntent);
        Intent checkSysAppIntent = new Intent(this.service, SAUAppService.class);
        checkSysAppIntent.setAction("com.coloros.sau.CHECK_SYS_APP_UPDATE");
        this.service.startService(checkSysAppIntent);
        Intent checkZipIntent = new Intent(this.service, SAUAppService.class);
        checkZipIntent.setAction("com.coloros.sau.CHECK_ZIP_UPDATE");
        this.service.startService(checkZipIntent);
        Intent checkHotfixIntent = new Intent(this.service, SAUAppService.class);
        checkHotfixIntent.setAction("com.coloros.sau.CHECK_HOTFIX_UPDATE");
        this.service.startService(checkHotfixIntent);
    }

    /**
     * Package-visible entry point, called with a byte 0; the byte is ignored and the private
     * constructor does the work.
     */
    JobUpdateTask(JobUpdateService jobUpdateService, byte b) {
        this(jobUpdateService);
    }
}
