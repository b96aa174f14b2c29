/*
 * Runnable that turns images into page clips in one of two modes, chosen by constructor. Mode 0
 * queries MediaStore for screenshots added after a saved time and copies each one through
 * AppStorage.saveImageFromUri. It posts a ClipEventTask per copy to the UI thread and stores the
 * newest date_added back as "shotsSince". Mode 1 copies one given Uri and posts it with the given
 * time. Failures in mode 0 are logged rather than thrown.
 */
package app.tornebex.ui;

import app.storage.AppStorage;

import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.ixrivio.khbros.tornebex.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.io.CloseableKt;

import org.json.JSONObject;

public final class ScreenshotTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * Holds the date_added cutoff in seconds for mode 0 and the clip time for mode 1.
     */
    public final long time;
    /**
     * SharedPreferences in mode 0, the image Uri in mode 1.
     */
    public final Object target;

    public ScreenshotTask(long since, MainActivity activity, SharedPreferences prefs) {
        this.mode = 0;
        this.activity = activity;
        this.time = since;
        this.target = prefs;
    }

    public ScreenshotTask(MainActivity activity, Uri uri, long time) {
        this.mode = 1;
        this.activity = activity;
        this.target = uri;
        this.time = time;
    }

    @Override
    public final void run() {
        MainActivity activity;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                long since = this.time;
                SharedPreferences prefs = (SharedPreferences) target;
                activity = this.activity;
                try {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // From API 29 the folder is matched on relative_path instead of the _data file
                    // path. Leaving the first letter off "%creenshot%" lets both "Screenshots" and
                    // "screenshots" match.
                    String pathColumn = Build.VERSION.SDK_INT >= 29 ? "relative_path" : "_data";
                    String[] projection = {"_id", "date_added"};
                    ArrayList found = new ArrayList();
                    // The strict "date_added >" skips rows at the saved cutoff, which is why a
                    // batch must not stop partway through a run of equal dates.
                    Cursor cursor = activity.getContentResolver().query(uri, projection, "date_added > ? AND " + pathColumn + " LIKE ?", new String[]{String.valueOf(since), "%creenshot%"}, "date_added ASC");
                    if (cursor != null) {
                        try {
                            // At most 20 per run, plus any that share the last one's date_added.
                            // The rest have later values and are picked up on the next run.
                            while (cursor.moveToNext()) {
                                long dateAdded = cursor.getLong(1);
                                // Example: with 22 rows where rows 20 and 21 share date_added 500
                                // and row 22 has 501, the loop keeps 21 rows and stops at row 22.
                                if (found.size() >= 20 && dateAdded != ((Number) ((Pair) found.get(found.size() - 1)).getFirst()).longValue()) {
                                    break;
                                }
                                found.add(new Pair(Long.valueOf(dateAdded), ContentUris.withAppendedId(uri, cursor.getLong(0))));
                            }
                        } catch (Throwable th) {
                            // Closes the cursor, attaching any close failure to th as suppressed,
                            // then rethrows to the outer handler.
                            CloseableKt.closeFinally(cursor, th);
                            throw th;
                        }
                        cursor.close();
                    }
                    Iterator it = found.iterator();
                    long latest = since;
                    while (it.hasNext()) {
                        Pair pair = (Pair) it.next();
                        long addedAt = ((Number) pair.getFirst()).longValue();
                        Uri shotUri = (Uri) pair.getSecond();
                        long max = Math.max(latest, addedAt);
                        JSONObject shot = AppStorage.saveImageFromUri(activity, shotUri);
                        if (shot != null) {
                            // ClipEventTask mode 1 converts this seconds value to milliseconds.
                            activity.runOnUiThread(new ClipEventTask(activity, shot, addedAt, 1));
                        }
                        // Advanced even when saveImageFromUri returns null, so an unreadable image is
                        // skipped for good rather than retried.
                        latest = max;
                    }
                    // With no rows found, latest stays at since and the stored value is unchanged.
                    prefs.edit().putLong("shotsSince", latest).apply();
                    return;
                } catch (Exception e) {
                    AppStorage.INSTANCE.appendLog(activity, "screenshots: " + e);
                    return;
                }

            default:
                activity = this.activity;
                // No ClipEventTask is posted when saveImageFromUri returns null.
                JSONObject shot2 = AppStorage.saveImageFromUri(activity, (Uri) target);
                if (shot2 != null) {
                    activity.runOnUiThread(new ClipEventTask(activity, shot2, this.time, 0));
                    return;
                }
                return;
        }
    }
}
