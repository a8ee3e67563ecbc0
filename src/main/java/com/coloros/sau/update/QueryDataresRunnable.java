/*
 * Checks the server for data-resource updates, stores the accepted entries in the local database
 * and tells a Handler the result. run() holds a timed partial wake lock and first loads the rows
 * still waiting for result upload into pendingDataresList. It then calls queryUpdateState, which
 * builds the request from local configs and extra parameters, sends it under the shared
 * SAUApplication.lock and maps the HTTP code to a small result number. A 200 reply goes through
 * saveDataresResponse, which filters each returned entry and inserts it. The pending list must be
 * loaded before the query, because both the request builder and the saver skip business codes
 * found in it.
 */
package com.coloros.sau.update;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.providers.downloads.DownloadInfoData;
import com.coloros.sau.SAUApplication;
import com.coloros.sau.datares.DataResUtil;
import com.coloros.sau.datares.ResConfigInfo;
import com.coloros.sau.datares.ResParamEntry;
import com.coloros.sau.datares.UpgradeInfo;
import com.coloros.sau.db.DataresInfoContract;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.update.codec.JsonUnpacker;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.oppo.download.client.DownloadClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance handles one check. With a null businessCode it is a general scan; otherwise the
 * outcome is reported for that one business code, in the way msgType selects.
 */
public final class QueryDataresRunnable implements Runnable {
    private final Context context;
    private final Handler handler;
    /**
     * Rows still waiting for feedback upload, filled at the start of run(). containsBusinessCode
     * reads them as UpgradeInfo items.
     */
    private ArrayList pendingDataresList;
    private String businessCode;
    /**
     * Only the value 2 changes behaviour: it asks for a quick-download check instead of a 16002
     * result message.
     */
    private int msgType;

    public QueryDataresRunnable(Context context, Handler handler, String businessCode, int msgType) {
        this.pendingDataresList = new ArrayList();
        this.context = context;
        this.handler = handler;
        this.businessCode = businessCode;
        this.msgType = msgType;
    }

    public QueryDataresRunnable(Context context, Handler handler) {
        this(context, handler, null, 0);
    }

    @Override
    public final void run() {
        // The 10-second timeout on acquire bounds how long the lock can be held.
        PowerManager.WakeLock wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_query_datares");
        wakeLock.acquire(10000);
        // Loaded before queryUpdateState so that pending business codes are left out of the
        // request and out of the saved results.
        this.pendingDataresList = DbHelper.queryDataResPendingFeedback(this.context);
        if (!this.pendingDataresList.isEmpty()) {
            // Any pending feedback starts the package's own feedback service, and the update query
            // still goes ahead.
            Intent feedbackIntent = new Intent("com.coloros.sau.DATARES_FEEDBACK");
            feedbackIntent.setPackage(this.context.getPackageName());
            this.context.startService(feedbackIntent);
        }
        // The query runs on every call, including the quick-download path, which never reads res.
        int res = queryUpdateState(this.context);
        // A general scan reports only a result of 2, meaning at least one entry was saved; any
        // other result sends nothing.
        if (this.businessCode == null && res == 2) {
            SauLogUtil.infoC("QueryDataresRunnable", "datares has update info");
            Message msg = this.handler.obtainMessage(12002);
            this.handler.sendMessage(msg);
        } else if (this.businessCode != null) {
            SauLogUtil.debugC("QueryDataresRunnable", "mMsgType = " + this.msgType);
            Message msg;
            if (this.msgType == 2) {
                UpgradeInfo resItem = DbHelper.queryDataResByBusiness(this.context, this.businessCode);
                boolean queryUpdate = true;
                // A stored record with a null code is treated as having no update info, so no
                // 12007 message is sent. A record with a code still needs PushUtil to allow quick
                // download.
                if (resItem.code != null) {
                    if (PushUtil.canQuickDownloadDataRes(this.context, this.businessCode, resItem.version, resItem.updateTime)) {
                    } else {
                        queryUpdate = false;
                        SauLogUtil.infoTypeD("QueryDataresRunnable", "don't allow datares quick download");
                    }
                } else {
                    queryUpdate = false;
                    SauLogUtil.infoTypeD("QueryDataresRunnable", this.businessCode + " has no update info!!");
                }
                if (queryUpdate) {
                    msg = this.handler.obtainMessage(12007);
                    msg.obj = this.businessCode;
                    this.handler.sendMessage(msg);
                }
            } else {
                // Any msgType other than 2 forwards the raw result in arg1, for example 4 after a
                // 503 reply or 1 when no response came back.
                SauLogUtil.infoC("QueryDataresRunnable", this.businessCode + " request datares update info");
                msg = this.handler.obtainMessage(16002);
                msg.obj = this.businessCode;
                msg.arg1 = res;
                msg.sendToTarget();
            }
        }
        // The wake lock is held a further 200 ms after the message is sent; an interrupt only cuts
        // that pause short.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Returns 1 for no response, 2 when a 200 reply saved at least one entry, and 5 when a 200
     * reply saved none. It returns 3 for 204, 304, 403 or 404, 4 for 500 to 504, and 0 for any
     * other code.
     */
    private int queryUpdateState(Context context) {
        // Holding SAUApplication.lock serialises this request with the zip query in
        // QueryZipUpdateRunnable, which locks the same object.
        synchronized (SAUApplication.lock) {
            Response resp = CommonUtil.executeRequest(
                    RequestBuilder.buildDataResQueryRequest(
                            this.context,
                            RequestBuilder.RS_QUERY_UPDATE_URI,
                            buildDataresArray(context),
                            buildExtraParams()
                    )
            );
            int result;
            int httpCode;
            if (resp == null) {
                result = 1;
                SauLogUtil.infoC("QueryDataresRunnable", "QueryDataresRunnabledatares query response is null");
            } else {
                SauLogUtil.infoC("QueryDataresRunnable", "QueryDataResTask response state is " + resp.code());
                httpCode = resp.code();
                switch (httpCode) {
                    case 200:
                        if (saveDataresResponse(resp)) {
                            result = 2;
                            break;
                        } else {
                            result = 5;
                            break;
                        }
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
                        break;
                }
            }
            // Reached on every path, a null response included, so the response is closed after
            // saveDataresResponse has read its body.
            CommonUtil.closeResponse(resp);
            return result;
        }
    }

    /**
     * Returns one JSON object per local config, with every value as a string. Configs whose code
     * is pending feedback are left out, so no configs, or only pending ones, give an empty array.
     */
    private JSONArray buildDataresArray(Context context) {
        JSONArray jsonArray = new JSONArray();
        List localConfigs = DataResUtil.getAllLocalConfigs();
        if (!localConfigs.isEmpty()) {
            Iterator it = localConfigs.iterator();

            while (it.hasNext()) {
                ResConfigInfo localConfig = (ResConfigInfo) it.next();
                if (containsBusinessCode(this.pendingDataresList, localConfig.code)) {
                    SauLogUtil.warn("QueryDataresRunnable", "skip check update for datares " + localConfig.code + " for result not upload");
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("businessCode", String.valueOf(localConfig.code));
                        json.put("version", String.valueOf(localConfig.version));
                        // An entry that throws JSONException is dropped and the loop goes on.
                        json.put("type", String.valueOf(DataResUtil.storeConfigVersion(context, localConfig)));
                        jsonArray.put(json);
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Collects key/value pairs from the stored param entries, skipping null entries and empty keys
     * or values. A repeated key keeps the last value, because JSONObject.put replaces it.
     */
    private static JSONObject buildExtraParams() {
        JSONObject paramObj = new JSONObject();
        ArrayList paramEntries = DataResUtil.loadSetParamInfos();
        if (paramEntries != null && !paramEntries.isEmpty()) {
            Iterator it = paramEntries.iterator();

            while (it.hasNext()) {
                ResParamEntry param = (ResParamEntry) it.next();
                if (param != null && !TextUtils.isEmpty(param.paramKey) && !TextUtils.isEmpty(param.paramValue)) {
                    try {
                        paramObj.put(param.paramKey, param.paramValue);
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        return paramObj;
    }

    /**
     * Returns true when at least one returned entry was inserted. Each entry must pass validation,
     * must have failed fewer than 3 times for its code and version, and must not be pending
     * feedback. It must also not be blocked by an existing record that is further along.
     */
    private boolean saveDataresResponse(Response response) {
        boolean isNew = false;
        if (response == null) {
            SauLogUtil.warn("QueryDataresRunnable", "processDataResResponseData return for null resp");
            return false;
        }
        try {
            // The body is read as a string once and passed through JsonUnpacker before any field
            // is looked at.
            JSONObject dataresJsonObject = new JSONObject(response.body().string());
            dataresJsonObject = JsonUnpacker.unpack(dataresJsonObject);
            // A resultCode of 0 ends processing with nothing saved. A missing resultCode throws
            // and is caught below.
            if (dataresJsonObject.getInt("resultCode") == 0) {
                return false;
            }
            JSONArray resArray = dataresJsonObject.optJSONArray("resps");
            if (resArray == null) {
                return false;
            }
            int i = 0;

            while (i < resArray.length()) {
                JSONObject resObj = resArray.getJSONObject(i);
                // Server fields land in UpgradeInfo members whose names differ from the keys, for
                // example md5 in versionName and size in updateTime. The insert below writes them
                // to columns that match the keys.
                UpgradeInfo upgradeInfo = new UpgradeInfo();
                upgradeInfo.code = resObj.optString("businessCode");
                upgradeInfo.versionName = resObj.optString("md5");
                upgradeInfo.extraInfo = resObj.optString("fileName");
                upgradeInfo.type = resObj.optInt("type");
                upgradeInfo.version = resObj.optInt("version");
                upgradeInfo.path = resObj.optString("url");
                upgradeInfo.updateTime = resObj.optLong("size");
                upgradeInfo.fileName = resObj.optString("perm");
                upgradeInfo.downloadUrl = resObj.optString("path");
                upgradeInfo.bindPackages = resObj.optString("bindPkgNameList");
                upgradeInfo.configFlags = resObj.optInt("cfgValue");
                upgradeInfo.patchMd5 = resObj.optString("seCtx");
                upgradeInfo.resType = resObj.optInt("resType");
                boolean saved = true;
                boolean valid = DataResUtil.isResEntryValid(upgradeInfo);
                if (!valid) {
                    saved = false;
                    SauLogUtil.warn("QueryDataresRunnable", "saveDataResResponse find illegal datares info");
                } else {
                    // A code/version pair that has already failed 3 or more times is skipped,
                    // whatever the server sends.
                    int failTime = DataResUtil.getFailTime(this.context, upgradeInfo.code, upgradeInfo.version);
                    if (failTime >= 3) {
                        saved = false;
                        SauLogUtil.warn("QueryDataresRunnable", "skip save  " + upgradeInfo.code + "/" + upgradeInfo.version + " failed for " + failTime + " times");
                    } else if (containsBusinessCode(this.pendingDataresList, upgradeInfo.code)) {
                        saved = false;
                        SauLogUtil.infoC("QueryDataresRunnable", "skip save " + upgradeInfo.code + "/" + upgradeInfo.version + " for need upload");
                    } else {
                        UpgradeInfo existItem = DbHelper.queryDataResByBusiness(this.context, upgradeInfo.code);
                        boolean hasUpdate = false;
                        // A downloadTime of -1 means no download is tracked. Otherwise it is
                        // passed to DownloadClient as the download id, and a missing download, or
                        // one whose status differs from the stored status, marks the row for
                        // replacement.
                        if (existItem.downloadTime != -1) {
                            DownloadInfoData dataCursor = DownloadClient.getInstance(this.context, this.context.getPackageName()).queryDownloadInfo(existItem.downloadTime);
                            if (dataCursor == null || dataCursor.mStatus != existItem.status) {
                                hasUpdate = true;
                            }
                        }
                        // A new entry goes in only if the existing download state is out of sync
                        // or the stored status is 1 or lower. A row with a higher status keeps the
                        // new entry out.
                        if (hasUpdate || existItem.status <= 1) {
                            // Any existing row with a non-empty code is marked for deletion, so
                            // the old row is removed before the insert. When there is no existing
                            // row, nothing is deleted.
                            if (!(hasUpdate || TextUtils.isEmpty(existItem.code))) {
                                hasUpdate = true;
                            }
                            ResConfigInfo localConfigInList = DataResUtil.getLocalConfig(upgradeInfo.code);
                            SauLogUtil.infoC("QueryDataresRunnable", "saveDataResResponse: " + upgradeInfo.toString());
                            ContentValues insertValues = new ContentValues();
                            insertValues.put("business_code", upgradeInfo.code);
                            insertValues.put("new_version", Integer.valueOf(upgradeInfo.version));
                            // current_version comes from the local config for this code, not from
                            // the server reply.
                            insertValues.put("current_version", Integer.valueOf(localConfigInList.version));
                            insertValues.put("update_type", Integer.valueOf(upgradeInfo.type));
                            insertValues.put("download_url", upgradeInfo.path);
                            insertValues.put("file_name", upgradeInfo.extraInfo);
                            insertValues.put("file_md5", upgradeInfo.versionName);
                            insertValues.put("file_size", Long.valueOf(upgradeInfo.updateTime));
                            insertValues.put("expect_path", upgradeInfo.downloadUrl);
                            insertValues.put("expect_perm", upgradeInfo.fileName);
                            insertValues.put("bind_pkgs", upgradeInfo.bindPackages);
                            insertValues.put("se_ctx", upgradeInfo.patchMd5);
                            insertValues.put("res_type", Integer.valueOf(upgradeInfo.resType));
                            insertValues.put("cfg_value", Integer.valueOf(upgradeInfo.configFlags));
                            // The new row starts with no download (id -1), empty paths, zeroed
                            // result, feedback and error fields, and upgrade_status 1.
                            insertValues.put("download_id", Long.valueOf(-1));
                            insertValues.put("download_size", Integer.valueOf(0));
                            insertValues.put("download_file", "");
                            insertValues.put("temp_path", "");
                            insertValues.put("work_path", "");
                            insertValues.put("error_key", "");
                            insertValues.put("upgrade_status", 1);
                            insertValues.put("upgrade_result", 0);
                            insertValues.put("upgrade_flag", 0);
                            insertValues.put("feedback_result", 0);
                            insertValues.put("feedback_fail_time", 0);
                            insertValues.put("error_type", 0);
                            insertValues.put("check_time", System.currentTimeMillis());
                            // random download delay in whole minutes, up to the configured number of hours
                            int delayMinutes = (int) (new SharedPrefManager(this.context, 0).getIntOrDefault("limit_app_download_delay_time", 8) * 60L);
                            // With the default of 8 hours, delayMinutes is 480 and nextInt picks 0
                            // to 479 minutes. download_time therefore falls up to 479 x 60000 ms,
                            // just under 8 hours, after now.
                            long delay = new Random().nextInt(delayMinutes) * 60000L;
                            insertValues.put("download_time", Long.valueOf(System.currentTimeMillis() + delay));
                            // The old row for the code is deleted before the insert, so the new
                            // row does not sit beside it.
                            if (hasUpdate) {
                                DbHelper.deleteDataResItem(this.context, existItem.code, "new version come " + upgradeInfo.version);
                            }
                            DbHelper.insertValues(this.context, DataresInfoContract.contentUri, insertValues);
                            saved = true;
                        } else {
                            saved = false;
                            SauLogUtil.infoC("QueryDataresRunnable", "reject coming resinfo " + upgradeInfo.code + "/" + upgradeInfo.version + " for exist version " + existItem.version + ", status=" + existItem.status);
                        }
                    }
                }
                // One saved entry is enough for the method to return true; later rejections do not
                // undo it.
                if (saved) {
                    isNew = true;
                }
                i += 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isNew;
    }

    /**
     * Compares against UpgradeInfo.code. A null or empty list, or an empty code, gives false.
     */
    private static boolean containsBusinessCode(ArrayList items, String businessCode) {
        if (items == null || items.isEmpty() || TextUtils.isEmpty(businessCode)) {
            return false;
        }
        Iterator it = items.iterator();

        while (it.hasNext()) {
            if (businessCode.equals(((UpgradeInfo) it.next()).code)) {
                return true;
            }
        }
        return false;
    }
}
