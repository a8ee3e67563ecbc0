/*
 * Times out a single-app install. It cancels any alarm holding the matching result PendingIntent,
 * then sends the handler message 4003 with a synthetic STATUS_FAILURE_ABORTED result and install
 * type 2.
 */
package com.coloros.sau.install;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Message;

final class SingleAppTimeoutRunnable implements Runnable {
  final SingleAppInstallRunnable singleRunnable;

  SingleAppTimeoutRunnable(SingleAppInstallRunnable runnable) {
    this.singleRunnable = runnable;
  }

  @Override
  public final void run() {
        Intent intent = new Intent("com.coloros.sau.APP_INSTALL_RESULT");
        intent.setPackage(singleRunnable.context.getPackageName());
        // The action, package and negative request code match the PendingIntent that installApk
        // committed, so the cancel targets that same intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(singleRunnable.context, singleRunnable.requestCode, intent, 0);

      AlarmManager mgr = (AlarmManager) singleRunnable.context.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            mgr.cancel(pendingIntent);
        }

        Bundle data = new Bundle();
        data.putString("EXTRA_PACKAGE_NAME", singleRunnable.pkgName);
        data.putLong("EXTRA_START_TIME", System.currentTimeMillis());
        data.putInt("EXTRA_REQUEST_CODE", singleRunnable.requestCode);
        //mark as failed and it needs to be handle for result failed
        data.putInt(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED);
        data.putString(PackageInstaller.EXTRA_STATUS_MESSAGE, "install time out");
        // Type 2 marks this as a single-app timeout, while still sharing message 4003 with the
        // batch timeout.
        data.putInt("EXTRA_INSTALL_TYPE", 2);
        Message msg = singleRunnable.handler.obtainMessage(4003);
        msg.setData(data);
        msg.sendToTarget();
  }
}
