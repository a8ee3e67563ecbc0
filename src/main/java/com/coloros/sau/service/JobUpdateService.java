/*
 * Runs the periodic update job. When job 20191010 starts, it checks for a network and for a recent
 * deep-sleep restore, and if both checks pass it starts JobUpdateTask on a new thread. Each job
 * with non-null parameters is marked finished at once, and onDestroy schedules the next job
 * through UpdateJobScheduler. JobUpdateTask reads the context field that onCreate sets.
 */
package com.coloros.sau.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;

import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.coloros.sau.util.UpdateJobScheduler;

public class JobUpdateService extends JobService {

    private static final java.lang.String TAG = "JobUpdateService";

    /**
     * Assigned in onCreate; JobUpdateTask reads it from its worker thread.
     */
    Context context = null;
    private SharedPrefManager config = null;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (jobParameters == null) {
            return false;
        }

        int jobId = jobParameters.getJobId();
        SauLogUtil.infoC(TAG, "onStartJob " + jobId);

        if (jobId == 20191010) {
            if (CommonUtil.getNetworkType(context) == 0) {
                SauLogUtil.debugC(TAG, "no network");
                jobFinished(jobParameters, false);
                return true;
            }

            /*
             * do not check when deep sleep mode is on.
             * connectivity change may be delivered when deep sleep restore
             */
            long deepSleepRestoreTime = SystemProperties.getLong("sys.deepsleep.restore.network", 0L);
            SauLogUtil.debugC(TAG, "deepSleepRestoreTime: " + deepSleepRestoreTime +
                    ", and current time: " + SystemClock.elapsedRealtime());
            // The default of 300,000 ms is five minutes; a value stored in shared preferences
            // under this key replaces it.
            long delayRestoreTime = config.getLongOrDefault("jobscheduler_deepsleep_delay_time", 300_000L);
            // Example: a restore at elapsed 1,000,000 ms with now at 1,200,000 ms gives 200,000 <
            // 300,000, so the check is skipped. An unset property reads as 0, so the job is also
            // skipped during the first delay period after boot.
            if (SystemClock.elapsedRealtime() - deepSleepRestoreTime < delayRestoreTime || isInDeepSleepMode(this)) {
                SauLogUtil.debugC(TAG, "connectivity change because of deep sleep restore");
                jobFinished(jobParameters, false);
                return true;
            }

            // The work goes to a separate thread so onStartJob returns promptly; jobFinished below
            // does not wait for it.
            new Thread(new JobUpdateTask(this, (byte) 0)).start();
        }

        jobFinished(jobParameters, false);
        return false;
    }

    private static boolean isInDeepSleepMode(Context context) {
        int status = 0;
        try {
            // A missing setting throws, which leaves status at 0 and reports that deep sleep is
            // off.
            status = Settings.System.getInt(context.getContentResolver(), "oppoguaedelf_deep_sleep_status");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        SauLogUtil.debugC(TAG, "isInDeepSleepMode: " + status);
        return (status == 1);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public void onCreate() {
        SauLogUtil.debugC(TAG, "onCreate");

        super.onCreate();
        context = this;

        config = new SharedPrefManager(context, 0);
    }

    @Override
    public void onDestroy() {
        SauLogUtil.debugC(TAG, "onDestroy");
        UpdateJobScheduler.scheduleUpdateJob(context);
        super.onDestroy();
    }

}
