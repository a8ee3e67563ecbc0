/*
 * Reacts to package removal, installation and enable-state change broadcasts by keeping a
 * shared-preferences record of removed packages and handing the follow-up work to background
 * tasks. On a real uninstall it marks non-system packages as removed, starts DataResService to
 * check that package, and queues ClearAppDataRunnable. On install it queues InstallCheckRunnable.
 * On a state change it uses getInstallState to decide whether to clear or set the removed mark.
 * All three paths share one lazily created thread pool, so the blocking work runs off the
 * broadcast thread.
 */
package com.coloros.sau.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.coloros.sau.datares.DataResService;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.oplus.content.OplusFeatureConfigManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppInstallReceiver extends BroadcastReceiver {

    /**
     * Created on the first onReceive call of this receiver instance, not at construction; a cached
     * pool starts new threads as tasks arrive and reuses idle ones.
     */
    private ExecutorService executor = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        String action = intent.getAction();
        if ("oppo.intent.action.PACKAGE_REMOVED".equals(action)) {
            Uri packageUri = intent.getData();
            String removedPkg = packageUri.getSchemeSpecificPart();
            Bundle extras = intent.getExtras();
            // Without extras the replacing flag cannot be read, so the broadcast is dropped.
            if (extras == null) {
                return;
            }
            // EXTRA_REPLACING is true when the removal is part of an update; in that case the
            // package is not treated as uninstalled and nothing happens.
            boolean isUpdate = extras.getBoolean(Intent.EXTRA_REPLACING, false);
            if (!isUpdate) {
                // System packages are not recorded as removed and get no data-resource check, but
                // their app data is still cleared below.
                boolean isSysPackage = CommonUtil.isSystemPackage(context, removedPkg);
                if (!isSysPackage) {
                    SharedPrefManager removedSPM = new SharedPrefManager(context, SharedPrefManager.REMOVED_DATA_APP);
                    removedSPM.putBoolean(removedPkg, true);
                    SauLogUtil.infoC(AppInstallReceiver.class.getSimpleName(),
                        removedPkg + " uninstalled, add to removed_data_app.xml");
                    Intent startIntent = new Intent(context,
                            DataResService.class);
                    startIntent.setAction("com.coloros.sau.DATARES_CHECK_UNINSTALL_APP");
                    startIntent.putExtra("pkg", removedPkg);
                    context.startService(startIntent);
                }
                // Clearing runs for every non-replacing removal, whether or not the package is a
                // system package.
                ClearAppDataRunnable clearApp = new ClearAppDataRunnable(this,
                        context, removedPkg);
                executor.execute(clearApp);
            }

        } else if ("oppo.intent.action.PACKAGE_ADDED".equals(action)) {
            Uri packageUri = intent.getData();
            String addPkg = packageUri.getSchemeSpecificPart();
            // The dialog flag is set to 1 only when CommonUtil reports a network type other than
            // 0; the install check is queued either way.
            if (CommonUtil.getNetworkType(context) != 0) {
                SharedPrefManager prefs = new SharedPrefManager(context, 0);
                prefs.putInt("has_pop_play_dialog", 1);
            }
            InstallCheckRunnable install = new InstallCheckRunnable(
                    context, addPkg);
            executor.execute(install);
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            // The whole change branch is gated by a feature flag read through the content
            // resolver; when the flag is off, change broadcasts are only logged.
            boolean isPackageChange = com.oplus.settings.util.FeatureUtil.isFeatureEnabled(context.getContentResolver(),
                "com.colros.sau.packageChange");
            SauLogUtil.debugC(AppInstallReceiver.class.getSimpleName(),
                "isPackageChange = " + isPackageChange);
            if (isPackageChange) {
                Uri packageUri = intent.getData();
                String changePkg = packageUri.getSchemeSpecificPart();
                if (changePkg != null && changePkg.equals("com.coloros.sauhelper")) {
                    SauLogUtil.infoC(AppInstallReceiver.class.getSimpleName(),
                        "skip sauhelper package change state");
                    return;
                }
                // The freezeState extra is read only when the device reports the app-frozen
                // feature. If it equals the constant on the next lines, the change is logged and
                // ignored; a missing bundle or any other value lets processing continue.
                if (OplusFeatureConfigManager.getInstance().hasFeature(
                    "oplus.software.pms_app_frozen")) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        int freezeState = extras.getInt("freezeState", 0);
                        if (freezeState == com.heytap.a.a.a.a.e) {
                            SauLogUtil.warn(AppInstallReceiver.class.getSimpleName(),
                                "skip oppo-undis pkg " + changePkg);
                            return;
                        }
                    }
                }
                // The state is read from the package manager after the change. A result of 1
                // (enabled) clears the removed mark by writing false. A result of 2 (disabled)
                // writes true and clears app data as if the app were uninstalled. A result of 0
                // (not found) only logs.
                int state = getInstallState(context, changePkg);
                switch (state) {
                    case 0: {
                        SauLogUtil.debugC(AppInstallReceiver.class.getSimpleName(),
                                "changeToDisable can't find APP:");
                        break;
                    }
                    case 1: {
                        SharedPrefManager removeSPM = new SharedPrefManager(
                            context, SharedPrefManager.REMOVED_DATA_APP);
                        removeSPM.putBoolean(changePkg, false);
                        SauLogUtil.debugC(AppInstallReceiver.class.getSimpleName(),
                            changePkg + "] change to enable, remove from"
                                    + " removed_data_app.xml");
                        break;
                    }
                    case 2: {
                        SharedPrefManager removeSPM = new SharedPrefManager(
                            context, SharedPrefManager.REMOVED_DATA_APP);
                        removeSPM.putBoolean(changePkg, true);
                        SauLogUtil.debugC(AppInstallReceiver.class.getSimpleName(),
                            changePkg + "] change to disable, add to removed_data_app.xml");
                        ClearAppDataRunnable clearApp = new ClearAppDataRunnable(this,
                            context, changePkg);
                        executor.execute(clearApp);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * @param context application context
     * @param changePkg package name
     * @return 0=not exist 1=enabled 2=disabled
     */
    private static int getInstallState(Context context, String changePkg) {
        ApplicationInfo applicationInfo = null;
        // getApplicationInfo throws when the package is not installed; the exception is swallowed
        // and the null info maps to 0, so a missing package never raises an error in onReceive.
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(changePkg,
                PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SauLogUtil.debugC(AppInstallReceiver.class.getSimpleName(),
                new StringBuilder("[check]:").append(applicationInfo != null)
                        .append(" ").append(changePkg).toString());
        if (applicationInfo == null) {
            return 0;
        } else if (applicationInfo.enabled) {
            return 1;
        } else {
            return 2;
        }
    }
}
