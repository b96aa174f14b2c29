/*
 * Routes a back press either to a MainActivity or to a FragmentManager, chosen by which
 * constructor built the handler. For the activity, back goes to the page as a JSON message once
 * the page reports ready, and before that it closes the activity.
 */
package app.tornebex.ui;

import androidx.fragment.app.FragmentManager;

import com.ixrivio.khbros.tornebex.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackHandler {
    /**
     * Its type follows kind: MainActivity when kind is 0, FragmentManager when kind is 1.
     */
    public Object owner;
    public Function0 callback;
    public final boolean enabled;
    public final CopyOnWriteArrayList listeners;
    /**
     * Set by the two public constructors after the boolean one runs; 0 selects the activity path
     * and any other value the FragmentManager path.
     */
    public int kind;

    public BackHandler(MainActivity activity) {
        this(true);
        this.kind = 0;
        this.owner = activity;
    }

    public BackHandler(FragmentManager backTarget) {
        this(false);
        this.kind = 1;
        this.owner = backTarget;
    }

    public BackHandler(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }

    public final void handleBack() {
        try {
            switch (kind) {
                case 0:
                    MainActivity activity = (MainActivity) owner;
                    // once the page is up, it handles back itself
                    if (activity.pageReady) {
                        // Sends {"type":"back"} for the page to act on, and the activity stays
                        // open.
                        activity.sendToPage(new JSONObject().put("type", "back"));
                        return;
                    } else {
                        activity.finish();
                        return;
                    }
                default:
                    ((FragmentManager) owner).handleOnBackPressed();
                    throw null;
            }
        } catch (JSONException e) {
            // passed on unchecked
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased at run time, so a checked exception leaves here without a throws
     * clause; the RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
