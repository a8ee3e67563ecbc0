/*
 * Schedules the zip setup service at a random minute inside the deep-sleep window, replacing any
 * alarm already set for it, and publishes the chosen hour and minute as a system property.
 */
package com.coloros.sau.strategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.zip.SetupZipService;

import java.util.Random;

final class SetupZipAlarmRunnable implements Runnable {
    private Context context;

    SetupZipAlarmRunnable(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void run() {

        SauLogUtil.debugC("SAUStrategy", "SetZipSetupAlarmRunnable start!!!");
        //set alarm for zip setup!
        Intent setupZipIntent = new Intent(this.context,
                SetupZipService.class);
        setupZipIntent.setPackage(this.context.getPackageName());
        setupZipIntent.setAction("oppo.intent.action.SAU_ZIP_UPGRADE_SERVICE");
        PendingIntent setupZipIntentPtIntent = PendingIntent
                .getService(this.context, 0, setupZipIntent, 0);
        AlarmManager alarmManager = (AlarmManager) this.context
                .getSystemService(Context.ALARM_SERVICE);
        // Cancel first, matching on an equal intent, so repeated runs keep a single setup alarm.
        alarmManager.cancel(setupZipIntentPtIntent);

        // pick a random minute inside the deep sleep period
        double[] data = SauStrategy.getDeepSleepPeriods(this.context);

        SauLogUtil.infoTypeZ("SAUStrategy", "data[0] = " + data[0] + ",data[1] = " + data[1]);

        // The window bounds are multiplied by 60 and truncated to whole minutes; for example {1.5,
        // 5.0} gives 90 and 300.
        int startNum = Double.valueOf(data[0] * 60).intValue();
        int endNum = Double.valueOf(data[1] * 60).intValue();
        // Picks a minute in [startNum, endNum). endNum must exceed startNum, because nextInt
        // throws IllegalArgumentException for a non-positive bound. For example, 200 gives hour 3,
        // minute 20 and the property text "3 : 20".
        int randomMinutes = (new Random()).nextInt(endNum - startNum) + startNum;
        Integer randomHour = randomMinutes / 60;
        Integer randomMinute = randomMinutes % 60;
        SauLogUtil.infoTypeZ("SAUStrategy", "ramdomHour = " + randomHour + " ramdomMinute = " + randomMinute);

        String time = randomHour.toString() + " : " + randomMinute.toString();
        if (time != null) {
            SystemProperties.set("oppo.sau.setup.time", time);
        }

        // randomMinutes * 60L is widened to long before multiplying and passes the offset in
        // seconds, so 200 becomes 12000.
        long triggerAt = SauStrategy.computeTriggerTime(System.currentTimeMillis(), randomMinutes * 60L);

        SauLogUtil.infoTypeZ("SAUStrategy", "the triggerTime is : " + triggerAt);

        // RTC_WAKEUP with setExact wakes the device at triggerAt instead of waiting for it to
        // wake.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                triggerAt, setupZipIntentPtIntent);

    }
}
