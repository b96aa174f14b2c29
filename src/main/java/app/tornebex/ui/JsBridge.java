/*
 * Exposes post(String) to the page's JavaScript, and each call hands the JSON string to a
 * PageMessageTask run on the UI thread.
 */
package app.tornebex.ui;

import android.webkit.JavascriptInterface;

import com.ixrivio.khbros.tornebex.MainActivity;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void post(String json) {
        // JavascriptInterface methods are called on a WebView background thread, hence the hop
        // before touching the activity.
        this.activity.runOnUiThread(new PageMessageTask(this, json));
    }
}
