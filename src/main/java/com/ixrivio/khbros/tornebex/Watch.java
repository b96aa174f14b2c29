package com.ixrivio.khbros.tornebex;

import app.storage.AppStorage;

import android.provider.Settings;

import app.clipboard.BubbleStarter;

public final class Watch extends android.app.job.JobService {

    @Override
    public final boolean onStartJob(android.app.job.JobParameters jobParameters) {
        // Brings the bubble back when it is enabled and allowed but not running.
        if (getSharedPreferences("cg", 0).getBoolean("bubble", false) && Settings.canDrawOverlays(this)) {
            if (BubbleService.instance == null) {
                AppStorage.INSTANCE.appendLog(this, "watch: line back");
                BubbleStarter.start(this);
            }
        }

        return false;  // Answers the question: "Is there still work going on?"
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters jobParameters) {
        return false;  // Reschedule the job?
    }
}
