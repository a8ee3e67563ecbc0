/*
 * Sets the one-shot update-check job from the stored number of checks per day, or cancels it when
 * that number is zero, and cancels job id 2013601 on every call.
 */
package com.coloros.sau.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemProperties;

import com.coloros.sau.service.JobUpdateService;

public final class UpdateJobScheduler {

    public static void scheduleUpdateJob(Context context) {
        int checkTime = new SharedPrefManager(context, 0).getIntOrDefault("check_update_time_for_job", 3);
        // A stored value outside 0 to 24 falls back to 3 checks a day, and 0 turns the job off.
        if (checkTime < 0 || checkTime > 24) {
            checkTime = 3;
        }
        if (checkTime != 0) {
            // Integer division gives whole hours: 3 gives 8 hours (28,800,000 ms), and any value
            // from 13 to 24 gives 1 hour.
            long intervalHours = (24 / checkTime);
            final long intervalMillis = intervalHours * 60 * 60 * 1000;
            // With the quick-check property set, the delay drops to 600000 ms, ten minutes,
            // whatever the stored rate is.
            final long minLatencyMillis = SystemProperties.getBoolean("oppo.sau.quick.check", false) ? 600000 : intervalMillis;
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The pending job is cancelled before scheduling, so only one job with this id is ever
            // queued.
            jobScheduler.cancel(20191010);
            JobInfo.Builder builder = new JobInfo.Builder(20191010, new ComponentName(context.getPackageName(), JobUpdateService.class.getName()));
            builder.setMinimumLatency(minLatencyMillis);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobInfo jobInfo = builder.build();
            SauLogUtil.debugC("JobUtil", "schedule job 20191010");
            jobScheduler.schedule(jobInfo);
        } else {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(20191010);
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(2013601);
    }
}
