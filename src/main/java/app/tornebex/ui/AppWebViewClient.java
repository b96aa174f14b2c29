package app.tornebex.ui;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrivio.khbros.tornebex.MainActivity;

import java.util.Iterator;

public final class AppWebViewClient extends WebViewClient {
    public final N.d loader;
    public final MainActivity activity;

    public AppWebViewClient(N.d loader, MainActivity activity) {
        this.loader = loader;
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures count; a failed image or script inside the page is ignored.
        if (request.isForMainFrame()) {
            AppLog appLog = AppLog.INSTANCE;
            AppLog.INSTANCE.error(this.activity, "page failed: " + ((Object) error.getDescription()));
            MainActivity instance = MainActivity.instance;
            this.activity.onLoadFailed();
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        AppLog appLog = AppLog.INSTANCE;
        AppLog.INSTANCE.error(this.activity, "web engine stopped (crash=" + detail.didCrash() + "), starting again");
        // Returning true keeps the app process alive after the engine dies; recreate builds a
        // fresh activity and WebView.
        this.activity.recreate();
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        // Routes are tried in order, and the first match serves the request. Returning null lets
        // the WebView load the request normally.
        Iterator it = this.loader.a.iterator();
        while (true) {
            N.b_2 handler = null;
            if (!it.hasNext()) {
                return null;
            }
            N.c_2 next = (N.c_2) it.next();
            // plain http only where the route allows it
            if ((!url.getScheme().equals("http") || next.a)
                    && (url.getScheme().equals("http") || url.getScheme().equals("https"))
                    && url.getAuthority().equals(next.b) && url.getPath().startsWith(next.c)) {
                handler = next.d;
            }
            if (handler != null) {
                // The route prefix is stripped: with prefix "/assets/", the path "/assets/app.js"
                // becomes "app.js".
                return handler.a(url.getPath().replaceFirst(next.c, ""));
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Every navigation the page starts itself, such as a link tap, is cancelled.
        return true;
    }
}
