package com.melrorel.savemysoul.receiver;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.widget.Toast;

/**
 * Job service that only shows a toast when it starts.
 */
public class JobServiceScheduler extends JobService {


    public JobServiceScheduler() {
        super();
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        Toast.makeText(this, "boot recived", Toast.LENGTH_SHORT).show();
        // The toast is all the work, so the job is finished when this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // Returning true asks the job scheduler to reschedule this job after it is stopped.
        return true;
    }

}
