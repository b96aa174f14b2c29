/*
 * Hooks the WebView's loading events. Requests are served through the asset loader, and every
 * navigation the page starts is cancelled. Main-frame load failures are reported to the activity,
 * and the activity is rebuilt when the rendering process dies. Both kinds of trouble are logged
 * through AppStorage.
 */
package app.tornebex.ui;

import app.storage.AppStorage;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

import com.ixrivio.khbros.tornebex.MainActivity;

public final class AppWebViewClient extends WebViewClient {
    public final WebViewAssetLoader loader;
    public final MainActivity activity;

    public AppWebViewClient(WebViewAssetLoader loader, MainActivity activity) {
        this.loader = loader;
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only a failed main document counts; errors on images, scripts or other subresources are
        // ignored.
        if (request.isForMainFrame()) {
            AppStorage.INSTANCE.appendLog(this.activity, "page failed: " + error.getDescription());
            this.activity.onLoadFailed();
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        AppStorage.INSTANCE.appendLog(this.activity, "web engine stopped (crash=" + detail.didCrash() + "), starting again");
        this.activity.recreate();
        // Returning true tells WebView the loss was handled, so the app process is not killed
        // along with the renderer.
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        // The loader returns null for URLs it does not map, which lets WebView fetch those
        // normally.
        return this.loader.shouldInterceptRequest(url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels each navigation WebView asks about here, so the loaded page is
        // never replaced by a link or redirect.
        return true;
    }
}
