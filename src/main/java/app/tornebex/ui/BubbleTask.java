/*
 * Runnable for two jobs on a BubbleService, picked by mode. Mode 0 loads the web engine ahead of
 * use by creating and destroying one WebView, and any other value collapses the bubble.
 */
package app.tornebex.ui;

import app.storage.AppStorage;

import android.content.Context;
import android.webkit.WebView;

import com.ixrivio.khbros.tornebex.BubbleService;
import com.ixrivio.khbros.tornebex.MainActivity;

public final class BubbleTask implements Runnable {
    /** Whether the web engine has already been warmed up in this process. */
    private static boolean webEngineWarmedUp;

    public final BubbleService service;

    public BubbleTask(BubbleService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        BubbleService service = this.service;
        switch (this.mode) {
            case 0:
                // Does nothing if another service has since become the current instance, since a
                // posted task can outlive this one.
                if (BubbleService.instance != service) return;
                Context applicationContext = service.getApplicationContext();
                // warm up the web engine once, only while no activity is open
                if (!webEngineWarmedUp && MainActivity.instance == null) {
                    webEngineWarmedUp = true;
                    try {
                        WebView webView = new WebView(applicationContext);
                        // The view is discarded at once; only the one-time engine loading it
                        // triggers is wanted.
                        webView.destroy();
                    } catch (Throwable t) {
                        // A failure to load the engine is only logged, and because the flag is
                        // already set it is not tried again in this process.
                        AppStorage.INSTANCE.appendLog(applicationContext, "warm-up: " + t);
                    }
                }
                return;
            default:
                service.setExpanded(false);
                return;
        }
    }

    /**
     * 0 selects warm-up, and any other value collapses the bubble.
     */
    public final int mode;
}
