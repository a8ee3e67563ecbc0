/*
 * Handles incoming push messages for the updater. It decrypts the message payload using a key
 * carried in its tail, parses the result as JSON and turns the named action into an update query,
 * a delayed query or a local cleanup. Three quick-update actions are tried first and start
 * SAUAppService directly. Any other action, or JSON that fails to parse, falls through to PushInfo
 * parsing, where PushUtil checks each action against local state before it acts. Every message
 * that reaches an action is reported through reportPushResult, and the service stops itself once
 * each message is handled.
 */
package com.coloros.sau.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.sau.datares.DataResUtil;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.update.crypto.CryptoUtil;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DeepSleepReporter;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.service.SAUAppService;
import com.heytap.mcssdk.AppPushService;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the push SDK's app service; both fields are filled in onCreate and read by the message
 * handler, so handling depends on onCreate having run first.
 */
public class SauPushService extends AppPushService {

    private static final String TAG = "SauPushService";
    /**
     * Used to cancel and schedule the exact alarms behind delayed queries.
     */
    private AlarmManager alarmManager;
    /**
     * Set to the service itself; used as the context for PushUtil checks, intents, cleanup and
     * reports.
     */
    private Context serviceContext;

    /**
     * Returns START_NOT_STICKY without calling super, so the system does not recreate the service
     * to redeliver a start after the process is killed; message work is done in the override of a
     * below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        // The base service is initialised before the fields the handler relies on are cached.
        super.onCreate();
        serviceContext = this;
        alarmManager = (AlarmManager) serviceContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Runs the super implementation first, then decodes the string from the message's c(),
     * dispatches on its action and records the result with the message's b() value.
     */
    @Override
    public final void a(final Context context, final com.heytap.mcssdk.d.e heyTapPushMessage) {
        super.a(context, heyTapPushMessage);
        SauLogUtil.infoC(TAG, "spt message comes");
        String content = heyTapPushMessage.c();
        SauLogUtil.infoC(TAG, "content before is " + content);
        // The last 15 characters carry the key for the encrypted body in front of them.
        if (content != null && content.length() >= 15) {
            // For a 40-character string, bodyEnd is 25, so characters 0 to 24 are decrypted with a
            // key derived from characters 25 to 39; null or shorter input is treated as
            // undecodable.
            int length = content.length();
            int bodyEnd = length - 15;
            content = CryptoUtil.decrypt(content.substring(0, bodyEnd),
                    CryptoUtil.deriveKey(content.substring(bodyEnd, length)));
        } else {
            content = null;
        }
        SauLogUtil.infoC(TAG, "content after is " + content);
        // Undecodable content is never reported; the service simply stops.
        if (content == null) {
            SauLogUtil.infoC(TAG, "content after is " + content);
            stopSelf();
            return;
        }
        try {
            // Captured before parsing and passed unchanged into the arrival report.
            final long arrivedTime = CommonUtil.getCurrentTimeMillis();
            JSONObject root = new JSONObject(content);
            // getString throws JSONException when action is absent, which is caught below, and the
            // content then goes on to the PushInfo path.
            String action = root.getString("action");
            final String received = heyTapPushMessage.b();
            final boolean success;
            // Each quick-update case reports, stops the service and returns, so only unrecognised
            // actions continue past this switch.
            switch (action) {
                case "appQuickUpdate":
                    // A null result is still reported, as a failure, and handling ends here rather
                    // than falling through.
                    AppQuickUpdateInfo appInfo = AppQuickUpdateInfo.fromJson(context, root);
                    if (appInfo != null) {
                        SauLogUtil.debugTypeA(TAG, "get an app push query for "
                                + appInfo.pkgName + ", " + appInfo.expectVersion);
                        Intent appQueryIntent = new Intent(this, SAUAppService.class);
                        appQueryIntent.setAction("com.coloros.sau.PUSH_QUERY_APP");
                        // SAUAppService reads the package to query from this extra.
                        appQueryIntent.putExtra("pushAppName", appInfo.pkgName);
                        startService(appQueryIntent);
                        success = true;
                    } else {
                        success = false;
                    }
                    reportPushResult(success, action, received, arrivedTime);
                    stopSelf();
                    return;
                case "systemQuickUpdate":
                    SystemQuickUpdateInfo systemInfo = SystemQuickUpdateInfo.fromJson(context, root);
                    if (systemInfo != null) {
                        SauLogUtil.debugTypeZ(TAG, "get a zip push query for " + systemInfo.expectVersion);
                        Intent systemQueryIntent = new Intent(this, SAUAppService.class);
                        systemQueryIntent.setAction("com.coloros.sau.CHECK_ZIP_UPDATE");
                        // No extras are sent; the check is not tied to any package.
                        startService(systemQueryIntent);
                        success = true;
                    } else {
                        success = false;
                    }
                    reportPushResult(success, action, received, arrivedTime);
                    stopSelf();
                    return;
                case "dataResQuickUpdate":
                    BusQuickUpdateInfo busInfo = BusQuickUpdateInfo.fromJson(context, root);
                    if (busInfo != null) {
                        SauLogUtil.debugTypeD(TAG, "get a datares push query for "
                                + busInfo.busCode + ", " + busInfo.expectVersion);
                        Intent datarsQueryIntent = new Intent(this, SAUAppService.class);
                        datarsQueryIntent.setAction("com.coloros.sau.PUSH_QUERY_DATARES");
                        // The business code travels in this extra, as the package name does for
                        // app queries.
                        datarsQueryIntent.putExtra("pushBusCode", busInfo.busCode);
                        startService(datarsQueryIntent);
                        success = true;
                    } else {
                        success = false;
                    }
                    reportPushResult(success, action, received, arrivedTime);
                    stopSelf();
                    return;
                // Breaking out lets the same content be parsed again as a PushInfo below.
                default:
                    SauLogUtil.debugC(TAG, "not push quick query");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null result skips the action checks and the report, and only stopSelf runs.
        final PushInfo pushInfo = PushInfo.fromJson(content);
        if (pushInfo != null) {
            // Overwrites any id parsed from the JSON, so the report carries the message's own b()
            // value.
            pushInfo.messageId = heyTapPushMessage.b();
            SauLogUtil.infoC(TAG, "processPushInfo start in thread " + Thread.currentThread().getId());
            // The action must be non-empty; otherwise a warning is logged and nothing is reported.
            boolean isValid = pushInfo != null && !TextUtils.isEmpty(pushInfo.action);
            if (!isValid) {
                SauLogUtil.warn(TAG, "invalid push info.");
            } else {
                String pushAction = pushInfo.action;
                final boolean success;
                final long arrivedTime = CommonUtil.getCurrentTimeMillis();
                switch (pushAction) {
                    case "queryZipUpdate":
                        // Both PushUtil checks must pass; the second runs only when the first
                        // does, because && short-circuits.
                        if (PushUtil.isZipBasicInfoMatch(serviceContext, pushInfo)
                                && PushUtil.isQueryZipInfoMatch(serviceContext, pushInfo)) {
                            // A randomTime of zero or less means the query runs immediately
                            // instead of being spread out.
                            int maxTime = pushInfo.randomTime;
                            if (maxTime <= 0) {
                                SauLogUtil.infoC(TAG, "PUSH_ACTION_ZIP_QUERY start query zip now!");
                                Intent queryIntent = new Intent("com.coloros.sau.CHECK_ZIP_UPDATE");
                                queryIntent.setPackage(serviceContext.getPackageName());

                                // Built with the same action, package and request code 0 as the
                                // delayed branch, so cancel drops any pending delayed zip query
                                // before the check runs now.
                                PendingIntent operation = PendingIntent
                                        .getService(serviceContext, 0, queryIntent, 0);
                                alarmManager.cancel(operation);
                                queryIntent.setPackage(serviceContext.getPackageName());
                                serviceContext.startService(queryIntent);
                                success = true;
                            } else {
                                // randomTime is multiplied by 60 to bound a minute count:
                                // randomTime 2 gives a delay from 0 to 119 minutes, which spreads
                                // the load of devices that receive the same push.
                                int delay = new Random().nextInt(maxTime * 60);
                                SauLogUtil.infoC(TAG, "PUSH_ACTION_ZIP_QUERY start query in "
                                        + delay + " minute");
                                Intent queryIntent = new Intent("com.coloros.sau.CHECK_ZIP_UPDATE");
                                queryIntent.setPackage(serviceContext.getPackageName());

                                PendingIntent operation = PendingIntent
                                        .getService(serviceContext, 0, queryIntent, 0);
                                // Cancelling first leaves one pending zip query, so a later push
                                // moves the time instead of adding a second alarm.
                                alarmManager.cancel(operation);
                                // The 1000L makes the final multiply long; a delay of 45 minutes
                                // adds 2,700,000 ms to the current wall-clock time.
                                long startupTime = System.currentTimeMillis() + delay * 60 * 1000L;
                                // An RTC alarm does not wake the device; if it is asleep, the
                                // alarm is delivered when it next wakes.
                                alarmManager.setExact(AlarmManager.RTC, startupTime, operation);
                                success = true;
                            }
                        } else {
                            success = false;
                        }
                        break;
                    case "clearZip":
                        if (PushUtil.isZipBasicInfoMatch(serviceContext, pushInfo)
                                && PushUtil.isClearZipInfo(serviceContext, pushInfo)) {
                            SauLogUtil.infoC(TAG, "setPushClearZipFlag");
                            // No files are removed here; only the flag is stored.
                            CommonUtil.setPushClearZip(serviceContext, true);
                            success = true;
                        } else {
                            success = false;
                        }
                        break;
                    case "queryResourceUpdate":
                        if (PushUtil.isDataResInfoMatch(serviceContext, pushInfo)
                                && (PushUtil.isQueryDataResInfoMatch(serviceContext, pushInfo))) {
                            int maxTime = pushInfo.randomTime;
                            if (maxTime <= 0) {
                                SauLogUtil.infoC(TAG, "PUSH_ACTION_DATARES_QUERY start query res "
                                        + pushInfo.businessCode + " now!");
                                Intent queryIntent = new Intent("com.coloros.sau.CHECK_DATARES_UPDATE");
                                queryIntent.setPackage(serviceContext.getPackageName());
                                serviceContext.startService(queryIntent);
                                success = true;
                            } else {
                                // Same spread as the zip query: randomTime in hours becomes a
                                // random minute offset below randomTime × 60.
                                int delay = new Random().nextInt(maxTime * 60);
                                SauLogUtil.infoC(TAG, "PUSH_ACTION_DATARES_QUERY start query res "
                                        + pushInfo.businessCode + " in " + delay + " minute");
                                Intent dataResCheckIntent = new Intent("com.coloros.sau.CHECK_DATARES_UPDATE");
                                dataResCheckIntent.setPackage(serviceContext.getPackageName());
                                PendingIntent dataResCheckPending = PendingIntent
                                        .getService(serviceContext, 0, dataResCheckIntent, 0);
                                // Matches any earlier delayed resource check by action, package
                                // and request code, so only the newest schedule stays.
                                alarmManager.cancel(dataResCheckPending);
                                long startupTime = System.currentTimeMillis() + delay * 60 * 1000L;
                                alarmManager.setExact(AlarmManager.RTC, startupTime, dataResCheckPending);
                                success = true;
                            }
                        } else {
                            success = false;
                        }
                        break;
                    case "clearResource":
                        if (PushUtil.isDataResInfoMatch(serviceContext, pushInfo)
                                && (PushUtil.isClearDataResInfoMatch(serviceContext, pushInfo))) {
                            SauLogUtil.infoC(TAG, "setPushClearDataresFlag for "
                                    + pushInfo.businessCode + "/" + pushInfo.expectResourceVersion);
                            // The business code, expected version and clearFile value go straight
                            // to DataResUtil, which does the cleanup.
                            DataResUtil.cleanupResForPush(
                                    serviceContext, pushInfo.businessCode,
                                    pushInfo.expectResourceVersion, pushInfo.clearFile);
                            success = true;
                        } else {
                            success = false;
                        }
                        break;
                    case "queryAppUpdate":
                        if (PushUtil.isAppInfoMatch(serviceContext, pushInfo)
                                && PushUtil.isOldVersionMatch(serviceContext, pushInfo)) {
                            int maxDelayMinute = pushInfo.randomTime;
                            if (maxDelayMinute <= 0) {
                                SauLogUtil.infoC(TAG, "PUSH_ACTION_APP_QUERY start query app "
                                        + pushInfo.pkgName + " now!");
                                Intent triggerQueryAppUpdateIntent
                                        = new Intent("com.coloros.sau.PUSH_QUERY_APP");
                                triggerQueryAppUpdateIntent.setPackage(serviceContext.getPackageName());
                                // Extras are not part of PendingIntent matching, so the cancel
                                // below matches a pending app query alarm whatever package it was
                                // set for.
                                triggerQueryAppUpdateIntent.putExtra(
                                        "pushAppName", pushInfo.pkgName);
                                PendingIntent pendingIntent = PendingIntent
                                        .getService(serviceContext, 0, triggerQueryAppUpdateIntent, 0);
                                alarmManager.cancel(pendingIntent);
                                triggerQueryAppUpdateIntent.setPackage(serviceContext.getPackageName());
                                serviceContext.startService(triggerQueryAppUpdateIntent);
                                success = true;
                            } else {
                                // For example, randomTime 3 gives delayTime from 0 to 179 minutes
                                // before the app query runs.
                                int delayTime = new Random().nextInt(maxDelayMinute * 60);
                                SauLogUtil.infoC(TAG, "PUSH_ACTION_APP_QUERY start query "
                                        + pushInfo.pkgName + " in " + delayTime + " minute");
                                Intent triggerQueryAppUpdateIntent
                                        = new Intent("com.coloros.sau.PUSH_QUERY_APP");
                                triggerQueryAppUpdateIntent.setPackage(serviceContext.getPackageName());
                                triggerQueryAppUpdateIntent.putExtra(
                                        "pushAppName", pushInfo.pkgName);
                                PendingIntent pendingIntent = PendingIntent
                                        .getService(serviceContext, 0, triggerQueryAppUpdateIntent, 0);
                                alarmManager.cancel(pendingIntent);
                                long startupTime
                                        = System.currentTimeMillis() + delayTime * 60 * 1000L;
                                alarmManager.setExact(AlarmManager.RTC, startupTime, pendingIntent);
                                success = true;
                            }
                        } else {
                            success = false;
                        }
                        break;
                    case "clearApp":
                        if (PushUtil.isAppInfoMatch(serviceContext, pushInfo)
                                && PushUtil.isClearAppInfoMatch(serviceContext, pushInfo)) {
                            SauLogUtil.infoC(TAG, "PUSH_ACTION_APP_CLEAR clear app cache for "
                                    + pushInfo.pkgName);
                            // The package's stored record is deleted first, then its downloaded
                            // files.
                            DbHelper.deletePkgRecord(serviceContext, pushInfo.pkgName);
                            DbHelper.deleteDownloadedFiles(serviceContext, pushInfo.pkgName);
                            success = true;
                        } else {
                            success = false;
                        }
                        break;
                    default:
                        // An unknown action is still reported, as a failure under its own name.
                        success = false;
                        break;
                }
                // Reached once for each PushInfo with a non-empty action, whatever the switch
                // decided.
                reportPushResult(success, pushAction, pushInfo.messageId, arrivedTime);
            }
        }
        // Runs after the PushInfo path, after a JSON error and when PushInfo parsing yields null,
        // so the service stops after every message.
        stopSelf();
    }

    /**
     * Shared by both paths: it sends the sleep report, saves the arrival record with the given id,
     * success flag and time, then schedules arrival feedback, in that order.
     */
    private void reportPushResult(final boolean success, String pushAction, String received, long arrivedTime) {
        DeepSleepReporter.report(serviceContext, success, pushAction);
        PushUtil.savePushArriveRecord(serviceContext, received, success, arrivedTime);
        PushUtil.scheduleArriveFeedback(serviceContext);
    }
}
