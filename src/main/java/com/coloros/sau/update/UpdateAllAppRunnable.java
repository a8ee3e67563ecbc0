/*
 * Checks a remote update service for one package or for every package in a stored list, records
 * any update found, and reports the outcome to a Handler. run holds a partial wake lock for at
 * most ten seconds and picks list or single mode from pkgName. In either mode it drops packages
 * marked as removed or whose database upgrade status is in the skip set, and calls
 * checkUpdateStatus for the rest. checkUpdateStatus sends the query under SAUApplication.lock,
 * then writes version, force-update and download state into several SharedPrefManager stores and
 * into the update-info table. Results go back as message 1004, whose arg1 is 0 when an update was
 * found and 1 when not.
 */
package com.coloros.sau.update;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.providers.downloads.DownloadInfoData;
import com.coloros.sau.SAUApplication;
import com.coloros.sau.db.DbHelper;
import com.coloros.sau.db.UpdateInfoContract;
import com.coloros.sau.download.DownloadInfo;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DeepSleepReporter;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.oppo.download.client.DownloadClient;

import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

/**
 * Each instance does its work when run is called; the three fields are set only in the constructor
 * and never reassigned.
 */
public final class UpdateAllAppRunnable implements Runnable {
    // Upgrade states in which a package is not queried again
    private static final List skipStatuses = Arrays.asList(new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(6), Integer.valueOf(9)});
    /**
     * Used for the power service, every SharedPrefManager store, the DbHelper calls and the
     * download client.
     */
    private Context context;
    /**
     * Receives the 1004 result messages; obtainMessage ties each message to this handler.
     */
    private Handler handler;
    /**
     * Package to check; empty or null selects list mode.
     */
    private String pkgName;

    /**
     * An empty or null pkgName makes run check every listed package.
     */
    public UpdateAllAppRunnable(Context context, Handler handler, String pkgName) {
        this.handler = handler;
        this.context = context;
        this.pkgName = pkgName;
    }

    /**
     * The wake lock is acquired with a 10000 ms timeout, so it lapses by itself after ten seconds
     * even if the release at the end is never reached. List mode sends one summary message. Single
     * mode sends one message carrying the package as obj. No message is sent in single mode when
     * the package is removed or skipped, or in list mode when the list file is missing or empty.
     */
    @Override
    public final void run() {
        Message msg;
        PowerManager.WakeLock wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sau:sau_update_all");
        wakeLock.acquire(10000);
        boolean isEmpty = TextUtils.isEmpty(this.pkgName);
        List list;
        if (isEmpty) {
            long reconcileStart = System.currentTimeMillis();
            // Reconciliation runs before any status is read, so the queryUpgradeStatus calls below
            // see the reconciled state.
            DbHelper.reconcileUpdateState(this.context);
            SauLogUtil.infoTypeA("UpdateAllAppRunnable", "updateDatabaseFileState cost " + (System.currentTimeMillis() - reconcileStart) + "ms");
            list = SauFileUtil.getInstance().readListFile("update_file_list.xml");
            // A missing or empty list is only logged; no message is sent and the code falls
            // through to the sleep and release.
            if (list == null || list.isEmpty()) {
                SauLogUtil.infoTypeA("UpdateAllAppRunnable", "system app update list is null, please check");
            } else {
                long checkStart = System.currentTimeMillis();
                int size = list.size();
                // Stays true until any package returns 2 and never flips back; for results 3, 2
                // and 4 it becomes false at the second package.
                boolean noUpdateFound = true;
                SharedPrefManager removedPrefs = new SharedPrefManager(this.context, SharedPrefManager.REMOVED_DATA_APP);
                for (int i = 0; i < size; i++) {
                    String pkg = (String) list.get(i);
                    // Empty entries are skipped silently, and a package flagged in
                    // REMOVED_DATA_APP is logged and never queried.
                    if (!TextUtils.isEmpty(pkg)) {
                        if (removedPrefs.getBooleanOrDefault(pkg, false)) {
                            SauLogUtil.infoTypeA("UpdateAllAppRunnable", pkg + " used to be uninstalled, do not update!");
                        } else {
                            int upgradeStatus = DbHelper.queryUpgradeStatus(this.context, pkg);
                            SauLogUtil.infoTypeA("UpdateAllAppRunnable", "getUpgradeStatusForPkg pkg=" + pkg + ", status=" + upgradeStatus);
                            // The skip set is checked before any network call, so a package in
                            // status 2 costs only a database query.
                            if (skipStatuses.contains(Integer.valueOf(upgradeStatus))) {
                                SauLogUtil.infoTypeA("UpdateAllAppRunnable", "skip query upgrading pkg=" + pkg + ", status=" + upgradeStatus);
                            } else {
                                // Each call takes SAUApplication.lock and makes a blocking
                                // request, so the packages are checked one after another.
                                int updateStatus = checkUpdateStatus(pkg);
                                if (noUpdateFound && updateStatus == 2) {
                                    noUpdateFound = false;
                                }
                                if (updateStatus == 2) {
                                    SauLogUtil.infoTypeA("UpdateAllAppRunnable", pkg + " has update info!!");
                                }
                            }
                        }
                    }
                }
                // The download delay is touched only while a download task exists.
                if (DbHelper.hasDownloadTask(this.context)) {
                    SharedPrefManager defaultPrefs = new SharedPrefManager(this.context, 0);
                    // The default of 0 makes an unset time lie in the past, so it always gets a
                    // fresh window.
                    long downloadTime = defaultPrefs.getLongOrDefault("app_download_delay_time", 0);
                    long now = CommonUtil.getCurrentTimeMillis();
                    // A window that has not yet passed is kept as it is; only an expired one is
                    // moved forward.
                    if (now > downloadTime) {
                        // With the default limit of 8 hours, the bound passed to getRandomLong is
                        // 8 × 3600000 = 28800000 ms, and its result is added to the current time.
                        downloadTime = now + CommonUtil.getRandomLong(((long) defaultPrefs.getIntOrDefault("limit_app_download_delay_time", 8)) * 3600000);
                        SauLogUtil.debugTypeA("UpdateAllAppRunnable", "appCanDownloadTime=" + downloadTime + ", currentTime=" + now);
                        defaultPrefs.putLong("app_download_delay_time", downloadTime);
                    }
                }
                SauLogUtil.infoTypeA("UpdateAllAppRunnable", "[Per] [check update all] cost " + (System.currentTimeMillis() - checkStart) + "ms");
                msg = this.handler.obtainMessage(1004);
                // arg1 1 means no listed package returned 2; 0 means at least one did. obj is left
                // unset in this mode.
                msg.arg1 = noUpdateFound ? 1 : 0;
                this.handler.sendMessage(msg);
            }
        } else {
            // Applies the same removed and skip-status filters as list mode, but clears
            // shouldCheck instead of skipping a loop entry.
            String pkgName = this.pkgName;
            SharedPrefManager removedPrefs = new SharedPrefManager(this.context, SharedPrefManager.REMOVED_DATA_APP);
            boolean shouldCheck = true;
            if (removedPrefs.getBooleanOrDefault(pkgName, false)) {
                SauLogUtil.infoTypeA("UpdateAllAppRunnable", pkgName + " used to be uninstalled, do not update!");
                shouldCheck = false;
            }
            if (shouldCheck) {
                int upgradeStatus = DbHelper.queryUpgradeStatus(this.context, pkgName);
                SauLogUtil.infoTypeA("UpdateAllAppRunnable", "getUpgradeStatusForPkg pkg=" + pkgName + ", status=" + upgradeStatus);
                if (skipStatuses.contains(Integer.valueOf(upgradeStatus))) {
                    SauLogUtil.infoTypeA("UpdateAllAppRunnable", "skip query upgrading pkg=" + pkgName + ", status=" + upgradeStatus);
                    shouldCheck = false;
                }
            }
            // Any result other than 2, including a null response, a server error or a parse
            // failure, is reported as no update with arg1 1.
            if (shouldCheck) {
                int updateStatus = checkUpdateStatus(this.pkgName);
                Message pkgMsg;
                if (updateStatus == 2) {
                    SauLogUtil.infoTypeA("UpdateAllAppRunnable", this.pkgName + " has update info!!");
                    pkgMsg = this.handler.obtainMessage(1004);
                    pkgMsg.arg1 = 0;
                    pkgMsg.obj = this.pkgName;
                    this.handler.sendMessage(pkgMsg);
                } else {
                    SauLogUtil.infoTypeA("UpdateAllAppRunnable", this.pkgName + " has no update info!!");
                    pkgMsg = this.handler.obtainMessage(1004);
                    pkgMsg.arg1 = 1;
                    pkgMsg.obj = this.pkgName;
                    this.handler.sendMessage(pkgMsg);
                }
            }
        }
        // Pauses 200 ms while the wake lock is still held; an interrupt is only printed, and the
        // release below still runs.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The 10 s timeout may already have released the lock, and releasing a wake lock that is
        // not held throws, hence the isHeld check.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // Queries the server for an update of the package and records it.
    // Returns 1 without response, 2 when update info was parsed, 3 for no update,
    // 4 on server errors, 5 when the response could not be parsed, 0 otherwise.
    private int checkUpdateStatus(String pkgName) {
        // The request and every preference and database write below happen while
        // SAUApplication.lock is held, so only one thread synchronizing on that lock can run them
        // at a time.
        synchronized (SAUApplication.lock) {
            // The query is built for pkgName against QUERY_UPDATE_URI and executed synchronously.
            Response response = CommonUtil.executeRequest(RequestBuilder.buildAppUpdateQueryRequest(this.context, RequestBuilder.QUERY_UPDATE_URI, pkgName));
            boolean parsed = false;
            int result;
            // A null response yields 1 and still reaches closeResponse at the end.
            if (response == null) {
                SauLogUtil.infoTypeA("UpdateAllAppRunnable", "UpdateAllAppRunnabledHttpResponse response is null");
                result = 1;
            } else {
                SauLogUtil.infoTypeA("UpdateAllAppRunnable", "UpdateHttpTask response state is " + response.code());
                // Status codes map to results, for example 204 to 3, 503 to 4, and 301 to 0.
                switch (response.code()) {
                    case 200:
                        if (response != null) {
                            AppUpdateInfo2 updateInfo = ResponseParser.parseUpdateInfo(response);
                            // A 200 response that cannot be parsed leaves parsed false and yields
                            // 5.
                            if (updateInfo == null) {
                                SauLogUtil.debugTypeA("UpdateAllAppRunnable", "entireResponse is null");
                            } else {
                                // The package name comes from the argument, not the response, so
                                // later records and reports use the requested name.
                                updateInfo.pkgName = pkgName;
                                // Every break checkVersion only leaves this block, and parsed is
                                // still set to true afterwards. A rejected or blocked version
                                // therefore returns 2 without writing any preference or database
                                // row.
                                checkVersion:
                                if (updateInfo != null) {
                                    // 0: version rejected, 1: force download, 2: no choice made
                                    int versionChoice = new SharedPrefManager(this.context, SharedPrefManager.APP_POP_DIALOG_CONFIRM_INFO).getIntOrDefault(pkgName + "_" + updateInfo.newVerCode, 2);
                                    if (versionChoice == 0) {
                                        SauLogUtil.debugTypeA("UpdateAllAppRunnable", "the version " + pkgName + "_" + updateInfo.newVerCode + " has been rejected, won't update");
                                        break checkVersion;
                                    }
                                    SharedPrefManager forbidPrefs = new SharedPrefManager(this.context, SharedPrefManager.FORBID_PKG_VERSION);
                                    // FORBID_PKG_VERSION holds one version code per package, with
                                    // 0 meaning none. Only an exact match blocks: a stored 120
                                    // blocks an offer of 120, while an offer of 121 proceeds.
                                    int failedVersion = forbidPrefs.getIntOrDefault(pkgName, 0);
                                    if (failedVersion != 0) {
                                        if (failedVersion == updateInfo.newVerCode) {
                                            SauLogUtil.debugTypeA("UpdateAllAppRunnable", pkgName + " ver=" + failedVersion + " has been installed failed for enougth times, do not update any more.");
                                            break checkVersion;
                                        }
                                        SauLogUtil.debugTypeA("UpdateAllAppRunnable", pkgName + " jump bad ver=" + failedVersion + ", begin update ver=" + updateInfo.newVerCode);
                                    }
                                    SharedPrefManager newVersionPrefs = new SharedPrefManager(this.context, SharedPrefManager.NEW_VERSION_INFO);
                                    // True when the offered code differs from the last stored one,
                                    // default -1; for example, stored 120 and offered 121. The new
                                    // code is saved right after, so a later check that again
                                    // offers 121 is not first.
                                    boolean isFirstCheck = updateInfo.newVerCode != newVersionPrefs.getIntOrDefault(pkgName, -1);
                                    newVersionPrefs.putInt(pkgName, updateInfo.newVerCode);
                                    SharedPrefManager currentVersionPrefs = new SharedPrefManager(this.context, SharedPrefManager.CURRENT_VERSION_INFO);
                                    // Saved here and read back as the current version in the check
                                    // event below.
                                    currentVersionPrefs.putInt(pkgName, CommonUtil.getMaxVersion(this.context, pkgName));
                                    SharedPrefManager forceUpdatePrefs = new SharedPrefManager(this.context, SharedPrefManager.FORCE_UPDATE_PKG);
                                    // canUseOld 0 sets the FORCE_UPDATE_PKG flag. Nothing in this
                                    // method clears it, so a flag set by an earlier check still
                                    // counts.
                                    if (updateInfo.canUseOld == 0) {
                                        SauLogUtil.infoTypeA("UpdateAllAppRunnable", "force update, set SP_DOWNLOAD_FORCE_UPDATE_PKG_VER to true.  ".concat(String.valueOf(pkgName)));
                                        forceUpdatePrefs.putBoolean(pkgName, true);
                                    }
                                    SharedPrefManager hasUpdatePrefs = new SharedPrefManager(this.context, SharedPrefManager.HAS_UPDATE_INFO);
                                    SharedPrefManager downloadIdPrefs = new SharedPrefManager(this.context, SharedPrefManager.PACKAGES_DOWNLOAD_ID);
                                    // -1 means no download id is stored for the package.
                                    long downloadId = downloadIdPrefs.getLongOrDefault(pkgName, -1);
                                    int upgradeStatus = DbHelper.queryPkgUpgradeStatus(this.context, pkgName);
                                    // If the download client has no entry for the stored id, or
                                    // its status differs from the database upgrade status, the
                                    // record and its files are deleted and the id is reset to -1.
                                    if (downloadId != -1) {
                                        DownloadInfoData downloadInfoData = DownloadClient.getInstance(this.context, this.context.getPackageName()).queryDownload(downloadId);
                                        if (downloadInfoData == null || downloadInfoData.mStatus != upgradeStatus) {
                                            DbHelper.deletePkgRecord(this.context, pkgName);
                                            DbHelper.deleteDownloadedFiles(this.context, pkgName);
                                            downloadIdPrefs.putLong(pkgName, -1);
                                        }
                                    }
                                    // Read from the HAS_UPDATE_INFO preferences, not from the
                                    // table, and only after the cleanup above.
                                    boolean hasRecord = hasUpdatePrefs.getBooleanOrDefault(pkgName, false);
                                    // -17 is the complement of 16, so an installed version,
                                    // meaning a code other than 0, clears only the 16 bit; for
                                    // example, 24 becomes 8.
                                    if (CommonUtil.getInstalledVersionCode(this.context, pkgName) != 0) {
                                        updateInfo.iconExists &= -17;
                                    }
                                    // Bit 8 only changes the log line here; it is still stored in
                                    // icon_exists.
                                    if ((updateInfo.iconExists & 8) != 0) {
                                        SauLogUtil.infoTypeA("UpdateAllAppRunnable", pkgName + " is download delay");
                                    } else {
                                        SauLogUtil.infoTypeA("UpdateAllAppRunnable", pkgName + " is immediate");
                                    }
                                    ContentValues contentValues;
                                    int mayDisplay;
                                    // With bit 16 set, forceInstall becomes 1 and mayDisplay stays
                                    // 1 only for choice 2, no choice made. Choice 1 also sets
                                    // forceDownload to 1 and clears mayDisplay. Choice 0 never
                                    // gets here. Without bit 16, mayDisplay is 0.
                                    if ((updateInfo.iconExists & 16) != 0) {
                                        mayDisplay = 1;
                                        updateInfo.forceInstall = 1;
                                        if (2 != versionChoice) {
                                            if (1 == versionChoice) {
                                                updateInfo.forceDownload = 1;
                                            }
                                            mayDisplay = 0;
                                        }
                                    } else {
                                        mayDisplay = 0;
                                    }
                                    // With no record, a full row is inserted with the progress
                                    // counters zeroed, status_updating 1 and upgrade_status 0, and
                                    // the insert always counts as a first check.
                                    if (!hasRecord) {
                                        SauLogUtil.infoTypeA("UpdateAllAppRunnable", pkgName + " has no record in database, insert.");
                                        contentValues = new ContentValues();
                                        contentValues.put("pkg_name", pkgName);
                                        contentValues.put("type", Integer.valueOf(updateInfo.type));
                                        contentValues.put("new_version_code", Integer.valueOf(updateInfo.newVerCode));
                                        contentValues.put("new_version_name", updateInfo.newVerName);
                                        contentValues.put("description", updateInfo.intro);
                                        contentValues.put("md5_patch", updateInfo.md5);
                                        contentValues.put("md5_all", updateInfo.md5All);
                                        contentValues.put("size", Integer.valueOf(updateInfo.size));
                                        contentValues.put("all_size", Integer.valueOf(updateInfo.apkSize));
                                        contentValues.put("url", updateInfo.url);
                                        contentValues.put("force_install", Integer.valueOf(updateInfo.forceInstall));
                                        contentValues.put("force_download", Integer.valueOf(updateInfo.forceDownload));
                                        contentValues.put("sau_type", Integer.valueOf(updateInfo.sauType));
                                        contentValues.put("icon_exists", Integer.valueOf(updateInfo.iconExists));
                                        contentValues.put("download_file_name", updateInfo.downloadFileName);
                                        contentValues.put("downloaded_size", Integer.valueOf(0));
                                        contentValues.put("download_finished", Integer.valueOf(0));
                                        contentValues.put("patch_finished", Integer.valueOf(0));
                                        contentValues.put("install_finished", Integer.valueOf(0));
                                        contentValues.put("status_updating", Integer.valueOf(1));
                                        contentValues.put("upgrade_status", Integer.valueOf(0));
                                        contentValues.put("cfg_md5", updateInfo.cfgMd5);
                                        boolean forceUpdate = forceUpdatePrefs.getBooleanOrDefault(pkgName, false);
                                        // can_use_old is 1 for any package in the old package
                                        // list, otherwise 0 when the force-update flag is set and
                                        // 1 when it is not.
                                        if (CommonUtil.getOldPackageList().contains(pkgName)) {
                                            SauLogUtil.debugTypeA("UpdateAllAppRunnable", pkgName + " should not forbid using old version!");
                                            contentValues.put("can_use_old", Integer.valueOf(1));
                                        } else if (forceUpdate) {
                                            contentValues.put("can_use_old", Integer.valueOf(0));
                                        } else {
                                            contentValues.put("can_use_old", Integer.valueOf(1));
                                        }
                                        contentValues.put("may_display", Integer.valueOf(mayDisplay));
                                        contentValues.put("dialog_title", updateInfo.dialogTitle);
                                        contentValues.put("dialog_content", updateInfo.dialogContent);
                                        contentValues.put("is_display_cancel", Integer.valueOf(updateInfo.isDisplayCancel));
                                        DbHelper.insertPkgRecord(this.context, UpdateInfoContract.contentUri, contentValues);
                                        isFirstCheck = true;
                                    } else {
                                        // An existing row is rewritten only when no type-0
                                        // download info exists, the stored full md5 or cfg md5 is
                                        // null, or either differs from the response ignoring case.
                                        // Matching hashes leave the row and its progress
                                        // untouched.
                                        DownloadInfo downloadInfo = DbHelper.queryDownloadInfoWithType(this.context, pkgName, 0);
                                        String cfgMd5 = DbHelper.queryCfgMd5(this.context, pkgName);
                                        if (downloadInfo == null || downloadInfo.md5All == null || !downloadInfo.md5All.equalsIgnoreCase(updateInfo.md5All) || cfgMd5 == null || !cfgMd5.equalsIgnoreCase(updateInfo.cfgMd5)) {
                                            SauLogUtil.infoTypeA("UpdateAllAppRunnable", pkgName + " has record in database, update.");
                                            contentValues = new ContentValues();
                                            contentValues.put("pkg_name", pkgName);
                                            contentValues.put("type", Integer.valueOf(updateInfo.type));
                                            contentValues.put("new_version_code", Integer.valueOf(updateInfo.newVerCode));
                                            contentValues.put("new_version_name", updateInfo.newVerName);
                                            contentValues.put("description", updateInfo.intro);
                                            contentValues.put("md5_patch", updateInfo.md5);
                                            contentValues.put("md5_all", updateInfo.md5All);
                                            contentValues.put("size", Integer.valueOf(updateInfo.size));
                                            contentValues.put("all_size", Integer.valueOf(updateInfo.apkSize));
                                            contentValues.put("url", updateInfo.url);
                                            contentValues.put("force_install", Integer.valueOf(updateInfo.forceInstall));
                                            contentValues.put("force_download", Integer.valueOf(updateInfo.forceDownload));
                                            contentValues.put("sau_type", Integer.valueOf(updateInfo.sauType));
                                            contentValues.put("icon_exists", Integer.valueOf(updateInfo.iconExists));
                                            contentValues.put("download_file_name", updateInfo.downloadFileName);
                                            contentValues.put("downloaded_size", Integer.valueOf(0));
                                            contentValues.put("download_finished", Integer.valueOf(0));
                                            contentValues.put("patch_finished", Integer.valueOf(0));
                                            contentValues.put("install_finished", Integer.valueOf(0));
                                            contentValues.put("status_updating", Integer.valueOf(1));
                                            contentValues.put("upgrade_status", Integer.valueOf(0));
                                            contentValues.put("cfg_md5", updateInfo.cfgMd5);
                                            // Same can_use_old rule as for an insert.
                                            boolean forceUpdate = forceUpdatePrefs.getBooleanOrDefault(pkgName, false);
                                            if (CommonUtil.getOldPackageList().contains(pkgName)) {
                                                SauLogUtil.debugTypeA("UpdateAllAppRunnable", pkgName + " should not forbid using old version!");
                                                contentValues.put("can_use_old", Integer.valueOf(1));
                                            } else if (forceUpdate) {
                                                contentValues.put("can_use_old", Integer.valueOf(0));
                                            } else {
                                                contentValues.put("can_use_old", Integer.valueOf(1));
                                            }
                                            contentValues.put("may_display", Integer.valueOf(mayDisplay));
                                            contentValues.put("dialog_title", updateInfo.dialogTitle);
                                            contentValues.put("dialog_content", updateInfo.dialogContent);
                                            contentValues.put("is_display_cancel", Integer.valueOf(updateInfo.isDisplayCancel));
                                            DbHelper.updatePkgRecord(this.context, UpdateInfoContract.contentUri, contentValues, pkgName);
                                        }
                                    }
                                    // Reported when the version code is new or a row was just
                                    // inserted, using the current version saved above.
                                    if (isFirstCheck) {
                                        SauLogUtil.infoTypeA("UpdateAllAppRunnable", "first check, upload check event. pkg=" + pkgName + ", newVer=" + updateInfo.newVerCode);
                                        DeepSleepReporter.reportCheckEvent(this.context, pkgName, currentVersionPrefs.getInt(pkgName), updateInfo.newVerCode, updateInfo.type);
                                    }
                                }
                                parsed = true;
                            }
                        }
                        // 2 whenever parsed update info reached this point, including rejected or
                        // blocked versions; 5 otherwise.
                        result = parsed ? 2 : 5;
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
                        break;
                }
            }
            // Reached on every path, still inside the lock, before the result is returned.
            CommonUtil.closeResponse(response);
            return result;
        }
    }
}
