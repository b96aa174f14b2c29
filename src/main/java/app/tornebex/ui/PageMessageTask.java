package app.tornebex.ui;

/**
 * Runs the activity's message handler for one message the page posted, on the UI thread.
 */
public final class PageMessageTask implements Runnable {
    public final JsBridge bridge;
    public final String json;

    public PageMessageTask(JsBridge bridge, String json) {
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public final void run() {
        this.bridge.activity.onPageMessage(this.json);
    }
}
