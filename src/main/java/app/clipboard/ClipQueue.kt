package app.clipboard

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ixrivio.khbros.tornebex.MainActivity
import com.ixrivio.khbros.tornebex.QueueReceiver
import com.ixrivio.khbros.tornebex.R
import org.json.JSONArray

internal object ClipQueue {
    fun copyNext(context: Context) {
        val prefs = context.getSharedPreferences("cg", 0)
        val queue = try {
            // Unparseable stored JSON is treated as an empty queue, which the check below then
            // clears.
            JSONArray(prefs.getString("queue", "[]"))
        } catch (e: Exception) {
            JSONArray()
        }
        val index = prefs.getInt("queuePos", 0)
        // A position at or past the end, including an empty queue, means nothing is left, so
        // stored state is dropped.
        if (index >= queue.length()) {
            clearQueue(context)
            return
        }

        val text = queue.optString(index)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("TorneBex", text))
        // The saved position is one past the entry just copied, so the next call copies the
        // following one.
        prefs.edit().putInt("queuePos", index + 1).putString("ownText", text).apply()

        // With 3 entries, copying index 2 gives 3 >= 3, so the queue is finished and removed.
        if (index + 1 >= queue.length()) {
            Toast.makeText(context, context.getString(R.string.queue_done), Toast.LENGTH_SHORT).show()
            clearQueue(context)
        } else {
            // Shows the 1-based position of the next entry to copy.
            updateNotif(
                context,
                context.getString(R.string.queue_notif, index + 2, queue.length()),
            )
        }
    }

    fun clearQueue(context: Context) {
        // The id 11 must match the one passed to notify in updateNotif.
        context.getSharedPreferences("cg", 0).edit().remove("queue").remove("queuePos").apply()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(11)
    }

    private fun updateNotif(context: Context, title: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel("queue") == null) {
            manager.createNotificationChannel(
                NotificationChannel("queue", context.getString(R.string.queue_title), NotificationManager.IMPORTANCE_LOW),
            )
        }

        // Request codes 1, 2 and 3 keep the three PendingIntents apart; FLAG_UPDATE_CURRENT
        // refreshes one that already exists.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val nextIntent = PendingIntent.getBroadcast(
            context,
            1,
            Intent(context, QueueReceiver::class.java).setAction("next"),
            flags,
        )
        val stopIntent = PendingIntent.getBroadcast(
            context,
            2,
            Intent(context, QueueReceiver::class.java).setAction("stop"),
            flags,
        )
        val openIntent = PendingIntent.getActivity(
            context,
            3,
            Intent(context, MainActivity::class.java),
            flags,
        )

        // Ongoing and alert-once, so each progress update quietly replaces notification 11.
        @Suppress("DEPRECATION")
        val notification = Notification.Builder(context, "queue")
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle(context.getString(R.string.queue_title))
            .setContentText(title)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(openIntent)
            .addAction(Notification.Action.Builder(null, context.getString(R.string.queue_next), nextIntent).build())
            .addAction(Notification.Action.Builder(null, context.getString(R.string.queue_stop), stopIntent).build())
            .build()

        try {
            manager.notify(11, notification)
        } catch (e: SecurityException) {
            // Posting may be denied without the notification permission; ignore.
        }
    }
}
