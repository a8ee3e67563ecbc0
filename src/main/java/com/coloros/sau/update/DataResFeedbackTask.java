/*
 * Reports a data resource's download result (feedbackType 0) or upgrade result (feedbackType 1) to
 * the server. For upgrade feedback it also updates or removes the local database record according
 * to the reply. run holds a partial wake lock of up to ten seconds and does the request, the reply
 * parsing and the database changes inside SAUApplication.lock, so none of it overlaps other code
 * that locks the same object. A confirmed upgrade report deletes the record, removes its quick
 * push and deletes the resource directory if it is empty. A failed one raises sauType and, once
 * sauType reaches 5, deletes the record as well.
 */
package com.coloros.sau.update;

import android.content.Context;
import android.os.PowerManager;

import com.coloros.sau.SAUApplication;
import com.coloros.sau.datares.UpgradeInfo;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;

import java.io.File;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;

public final class DataResFeedbackTask implements Runnable {
    private Context context;
    private int feedbackType; // 0-download feedback, 1-upgrade feedback
    /**
     * Supplies code, priority, version, type, status and time to the request; run writes sauType
     * and retryTimes back into it.
     */
    private UpgradeInfo dataRes;

    public DataResFeedbackTask(Context context, UpgradeInfo dataRes, int feedbackType) {
        this.context = context;
        this.dataRes = dataRes;
        this.feedbackType = feedbackType;
    }

    @Override
    public void run() {
        // The 10000 ms timeout bounds how long the CPU is kept awake even if the request takes
        // longer.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_download_feedback");
        wakeLock.acquire(10000L);
        int returnResult = -1;
        synchronized (SAUApplication.lock) {
            Request request = null;
            // Type 1 is reported as "ALL"; every other value is reported as "PATCH".
            String type = (dataRes.type == 1) ? "ALL" : "PATCH";
            // A feedbackType other than 0 or 1 leaves request null, and it is still passed to
            // executeRequest.
            if (feedbackType == 0) {
                request = RequestBuilder.buildDataResDownloadRequest(context, RequestBuilder.RS_DOWN_FEEDBACK_URI,
                        dataRes.code, String.valueOf(dataRes.priority), String.valueOf(dataRes.version), type, dataRes.updateTime);
            } else if (feedbackType == 1) {
                request = RequestBuilder.buildDataResUpgradeRequest(context, RequestBuilder.RS_RESULT_FEEDBACK_URI,
                        dataRes.code, String.valueOf(dataRes.priority), String.valueOf(dataRes.version), type,
                        dataRes.downloadStatus, dataRes.errorType, dataRes.failReason, dataRes.updateTime);
            }
            Response response = CommonUtil.executeRequest(request);
            if (null == response) {
                SauLogUtil.infoTypeD("DataResFeedbackRunnable", "DataResFeedback HttpResponse response is null");
            } else {
                SauLogUtil.infoTypeD("DataResFeedbackRunnable", "DataResFeedback type " + feedbackType
                        + " response state is " + response.code());
                int responseStatus = response.code();
                // Only a 200 reply is parsed. The listed error codes only log, and any other
                // status does nothing, so returnResult stays -1 and is treated as a failure below.
                switch (responseStatus) {
                    case HttpURLConnection.HTTP_OK:
                        returnResult = ResponseParser.parseFeedbackResult(response);
                        break;
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        SauLogUtil.error("DataResFeedbackRunnable", "DataResFeedback response return error.");
                        break;
                }
            }
            if (null != dataRes) {
                // -1 (no response or a non-200 reply) and 0 count as failure; any result other
                // than these and 1 changes nothing.
                switch (returnResult) {
                    case -1:
                    case 0:
                        SauLogUtil.error("DataResFeedbackRunnable", "datares "
                                + dataRes.code + " feedback fail! type=" + feedbackType);
                        // only a failed upgrade feedback updates the db status
                        if (feedbackType == 1) {
                            // sauType serves as the failure counter here: starting from 0, the
                            // fifth failed upgrade report brings it to 5, and the record is then
                            // deleted.
                            dataRes.sauType += 1;
                            dataRes.retryTimes = 0;
                            DbHelper.updateDataResFeedbackResult(context, dataRes);
                            if (dataRes.sauType >= 5) { // no more tries, remove those data res
                                DbHelper.deleteDataResItem(context, dataRes.code, "feedback fail enough");
                                clearEmptyDir();
                            }
                        }
                        break;
                    case 1:
                        SauLogUtil.infoTypeD("DataResFeedbackRunnable", "datares "
                                + dataRes.code + " feedback success! type=" + feedbackType);
                        if (feedbackType == 1) {
                            dataRes.retryTimes = 1;
                            dataRes.sauType = 0;
                            // Local cleanup happens only after the server confirmed an upgrade
                            // report; a confirmed download report (type 0) changes nothing
                            // locally.
                            PushUtil.removeQuickDataResPush(context, dataRes.code, dataRes.version);
                            DbHelper.deleteDataResItem(context, dataRes.code, "feedback success"); // upload successful, delete dataRes info from db
                            clearEmptyDir();
                        }
                        break;
                }
            }
            // Closed inside the lock on every path, including a null response.
            CommonUtil.closeResponse(response);
        }//sync
        // Release is skipped when the 10 s timeout has already dropped the lock.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Deletes the resource directory only when it exists, is a directory and has no entries. A
     * listing error (null) or any remaining file leaves it in place, and a failed delete is only
     * logged.
     */
    private void clearEmptyDir() {
        File emptyDir = CommonUtil.getDataResDir(context, dataRes.code);
        if (!emptyDir.exists() || !emptyDir.isDirectory()) {
            return;
        }
        File[] allFiles = emptyDir.listFiles();
        if (allFiles == null) {
            return;
        }
        if (allFiles.length == 0) {
            if (!emptyDir.delete()) {
                SauLogUtil.debugTypeD("DataResFeedbackRunnable", emptyDir.getAbsolutePath() + " delete error");
            }
        }
    }
}
