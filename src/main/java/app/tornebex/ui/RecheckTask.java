/*
 * Delayed check that reports a page load as failed if the page still has not become ready.
 */
package app.tornebex.ui;

import com.ixrivio.khbros.tornebex.MainActivity;

public final class RecheckTask implements Runnable {
    public final MainActivity activity;
    public final int seq;

    public RecheckTask(MainActivity activity, int seq) {
        this.activity = activity;
        this.seq = seq;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // Example: built with seq 3, it does nothing if the page is ready, if loadSeq is no longer
        // 3, or if the activity is closing.
        if (activity.pageReady || activity.loadSeq != this.seq || activity.isFinishing()) {
            return;
        }
        activity.onLoadFailed();
    }
}
