/*
 * Sends the page a "clip" message for a saved image from the UI thread. Mode 0 sends the given
 * timestamp as is. Any other mode marks the image as a screenshot with "shot": true and converts
 * its timestamp from seconds to milliseconds.
 */
package app.tornebex.ui;

import com.ixrivio.khbros.tornebex.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClipEventTask implements Runnable {
    public final MainActivity activity;
    public final long timestamp;
    public final JSONObject json;

    public ClipEventTask(MainActivity activity, JSONObject json, long timestamp, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.json = json;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        long timestamp = this.timestamp;
        JSONObject json = this.json;
        MainActivity activity = this.activity;
        try {
            switch (this.mode) {
                case 0:
                    // "src" is always empty here, and "img" carries the JSON object describing the
                    // saved image.
                    JSONObject event = new JSONObject().put("type", "clip").put("img", json).put("src", "").put("at", timestamp);
                    activity.sendToPage(event);
                    return;
                default:
                    // screenshot times are in seconds
                    // For example, a date_added of 1700000000 seconds is sent as 1700000000000
                    // milliseconds.
                    JSONObject event2 = new JSONObject().put("type", "clip").put("img", json).put("src", "").put("shot", true).put("at", timestamp * 1000);
                    activity.sendToPage(event2);
                    return;
            }
        } catch (JSONException e) {
            // passed on unchecked
            throw sneakyThrow(e);
        }
    }

    /**
     * ScreenshotTask passes 1 for screenshots found by its MediaStore query and 0 for an image
     * from a single Uri.
     */
    public final int mode;

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
