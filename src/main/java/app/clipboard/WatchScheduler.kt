package app.clipboard

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import app.storage.AppStorage
import com.ixrivio.khbros.tornebex.Watch

internal object WatchScheduler {
    fun getJobScheduler(context: Context): JobScheduler {
        return context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    }

    fun scheduleWatch(context: Context) {
        try {
            // Schedule the periodic watch job only once.
            if (getJobScheduler(context).getPendingJob(31) == null) {
                // The id 31 must match the pending-job check above. Fifteen minutes is the
                // shortest period JobScheduler allows, and a persisted job survives reboot.
                getJobScheduler(context).schedule(
                    JobInfo.Builder(31, ComponentName(context, Watch::class.java))
                        .setPeriodic(15 * 60 * 1000L)
                        .setPersisted(true)
                        .build(),
                )
            }
        } catch (e: Exception) {
            // Scheduling failures are only logged and never reach the caller.
            AppStorage.INSTANCE.appendLog(context, "watch: $e")
        }
    }
}
