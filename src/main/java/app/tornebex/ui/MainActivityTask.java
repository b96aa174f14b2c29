/*
 * Runnable holding three small MainActivity jobs, picked by mode. Mode 0 runs deferred work unless
 * the activity is finishing. Mode 1 tells the page whether the floating bubble is on. Any other
 * value replays a focus gain if the window currently has focus.
 */
package app.tornebex.ui;

import android.provider.Settings;

import com.ixrivio.khbros.tornebex.MainActivity;
import com.ixrivio.khbros.tornebex.SaveActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivityTask implements Runnable {
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        try {
            switch (this.mode) {
                case 0:
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.runDeferred();
                    return;
                case 1:
                    // "on" is true only when the "bubble" preference in the "cg" file is set and
                    // overlay permission is granted; a missing preference counts as off.
                    JSONObject event = new JSONObject().put("type", "bubble").put("on", activity.getSharedPreferences("cg", 0).getBoolean("bubble", false) && Settings.canDrawOverlays(activity));
                    activity.sendToPage(event);
                    return;
                default:
                    if (activity.hasWindowFocus()) {
                        // Calls the focus handler directly, since no new focus event arrives while
                        // focus stays unchanged.
                        activity.onWindowFocusChanged(true);
                        return;
                    }
                    return;
            }
        } catch (JSONException e) {
            // passed on unchecked
            throw sneakyThrow(e);
        }
    }

    public final int mode;

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
