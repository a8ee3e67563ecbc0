/*
 * Reacts to screen broadcasts on behalf of SAUAppService. Screen-off starts the sleep-time task,
 * and screen-on cancels the pending screen-off upgrade alarm. On user-present it queues handler
 * message 101 once, may rewrite the dialog timestamps, then asks SauStrategy for each kind of
 * pop-up dialog.
 */
package com.coloros.sau.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.strategy.SauStrategy;
import com.coloros.sau.util.SharedPrefManager;

final class ScreenStateReceiver extends BroadcastReceiver {
    final SAUAppService service;

    ScreenStateReceiver(SAUAppService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.SCREEN_OFF")) {
            SauStrategy.startSleepTimeTask(context);
        } else if (action.equals("android.intent.action.SCREEN_ON")) {
            Intent alarmIntent = new Intent("com.coloros.sau.SCREENOFF_UPGRADE_EXECUTE");
            alarmIntent.setPackage(context.getPackageName());
            // For cancel to reach the alarm, this PendingIntent must match the one that set it:
            // same action, same package and request code 0.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, 0);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        } else if (action.equals("android.intent.action.USER_PRESENT")) {
            ZipPopDialogInfo queryZipUpdateState;
            boolean zipDialogPending;
            // Checking first keeps at most one 101 message queued.
            if (!this.service.serviceHandler.hasMessages(101)) {
                this.service.serviceHandler.sendEmptyMessage(101);
            }
            SharedPrefManager sharedPrefManager = new SharedPrefManager(context, 0);
            long lastZipPopTime = sharedPrefManager.getLongOrDefault("last_zip_pop_dialog_time", 0L);
            long lastPopTime = sharedPrefManager.getLongOrDefault("last_pop_dialog_time", 0L);
            // only when no dialog has popped within the last day
            if (System.currentTimeMillis() - lastPopTime < 86400000L || System.currentTimeMillis() - lastZipPopTime < 86400000L) {
                zipDialogPending = false;
            } else {
                queryZipUpdateState = DbHelper.queryZipUpdateState(context);
                // Bit 64 of the zip update type must be set, and a first dialog record must exist.
                zipDialogPending = DbHelper.queryFirstDialogInfo(context) != null && queryZipUpdateState != null
                        && (queryZipUpdateState.updateType & 64) != 0;
            }
            if (zipDialogPending) {
                sharedPrefManager.putLong("last_zip_pop_dialog_time", System.currentTimeMillis() - 86400000L);
                // Example: at time T the two keys move back to T minus 24 h and T minus 18 h
                // (21,600,000 ms is six hours). On an unlock before T plus 6 h, now minus
                // last_pop_dialog_time is under a day, so this branch is skipped.
                sharedPrefManager.putLong("last_pop_dialog_time", System.currentTimeMillis() - 86400000L + 21600000L);
            }
            // These calls run whether or not the timestamps were rewritten.
            SauStrategy.popUpZipDialog(context);
            SauStrategy.popUpRebootDialog(context);
            SauStrategy.popUpAppDialog(context, this.service.serviceHandler);
            SauStrategy.popUpEuropeAppDialog(context, this.service.serviceHandler);
        }
    }
}
