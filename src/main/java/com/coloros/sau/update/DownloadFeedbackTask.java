/*
 * Reports the outcome of one download to the server, either for an app package or, when pkgName is
 * "zip_pkg", for a zip file. The two constructors fill different fields: the zip one sets the zip
 * name, path, file name, md5 and size, and the app one sets versionCode and resultType. run builds
 * its request from the group that matches pkgName. The request runs under SAUApplication.lock with
 * a ten-second partial wake lock. The reply is only logged; no local state changes.
 */
package com.coloros.sau.update;

import android.content.Context;
import android.os.PowerManager;

import com.coloros.sau.SAUApplication;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;

import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;

public final class DownloadFeedbackTask implements Runnable {
    private Context context;

    private String pkgName;
    private int versionCode;
    private int resultType;
    private long downloadId;

    /**
     * Set only by the zip constructor; of this group, run sends only zipFileName and zipMd5Value.
     */
    private String zipName;
    private String zipPath;
    private String zipFileName;
    private String zipMd5Value;
    private int zipSizeValue;

    public DownloadFeedbackTask(Context context, String pkgName, String zipName, String zipPath,
                                String zipFileName, String zipMd5Value, int zipSizeValue, long downloadId) {
        this.context = context;
        this.pkgName = pkgName;
        this.zipName = zipName;
        this.zipPath = zipPath;
        this.zipFileName = zipFileName;
        this.zipMd5Value = zipMd5Value;
        this.zipSizeValue = zipSizeValue;
        this.downloadId = downloadId;
    }

    /**
     * With this constructor the zip fields stay null and zipSizeValue stays 0, so a pkgName of
     * "zip_pkg" here would build the zip request from a null file name and md5.
     */
    public DownloadFeedbackTask(Context context, String pkgName, int versionCode, int resultType, long downloadId) {
        this.context = context;
        this.pkgName = pkgName;
        this.versionCode = versionCode;
        this.resultType = resultType;
        this.downloadId = downloadId;
    }

    @Override
    public void run() {
        // A null package name returns before any wake lock is taken, so nothing needs releasing.
        if (pkgName == null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_download_feedback");
        // The 10000 ms timeout frees the CPU even if the request outlasts it.
        wakeLock.acquire(10000L);
        synchronized (SAUApplication.lock) {
            Request request = null;
            // The literal "zip_pkg" selects the zip feedback endpoint over the app one.
            if (pkgName.equals("zip_pkg")) {
                request = RequestBuilder.buildZipDownloadRequest(context, RequestBuilder.ZIP_DOWNLOAD_FB_URI, zipFileName, zipMd5Value, downloadId);
            } else {
                request = RequestBuilder.buildAppDownloadRequest(context, RequestBuilder.DOWN_FEEDBACK_URI, pkgName, versionCode, resultType, downloadId);
            }
            Response response = CommonUtil.executeRequest(request);
            if (null == response) {
                SauLogUtil.infoC("DownloadFeedbackRunnable", "DownloadFeedback HttpResponse response is null");
            } else {
                SauLogUtil.infoC("DownloadFeedbackRunnable", "DownloadFeedback response state is " + response.code());
                int responseStatus = response.code();
                switch (responseStatus) {
                    case HttpURLConnection.HTTP_OK:
                        // 1 is logged as accepted, 0 as rejected and -1 as a null return; no
                        // outcome changes any state.
                        int downloadResult = ResponseParser.parseFeedbackResult(response);
                        switch (downloadResult) {
                            case 0:
                                SauLogUtil.error("DownloadFeedbackRunnable", "download result feedback fail! pkg=" + pkgName);
                                break;
                            case 1:
                                SauLogUtil.infoC("DownloadFeedbackRunnable", "download result feedback success! pkg=" + pkgName);
                                break;
                            case -1:
                                SauLogUtil.error("DownloadFeedbackRunnable", "download result feedback fail, return null! pkg=" + pkgName + ", from " + context.getPackageName());
                                break;
                        }
                        break;
                    // These statuses and the 5xx group below differ only in their log text; any
                    // other status is silently ignored.
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        SauLogUtil.error("DownloadFeedbackRunnable", "DownloadFeedbackRunnable response no content.");
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        SauLogUtil.error("DownloadFeedbackRunnable", "DownloadFeedbackRunnable response return error.");
                        break;
                }
            }
            // Closed inside the lock for every outcome, including a null response.
            CommonUtil.closeResponse(response);
        }//sync
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
