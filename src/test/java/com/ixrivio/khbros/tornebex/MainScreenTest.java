/*
 * Drives MainActivity under Robolectric, with each activity built fresh through setup() or through
 * Page, which swaps in a recording WebView and posts messages through the activity's bridge. The
 * tests cover five things: what the WebView loads, what its client serves, and how saved state
 * comes back to a new activity. They also check that an unparsable state file is moved aside with
 * the last good copy offered as backup. Only the current page load that never said ready is
 * replaced by a failure message. Back closes the app before ready and goes to the page after it.
 */
package com.ixrivio.khbros.tornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import app.storage.AppStorage;
import app.tornebex.ui.RecheckTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Builds a main-frame GET request with no headers for url and asks the activity's own
     * WebViewClient to intercept it, returning the body as UTF-8 text, or null when the client
     * declines and the WebView would fetch the url itself.
     */
    private static String serve(WebView view, String url) throws Exception {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request);
        return response == null ? null : new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void opensPageAndSavedClipsComeBack() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainActivity.PAGE_URL, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(serve(activity.webView, MainActivity.PAGE_URL).contains("window.onApp"));
        // A file written straight into the images folder must come back under the images path of
        // the asset host, which shows that path maps onto that folder.
        Files.writeString(new File(AppStorage.getImagesDir(activity), "a.png").toPath(), "img");
        assertEquals("img", serve(activity.webView, "https://appassets.androidplatform.net/images/a.png"));
        // Another host gives null, so the client answers only for its own host.
        assertEquals(null, serve(activity.webView, "https://example.com/"));

        // From here evaluateJavascript calls land in page.events instead of the real WebView.
        Page page = Page.attach(activity);
        page.post("{\"type\":\"ready\"}");
        JSONObject state = page.last("state");
        // With nothing saved yet, the ready answer carries empty strings for both state and
        // backup, not missing keys.
        assertEquals("", state.getString("state"));
        assertEquals("", state.getString("backup"));
        String saved = "{\"clips\":[{\"id\":1,\"text\":\"hello\",\"src\":\"\",\"at\":5}],\"nextId\":2}";
        page.post(new JSONObject().put("type", "save").put("state", saved).toString());
        // A new activity opened by Page.open must read the saved text back byte for byte from
        // storage, not from this activity.
        activity.finish();

        Page again = Page.open();
        assertEquals(saved, again.last("state").getString("state"));
    }

    @Test
    public void damagedStateIsMovedAsideAndBackupOffered() throws Exception {
        Page page = Page.open();
        String good = "{\"clips\":[],\"nextId\":7}";
        page.post(new JSONObject().put("type", "save").put("state", good).toString());
        Page.open();  // a good state is backed up when it is read
        File dir = AppStorage.getDataDir(page.activity);
        // Overwrites the good state with text that cannot be parsed as JSON.
        Files.writeString(new File(dir, "state.json").toPath(), "{broken");

        // The third open reads the broken file: it gets no state, the good text as backup, and the
        // broken file is renamed, so exactly one state.damaged- file is left.
        JSONObject state = Page.open().last("state");
        assertEquals("", state.getString("state"));
        assertEquals(good, state.getString("backup"));
        assertFalse(new File(dir, "state.json").exists());
        assertEquals(1, dir.list((d, name) -> name.startsWith("state.damaged-")).length);
    }

    @Test
    public void onlyTheCurrentLoadThatNeverGotReadyFails() throws Exception {
        MainActivity stale = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Raising loadSeq makes this activity's own load stale, so a recheck carrying the old
        // number must leave its WebView alone.
        stale.loadSeq++;  // a newer load is under way
        Page ready = Page.open();
        MainActivity failing = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the main looper ten seconds runs any recheck posted within that time, so the
        // activity that never said ready shows load_failed and logs page not shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        new RecheckTask(stale, stale.loadSeq - 1).run();

        assertTrue(content(stale) instanceof WebView);
        assertTrue(content(ready.activity) instanceof WebView);
        TextView message = (TextView) content(failing);
        assertEquals(failing.getString(R.string.load_failed), message.getText().toString());
        String log = Files.readString(new File(AppStorage.getDataDir(failing), "log.txt").toPath());
        assertTrue(log.contains("page not shown"));
    }

    /**
     * The first child of the content frame is whatever view the activity last set as its content,
     * the WebView or the failure message.
     */
    private static Object content(MainActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void backClosesBeforeReadyAndGoesToThePageAfter() throws Exception {
        MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the page says ready, back finishes the activity at once.
        early.onBackPressed();
        assertTrue(early.isFinishing());

        Page page = Page.open();
        // After ready, back is passed to the page as a back event and the activity stays open
        // until the page posts exit.
        page.activity.onBackPressed();
        assertFalse(page.activity.isFinishing());
        assertEquals("back", page.events.get(page.events.size() - 1).getString("type"));
        page.post("{\"type\":\"exit\"}");
        assertTrue(page.activity.isFinishing());
    }
}
