/*
 * Decides whether to install an already downloaded zip or ask the server for a new one, then
 * reports through a Handler message. run() holds a timed wake lock, lets SauStrategy prepare, and
 * checks the finished zip record and the zip file state before any network call. Only when none of
 * these calls for setup or waiting does it run queryZipUpdateState. That method sends the zip
 * query under SAUApplication.lock. On a 200 reply it parses the update, applies the pin-lock and
 * set-up-count filters, and then replaces the previous zip record in shared preferences and the
 * database.
 */
package com.coloros.sau.update;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.coloros.sau.SAUApplication;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.db.ZipInfoContract;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DeepSleepReporter;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import okhttp3.Response;

/**
 * Holds only the context and handler, so each run() works from the stored records and the server
 * reply.
 */
public final class QueryZipUpdateRunnable implements Runnable {
    private final Context context;
    private final Handler handler;

    public QueryZipUpdateRunnable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void run() {
        PowerManager.WakeLock wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_query_zip");
        // A 10-second timeout bounds how long the lock can be held.
        wakeLock.acquire(10000);
        SauStrategy.prepareZipQuery(this.context);
        // Bit 64 in the finished record's updateType means the zip is already downloaded. In that
        // case no query is made and no message is sent here.
        boolean dialogInstall = (DbHelper.queryZipInfoFinished(this.context).updateType & 64) != 0;
        if (dialogInstall) {
            SauLogUtil.infoTypeZ("QueryZipUpdateRunnable", "already download the zip, just show install dialog!");
        } else {
            // States 1, 2 and 3 each send their own message or set an alarm and return at once,
            // skipping the server query and the 200 ms pause.
            int checkZipFileState = DbHelper.checkZipFileState(this.context);
            Message msg;
            if (1 == checkZipFileState) {
                SauLogUtil.infoTypeZ("QueryZipUpdateRunnable", "no need to query zip update, now setup!");
                msg = this.handler.obtainMessage(5007);
                this.handler.sendMessage(msg);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    return;
                }
                return;
            } else if (2 == checkZipFileState) {
                if (SauStrategy.isInNightWindow()) {
                    SauLogUtil.infoTypeZ("QueryZipUpdateRunnable", "zip morning time, now install!");
                    msg = this.handler.obtainMessage(5007);
                    this.handler.sendMessage(msg);
                } else {
                    SauLogUtil.infoTypeZ("QueryZipUpdateRunnable", "no need to query zip update, set alarm morning setup!");
                    SauStrategy.scheduleZipSetupAlarm(this.context);
                }
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    return;
                }
                return;
            } else if (3 == checkZipFileState) {
                SauLogUtil.infoTypeZ("QueryZipUpdateRunnable", "waiting system patch finished");
                msg = this.handler.obtainMessage(5006);
                this.handler.sendMessage(msg);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    return;
                }
                return;
            } else if (queryZipUpdateState() == 2) {
                SauLogUtil.infoTypeZ("QueryZipUpdateRunnable", "zip has update info!!");
                msg = this.handler.obtainMessage(5003);
                this.handler.sendMessage(msg);
            } else {
                SauLogUtil.infoTypeZ("QueryZipUpdateRunnable", "zip no update info!!");
                msg = this.handler.obtainMessage(5002);
                this.handler.sendMessage(msg);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Returns 1 with no response, 2 when a 200 reply was saved, and 5 when a 200 reply was
     * rejected or could not be parsed. It returns 3 for 204, 304, 403 or 404, 4 for 500 to 504,
     * and 0 otherwise.
     */
    private int queryZipUpdateState() {
        // Shares SAUApplication.lock with the data-resource query, so these two requests do not
        // run at the same time.
        synchronized (SAUApplication.lock) {
            boolean isNew = false;
            int result;
            Response resp = CommonUtil.executeRequest(
                    RequestBuilder.buildZipQueryRequest(
                            this.context,
                            RequestBuilder.QUERY_ZIP_URI
                    )
            );
            if (resp == null) {
                SauLogUtil.infoTypeZ("QueryZipUpdateRunnable", "QueryZipUpdateRunnableZipDownloadInfo response is null");
                result = 1;
            } else {
                SauLogUtil.infoTypeZ("QueryZipUpdateRunnable", "QueryZipHttpTask response state is " + resp.code());
                int httpCode = resp.code();
                switch (httpCode) {
                    case 200:
                        isNew = true;
                        if (resp != null) {
                            UpdateInfo updateInfo = ResponseParser.parseZipUpdateInfo(resp);
                            // A null parse result counts as a 200 that saved nothing, giving 5.
                            if (updateInfo == null) {
                                isNew = false;
                                SauLogUtil.debugTypeZ("QueryZipUpdateRunnable", "zipRes is null");
                            } else {
                                // When bit 2 of updateType is clear, a device with a pin lock
                                // rejects the update.
                                boolean filter = (updateInfo.updateType & 2) == 0;
                                if (filter) {
                                    SauLogUtil.error("QueryZipUpdateRunnable", "zip update filter set pin");
                                    if (CommonUtil.hasPinLock(this.context)) {
                                        isNew = false;
                                        SauLogUtil.error("QueryZipUpdateRunnable", "zip not update due to phone set pin!");
                                    }
                                }
                                if (isNew) {
                                    SauLogUtil.infoTypeZ("QueryZipUpdateRunnable", "saveZipResponse: " + updateInfo.toString());
                                    SharedPrefManager sharedPrefManager = new SharedPrefManager(this.context, SharedPrefManager.CURRENT_VERSION_INFO);
                                    // A count of 3 or more stored under the zip name in the
                                    // current-version preferences rejects the update before
                                    // anything is written.
                                    if (sharedPrefManager.getIntOrDefault(updateInfo.zipName, 0) >= 3) {
                                        isNew = false;
                                        SauLogUtil.error("QueryZipUpdateRunnable", "zip set up too many times: " + updateInfo.zipName);
                                    } else {
                                        SharedPrefManager zipPrefManager = new SharedPrefManager(this.context, SharedPrefManager.NEW_VERSION_INFO);
                                        // The previously stored zip name, if any, has its record
                                        // deleted through DbHelper and is removed from preferences
                                        // before the new name is stored.
                                        String zipPkg = zipPrefManager.getString("zip_pkg");
                                        if (!"".equals(zipPkg)) {
                                            DbHelper.deleteZipRecord(this.context, zipPkg);
                                            zipPrefManager.remove("zip_pkg");
                                        }
                                        zipPrefManager.putString("zip_pkg", updateInfo.zipName);
                                        // A target version of "000" is replaced with the device's
                                        // current OTA version before it is stored; the data
                                        // version is handled the same way using the current data
                                        // id.
                                        if ("000".equals(updateInfo.newVer)) {
                                            updateInfo.newVer = CommonUtil.getOtaVersion();
                                        }
                                        zipPrefManager.putString("zip_to_ver", updateInfo.newVer);
                                        if ("000".equals(updateInfo.newDataVer)) {
                                            updateInfo.newDataVer = CommonUtil.getDataId(this.context);
                                        }
                                        zipPrefManager.putString("zip_to_data_version", updateInfo.newDataVer);
                                        // The from-versions go to the CURRENT_VERSION_INFO
                                        // preferences, while the target versions go to
                                        // NEW_VERSION_INFO.
                                        sharedPrefManager.putString("zip_from_version", CommonUtil.getOtaVersion());
                                        String dataId = CommonUtil.getDataId(this.context);
                                        sharedPrefManager.putString("zip_from_data_version", dataId);
                                        // from_version_zip is read again from CommonUtil rather
                                        // than from the reply, matching the zip_from_version
                                        // preference written above.
                                        ContentValues insertValues = new ContentValues();
                                        insertValues.put("zip_Name", updateInfo.zipName);
                                        insertValues.put("update_type", Integer.valueOf(updateInfo.updateType));
                                        insertValues.put("update_time", Integer.valueOf(updateInfo.updateTime));
                                        insertValues.put("size_zip", Integer.valueOf(updateInfo.zipSize));
                                        insertValues.put("md5_zip", updateInfo.zipMd5);
                                        insertValues.put("url_zip", updateInfo.url);
                                        insertValues.put("force_download", Integer.valueOf(updateInfo.forceDownload));
                                        insertValues.put("new_version_zip", updateInfo.newVer);
                                        insertValues.put("from_version_zip", CommonUtil.getOtaVersion());
                                        insertValues.put("md5_system_patch_zip", updateInfo.zipSystemPatchMd5);
                                        insertValues.put("size_system_patch_zip", Integer.valueOf(updateInfo.zipSystemPatchSize));
                                        insertValues.put("md5_data", updateInfo.zipDataMd5);
                                        insertValues.put("size_data", Integer.valueOf(updateInfo.zipDataSize));
                                        insertValues.put("new_version_data", updateInfo.newDataVer);
                                        // New records start with download_finished set to 0.
                                        insertValues.put("download_finished", Integer.valueOf(0));
                                        insertValues.put("dialog_content", updateInfo.dialogContent);
                                        DbHelper.insertZipRecord(this.context, ZipInfoContract.contentUri, insertValues);
                                        // Reported only after the record is inserted, with the
                                        // current OTA version as the from-version.
                                        DeepSleepReporter.reportZipUpdate(this.context, updateInfo.zipName, updateInfo.updateType,
                                                CommonUtil.getOtaVersion(), updateInfo.newVer, updateInfo.newDataVer);
                                    }
                                }
                            }
                        }
                        // Any rejection above, whether a parse failure, the pin lock or the set-up
                        // count, turns the 200 into result 5.
                        if (isNew) {
                            result = 2;
                        } else {
                            result = 5;
                        }
                        break;
                    case 204:
                    case 304:
                    case 403:
                    case 404:
                        result = 3;
                        break;
                    case 500:
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                        result = 4;
                        break;
                    default:
                        result = 0;
                }
            }
            // Closes the response on every path, a null response included, after parsing has read
            // it.
            CommonUtil.closeResponse(resp);
            return result;
        }
    }
}
