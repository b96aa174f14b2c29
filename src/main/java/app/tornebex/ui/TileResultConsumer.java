/*
 * Receives the result code of a request to add a quick settings tile and tells the page with a
 * "tile" message. Its "ok" is true when the tile was added or was already there. Null or any other
 * code, such as a refusal, gives false.
 */
package app.tornebex.ui;

import android.app.StatusBarManager;

import com.ixrivio.khbros.tornebex.MainActivity;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class TileResultConsumer implements Consumer {
    public final MainActivity activity;

    public TileResultConsumer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        try {
            // The consumer receives a boxed Integer that may be null, hence the null checks before
            // unboxing.
            Integer result = (Integer) obj;
            MainActivity activity = this.activity;
            JSONObject event = new JSONObject().put("type", "tile").put("ok",
                    (result != null && result.intValue() == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED)
                    || (result != null && result.intValue() == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED));
            activity.sendToPage(event);
        } catch (JSONException e) {
            // passed on unchecked
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
