/*
 * Runs after a package is installed. For a non-system package it first clears a true "removed"
 * flag kept in shared preferences. It then waits briefly, reads the installed version code and
 * asks DbHelper to remove a stored update record for that package, logging when one was removed.
 */
package com.coloros.sau.strategy;

import android.content.Context;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

final class InstallCheckRunnable implements Runnable {
    private Context context;
    private String packageName;

    public InstallCheckRunnable(Context context, String packageName) {
        super();
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        // The removed-flag reset applies only to non-system packages; system packages go straight
        // to the version check.
        if (!CommonUtil.isSystemPackage(this.context, this.packageName)) {
            SharedPrefManager manager = new SharedPrefManager(this.context, SharedPrefManager.REMOVED_DATA_APP);
            boolean wasRemoved = manager.getBooleanOrDefault(this.packageName, false);
            // The flag is rewritten only when it was true, so a package never marked as removed
            // causes no preference write.
            if (wasRemoved) {
                manager.putBoolean(this.packageName, false);
                SauLogUtil.infoC("AppInstallReceiver", this.packageName + " once removed but reinstall, remove from removed_data_app.xml");
            }
        }
        try {
            // Waits 500 ms before reading the version code; an interrupt is printed and the check
            // still goes on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int code = CommonUtil.getInstalledVersionCode(
                this.context, this.packageName);

        // The installed version code is passed in so DbHelper can judge the stored record against
        // it; a true result is logged as the package having been installed another way.
        boolean removed = DbHelper.removeOutdatedPkg(this.context,
                this.packageName, code);
        if (removed) {
            SauLogUtil.infoC("AppInstallReceiver", this.packageName + " is installed from another way, delete item and releted file.");
        }
    }
}
