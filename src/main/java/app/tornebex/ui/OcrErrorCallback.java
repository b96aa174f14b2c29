/*
 * On a failed text recognition, sends the page an "ocr" message with the request's id, its ask
 * flag and empty text. These are the same fields OcrResultHandler sends on success, so the page
 * gets one reply shape either way. The exception itself is not passed on.
 */
package app.tornebex.ui;

import com.google.android.gms.tasks.OnFailureListener;
import com.ixrivio.khbros.tornebex.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class OcrErrorCallback implements OnFailureListener {
    public final MainActivity activity;
    public final int id;
    public final boolean askAgain;

    public OcrErrorCallback(MainActivity activity, int id, boolean askAgain) {
        this.activity = activity;
        this.id = id;
        this.askAgain = askAgain;
    }

    @Override
    public final void onFailure(Exception e) {
        try {
            MainActivity activity = this.activity;
            JSONObject event = new JSONObject().put("type", "ocr").put("id", this.id).put("text", "").put("ask", this.askAgain);
            activity.sendToPage(event);
        } catch (JSONException jsonError) {
            // passed on unchecked
            throw sneakyThrow(jsonError);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
