/*
 * Receives the install-result broadcast that installApk's PendingIntent fires, or an equivalent
 * one, and hands it to SAUAppService as an INSTALL_RESULT service start. The original extras are
 * carried over so the service sees the same data.
 */
package com.coloros.sau.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.sau.service.SAUAppService;
import com.coloros.sau.util.SauLogUtil;

public class InstallResultReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallResultReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (intent == null) {
            SauLogUtil.debugC(TAG, "install result intent is null");
            return;
        }
        String action = intent.getAction();
        SauLogUtil.debugC(TAG, "action=" + action);

        // Any other action is ignored, so only this broadcast reaches the service.
        if ("com.coloros.sau.APP_INSTALL_RESULT".equals(action)) {
            Intent serviceIntent = new Intent(context, SAUAppService.class);
            serviceIntent.setAction("com.coloros.sau.INSTALL_RESULT");
            // All extras are copied, including the package name, request code, install type and
            // the installer's status fields.
            serviceIntent.putExtras(intent);
            context.startService(serviceIntent);
        }
    }
}
