package H;

import app.tornebex.ui.JsBridge;

/**
 * Runs the activity's message handler for one message the page posted, on the UI thread.
 */
public final class h_2 implements Runnable {
    public final JsBridge bridge;
    public final int mode;
    public final String json;

    public h_2(JsBridge bridge, int mode, String json) {
        this.bridge = bridge;
        this.mode = mode;
        this.json = json;
    }

    @Override
    public final void run() {
        this.bridge.activity.onPageMessage(this.json);
    }
}
