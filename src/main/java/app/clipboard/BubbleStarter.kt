/*
 * Starts the floating button service in the foreground and schedules its watch job, but only when
 * the stored switch is on and the app may draw over other apps. A failure from either call is
 * logged instead of thrown.
 */
package app.clipboard

import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.storage.AppStorage
import com.ixrivio.khbros.tornebex.BubbleService

internal object BubbleStarter {
    @JvmStatic
    fun start(context: Context) {
        // Runs only when the switch is on and overlays are allowed.
        if (!context.getSharedPreferences("cg", 0).getBoolean("bubble", false) || !Settings.canDrawOverlays(context)) {
            return
        }
        try {
            context.startForegroundService(Intent(context, BubbleService::class.java))
            WatchScheduler.scheduleWatch(context)
        } catch (e: Exception) {
            AppStorage.INSTANCE.appendLog(context, "bubble start: $e")
        }
    }
}
