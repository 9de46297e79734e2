/*
 * Schedules and runs a persisted periodic job that wakes the push connection on Android 5.0 and
 * later. scheduleJob falls back to WakeupService.goMtPush whenever scheduling fails or throws.
 * Each job run initialises MTPushManager and calls goMtPush, which re-arms the alarm and asks for
 * a connection check.
 */
package com.renvozo.pushkit.mtpush;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

//android 5.0  job service
@TargetApi(21)
public class WakeupJobService extends JobService {

    public static void scheduleJob(Context context) {

        if (Build.VERSION.SDK_INT >= 21) {
            // Job id 0 is fixed, so scheduling again replaces the earlier job with that id. The
            // period is 900000 ms, 15 minutes, the minimum Android enforces for periodic jobs from
            // 7.0.
            JobInfo.Builder builder = new JobInfo.Builder(0,
                    (new ComponentName(context, WakeupJobService.class)));

            builder.setPeriodic(1000 * 60 * 15);
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            // res starts at 0, which is RESULT_FAILURE, so a throw leaves it unequal to
            // RESULT_SUCCESS and the finally block falls back to goMtPush. The return inside the
            // try still runs the finally.
            int res = 0;
            try {
                JobScheduler tm = (JobScheduler) context
                        .getSystemService(Context.JOB_SCHEDULER_SERVICE);

                res = tm.schedule(builder.build());
                PushHelper.getLogger().info("schedule mtpush.jobService result=" + res);
                return;
            } catch (Throwable e) {
                PushHelper.getLogger().warn("scheduleJobService error. goMTPush directly." + e.getClass().getName() + " " + e.getMessage());
            } finally {
                if (res != JobScheduler.RESULT_SUCCESS) {
                    WakeupService.goMtPush(context, "scheduleJobService");
                }
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        MTPushManager.getInstance().initContext(getApplicationContext());
        WakeupService.goMtPush(getApplicationContext(), "mtpush.jobService_" + jobParameters.getJobId());
        // False reports the job as finished once goMtPush returns, with no background work left
        // open.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        PushHelper.getLogger().info("mtpush.jobService onStopJob() jobId=" + jobParameters.getJobId());
        // False asks the scheduler not to retry this run.
        return false;
    }
}
