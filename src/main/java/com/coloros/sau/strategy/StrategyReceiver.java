/*
 * Routes broadcasts by action. OTA or recovery results clear update data, and test actions either
 * start an immediate system app check or toggle a quick-check flag. A market setting change is
 * stored, and boot completion starts OTA file cleanup and schedules follow-up alarms. Time
 * corrections are recorded, and a push feedback alarm uploads arrival records. Update data
 * clearing and OTA file cleanup run on new threads, not on the receiver's thread.
 */
package com.coloros.sau.strategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.push.PushUtil;
import com.coloros.sau.service.SAUAppService;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

public class StrategyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Preference file 0 holds the quick-check and market flags written below.
        SharedPrefManager setting = new SharedPrefManager(context, 0);

        if (action.equals("oppo.intent.action.OPPO_OTA_UPDATE_SUCCESSED")
                || action.equals("oppo.intent.action.OPPO_OTA_UPDATE_FAILED")
                || action.equals("oppo.intent.action.OPPO_RECOVER_UPDATE_SUCCESSED")
                || action.equals("oppo.intent.action.OPPO_RECOVER_UPDATE_FAILED")) {
            SauLogUtil.infoC("StrategyReceiver", action + " received! clear all data!");
            // All four result actions, success or failure, lead to the same clearing of package
            // and zip update data.
            new Thread(new ClearDataRunnable(context, action)).start();

        } else if (action.equals("com.coloros.sau.broadcast.TEST_CHECK_UPDATE")) {
            SauLogUtil.infoC("StrategyReceiver", "SAU Brocast: ACTION_TEST_CHECK_UPDATE");
            Intent checkSysAppReq = new Intent(context,
                    SAUAppService.class);
            checkSysAppReq.setPackage(context.getPackageName());
            checkSysAppReq.setAction("com.coloros.sau.CHECK_SYS_APP_UPDATE");
            PendingIntent checkSysAppReqPtIntent = PendingIntent
                    .getService(context, 0,
                            checkSysAppReq, 0);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Cancels any alarm holding an equal intent, then starts the check service right away
            // instead of waiting for that alarm.
            alarmManager.cancel(checkSysAppReqPtIntent);
            checkSysAppReq.setPackage(context.getPackageName());
            context.startService(checkSysAppReq);

        } else if (action.equals("com.coloros.sau.broadcast.TEST_QUCIK_CHECK")) {
            SauLogUtil.infoC("StrategyReceiver", "SAU Brocast: ACTION_TEST_QUICK_CHECK");
            setting.putBoolean("test_quick_check", true);
        } else if (action.equals("com.coloros.sau.broadcast.CANCEL_TEST_QUCIK_CHECK")) {
            SauLogUtil.infoC("StrategyReceiver", "SAU Brocast: ACTION_CANCEL_TEST_QUICK_CHECK");
            setting.putBoolean("test_quick_check", false);
        } else if (action.equals("com.oppo.market.broadcast.automatic_setting_change")) {
            SauLogUtil.infoC("StrategyReceiver", "SAU Brocast: market auto update setting changed");
            try {
                // A missing auto_upgrade extra stores 2; has_read_market_setting records that a
                // value has been received at least once.
                setting.putInt("market_auto_update_setting",
                        intent.getIntExtra("auto_upgrade", 2));
                setting.putBoolean("has_read_market_setting", true);
            } catch (Exception e) {
                SauLogUtil.debugC("StrategyReceiver", "error message is " + e.getMessage());
            }
        } else if ("oppo.intent.action.BOOT_COMPLETED".equals(action)) {
            SauLogUtil.infoC("StrategyReceiver", "receive boot complete");

            // 清除OTA缓存文件
            new Thread(new OtaFileCleanRunnable()).start();

            // 允许设备起来后kill自身
            Intent killSelf = new Intent("com.coloros.sau.KILL_SELF_WHEN_IDLE");
            killSelf.setPackage(context.getPackageName());
            // Request code 0 with no flags reuses a matching PendingIntent, and cancelling first
            // keeps a single kill alarm, set to fire exactly 30000 ms (30 s) from now.
            PendingIntent pi = PendingIntent.getService(context, 0, killSelf, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000L, pi);

            // The zip setup alarm is rescheduled only when queryZipUpdateTime returns 1; alarms
            // set before a reboot do not survive it.
            if (DbHelper.queryZipUpdateTime(context) == 1) {
                SauStrategy.scheduleZipSetupAlarm(context);
            }

        } else if (action.equals("com.coloros.sau.CORRECT_TIME")) {
            // Both time events call recordFirstRightTime, tagged with the source that triggered
            // it.
            SauStrategy.recordFirstRightTime(context, "alarm");
        } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
            SauLogUtil.infoC("StrategyReceiver", "ACTION_TIME_CHANGED receive");
            SauStrategy.recordFirstRightTime(context, "time-change");
        } else if ("com.coloros.sau.PUSH_ARRIVE_FEEDBACK".equals(action)) {
            SauLogUtil.infoC("StrategyReceiver", "push arrive feedback alarm trigger");
            PushUtil.uploadPushArriveRecord(context);
        }

    }
}
