/*
 * Runs one query cycle in two stages. First, outside OTA test mode, it asks the server about each
 * package name stored in the database and deletes that package's record and downloaded files when
 * the reply says it is down. Then it empties update_file_list.xml and requests a fresh app list,
 * which queryAppList saves to the same file. If a non-empty list was saved, run sends message 1002
 * to the handler. Every server call happens under SAUApplication.lock, taken once per request so
 * other holders can run in between, and the whole run is under a ten-second partial wake lock.
 */
package com.coloros.sau.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.coloros.sau.SAUApplication;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public final class QueryAppListTask implements Runnable {

    private Context context;
    /**
     * Receives message 1002 after a successful list query; it is used without a null check, so it
     * must be set.
     */
    private Handler handler;

    public QueryAppListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_query_app");
        // The 10 s timeout covers the per-package queries, the list query and the 200 ms sleep
        // together, so a long run can continue after the wake lock has expired.
        wakeLock.acquire(10 * 1000);

        //sync app download ota down state.
        if (!CommonUtil.isOtaTest()) {
            ArrayList<String> pkgNames = (ArrayList<String>) DbHelper.queryPkgNames(context);
            if (!pkgNames.isEmpty()) {
                for (String pkgName : pkgNames) {
                    // The lock is taken per package rather than around the loop, so it is released
                    // between requests.
                    synchronized (SAUApplication.lock) {
                        Request request = RequestBuilder.buildAppDownQueryRequest(
                                context, RequestBuilder.QUERY_DOWN_URI, pkgName);

                        Response response = CommonUtil.executeRequest(request);
                        if (null == response) {
                            SauLogUtil.infoTypeA(
                                    "QueryAppListRunnable",
                                    "QueryAppDownRequest HttpResponse response is null");
                        } else {
                            SauLogUtil.infoTypeA(
                                    "QueryAppListRunnable",
                                    "QueryAppDownRequest response state is "
                                            + response.code());
                            // Only a 200 reply is parsed; any other status keeps the package and
                            // its files.
                            if (response.code() == HttpURLConnection.HTTP_OK && response != null) {
                                boolean down = ResponseParser.parseDownResult(response);
                                SauLogUtil.debugTypeA("QueryAppListRunnable", "query cached app " + pkgName + ", down=" + down);
                                // When down is true, the package's row and its downloaded files
                                // are deleted together.
                                if (down) {
                                    DbHelper.deletePkgRecord(context, pkgName);
                                    DbHelper.deleteDownloadedFiles(context, pkgName);
                                }
                            }
                        }
                        CommonUtil.closeResponse(response);
                    }//sync end
                }//for loop end
            }//if end
        } else {
            SauLogUtil.debugTypeA("QueryAppListRunnable", "test mode, skip checking cached app down state.");
        }

        // An empty list is written first, so if the query below fails or returns nothing the file
        // ends up empty rather than holding the previous list.
        ArrayList<String> config = new ArrayList<String>();
        SauFileUtil.getInstance().saveListToFile("update_file_list.xml",
                config);
        long time = System.currentTimeMillis();
        int queryResult = queryAppList();
        long duration = System.currentTimeMillis() - time;
        SauLogUtil.infoTypeA("QueryAppListRunnable", "[Per] [query app list] cost " + duration + "ms");
        // Only result 2 notifies the handler; 0, 1, 3 and 4 are all just logged.
        if (queryResult == 2) {
            Message msg = handler.obtainMessage(1002);
            handler.sendMessage(msg);
        } else {
            SauLogUtil.infoTypeA("QueryAppListRunnable", "query app list return null or error.");
        }
        try {
            // The 200 ms pause keeps the wake lock held briefly after the message is sent.
            Thread.sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // returns 2 when an app list was received and saved, 1 on no response, 4 on server error,
    // 0 on an unexpected status, 3 otherwise
    private int queryAppList() {
        // 3 is the default; it is kept for a 200 reply with a null or empty list and for 204, 304,
        // 404 and 403.
        int queryState = 3;
        synchronized (SAUApplication.lock) {
            Request request = RequestBuilder.buildAppListQueryRequest(context, RequestBuilder.QUERY_APP_URI);

            Response response = CommonUtil.executeRequest(request);
            if (null == response) {
                SauLogUtil.infoTypeA("QueryAppListRunnable", "QueryAppHttpTask HttpResponse response is null");
                queryState = 1;
            } else {
                SauLogUtil.infoTypeA("QueryAppListRunnable", "QueryAppHttpTask response state is " + response.code());
                int responseStatus = response.code();
                switch (responseStatus) {

                    case HttpURLConnection.HTTP_OK:
                        // A null or empty list sets bUpdate to false, so nothing is saved and
                        // queryState stays 3.
                        boolean bUpdate = true;
                        ArrayList applist = ResponseParser.parseAppList(response);
                        if (applist == null || applist.isEmpty()) {
                            bUpdate = false;
                        } else {
                            SauFileUtil.getInstance().saveListToFile("update_file_list.xml",
                                    applist);
                        }

                        if (bUpdate) {
                            queryState = 2;
                        }
                        break;
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_FORBIDDEN:

                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        queryState = 4;
                        break;
                    // Any status not listed, such as 400 or 401, maps to 0.
                    default:
                        queryState = 0;
                        break;
                }
            }

            // Closed inside the lock for every status and for a null response.
            CommonUtil.closeResponse(response);
        }//sync
        return queryState;
    }
}
