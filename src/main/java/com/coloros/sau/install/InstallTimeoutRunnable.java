/*
 * Fires when a batch install gets no result within the delay InstallRunnable set. It cancels any
 * alarm holding a PendingIntent with the same action, package and request code. It then sends the
 * handler message 4003 with a synthetic STATUS_FAILURE_ABORTED result and install type 1, shaped
 * like the broadcast extras.
 */
package com.coloros.sau.install;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Message;

final class InstallTimeoutRunnable implements Runnable {
  final InstallRunnable installRunnable;

  InstallTimeoutRunnable(InstallRunnable installRunnable) {
    this.installRunnable = installRunnable;
  }

  @Override public final void run() {
        Intent intent = new Intent("com.coloros.sau.APP_INSTALL_RESULT");
        intent.setPackage(installRunnable.context.getPackageName());
        PendingIntent pendingIntent;
        AlarmManager mgr;
        // The PendingIntent is rebuilt from the same action, package and request code as the one
        // committed; intent matching ignores extras, so this identifies the same intent for
        // cancel.
        pendingIntent = PendingIntent.getBroadcast(installRunnable.context,
                installRunnable.requestCode, intent, 0);
        mgr = (AlarmManager) installRunnable.context.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            mgr.cancel(pendingIntent);
        }
        // The bundle uses the same keys as the installer broadcast, so the handler can treat a
        // timeout like any other failed result.
        Bundle data = new Bundle();
        data.putString("EXTRA_PACKAGE_NAME", installRunnable.pkgName);
        data.putLong("EXTRA_START_TIME", System.currentTimeMillis());
        data.putInt("EXTRA_REQUEST_CODE", installRunnable.requestCode);
        //mark as failed and it needs to be handle for result failed
        data.putInt(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE_ABORTED);
        data.putString(PackageInstaller.EXTRA_STATUS_MESSAGE, "install time out");
        data.putInt("EXTRA_INSTALL_TYPE", 1);
        Message msg = installRunnable.handler.obtainMessage(4003);
        msg.setData(data);
        msg.sendToTarget();
  }
}
