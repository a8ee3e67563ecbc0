/*
 * Uploads a record that a push message arrived (its md5, a match flag and a time) and keeps a
 * retry count in shared preferences. When the upload is confirmed, it clears both the stored
 * record and the failure count. When a 200 reply is not a success, it counts the failure and drops
 * the record at the third one. Unlike the other feedback tasks here, it does not take
 * SAUApplication.lock; it only holds a ten-second partial wake lock around the request.
 */
package com.coloros.sau.update;

import android.content.Context;
import android.os.PowerManager;

import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public final class PushArriveFeedbackTask implements Runnable {
    private Context context;
    /**
     * Raw map whose values under "md5", "match" and "time" are cast to String in run.
     */
    private Map feedbackParams = null;

    public PushArriveFeedbackTask(Context context, Map feedbackRecord) {
        this.context = context;
        this.feedbackParams = feedbackRecord;
    }

    @Override
    public void run() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_upgrade_feedback");
        wakeLock.acquire(10000L);
        String md5 = (String)feedbackParams.get("md5");
        int match = 0;
        long time = 0;
        // A missing or non-numeric value is only logged. Parsing stops at the first failure and
        // unparsed values stay 0: a bad "match" leaves both match and time at 0, while a bad
        // "time" keeps the parsed match.
        try {
            match = Integer.parseInt((String)feedbackParams.get("match"));
            time = Long.parseLong((String)feedbackParams.get("time"));

        } catch (Exception e) {
            SauLogUtil.error("PushArriveFeedbackRunnable", "parse num error");
            e.printStackTrace();
        }
        // The request is sent even after a parse failure, using the 0 defaults.
        Request request = RequestBuilder.buildPushArriveRequest(context, RequestBuilder.PUSH_FEEDBACK_URI, md5, match, time);
        Response response = CommonUtil.executeRequest(request);

        if (null == response) {
            SauLogUtil.infoC("PushArriveFeedbackRunnable", "PushArriveResultFeedback HttpResponse response is null");
        } else {
            SauLogUtil.infoC("PushArriveFeedbackRunnable", " response state is " + response.code());
            int responseStatus = response.code();
            switch (responseStatus) {
                case HttpURLConnection.HTTP_OK:
                    int result = ResponseParser.parseFeedbackResult(response);
                    SharedPrefManager sp = new SharedPrefManager(context, 0);
                    if (1 == result) {
                        //10-remove local record for arrived push
                        SauLogUtil.debugC("PushArriveFeedbackRunnable", "push arrive upload success, remove record in xml");
                        sp.remove("push_arrive_record");
                        sp.remove("push_arrive_upload_fail_times");
                    } else {
                        //20-record fail times in sharedpreference, remove record after retring 3 time
                        int failTime = sp.getIntOrDefault("push_arrive_upload_fail_times", 0);
                        failTime += 1;
                        SauLogUtil.debugC("PushArriveFeedbackRunnable", "push arrive upload failed, failTimes=" + failTime);
                        if (failTime >= 3) {
                            SauLogUtil.debugC("PushArriveFeedbackRunnable", "upload fail too many times, remove push arrive record and remove upload fail times");
                            sp.remove("push_arrive_record");
                            sp.remove("push_arrive_upload_fail_times");
                        } else {
                            sp.putInt("push_arrive_upload_fail_times", failTime);
                        }
                    }
                    break;
                // A null response, these error statuses and any unlisted status leave the counter
                // unchanged; only a 200 reply with a result other than 1 counts as a failed try.
                case HttpURLConnection.HTTP_NO_CONTENT:
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                case HttpURLConnection.HTTP_UNAVAILABLE:
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    SauLogUtil.error("PushArriveFeedbackRunnable", "PushArriveResultFeedback response return error.");
                    break;
            }
        }
        // Also reached when response is null.
        CommonUtil.closeResponse(response);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
