/*
 * Hosts the page in a WebView, served from the app assets and the internal images folder, and
 * handles the messages the page posts through the bridge named Android. Messages reach
 * onPageMessage on the UI thread through PageMessageTask, and replies go back through send and
 * sendToPage, which call the page's onApp function. The ready message sets pageReady, which gates
 * clip intake on focus and the bubble start on resume. Disk work such as loading and saving state
 * and scanning screenshots goes to AppStorage.executor, with results posted back to the UI thread.
 */
package com.ixrivio.khbros.tornebex;

import app.clipboard.BubbleStarter;
import app.clipboard.ClipQueue;
import app.storage.AppStorage;
import app.tornebex.ui.AppWebViewClient;
import app.tornebex.ui.BackHandler;
import app.tornebex.ui.JsBridge;
import app.tornebex.ui.MainActivityTask;
import app.tornebex.ui.OcrErrorCallback;
import app.tornebex.ui.OcrResultHandler;
import app.tornebex.ui.RecheckTask;
import app.tornebex.ui.ResultForwarder;
import app.tornebex.ui.ScreenshotTask;
import app.tornebex.ui.StateLoadCallable;
import app.tornebex.ui.SystemBarsHelper;
import app.tornebex.ui.SystemBarsInsetsListener;
import app.tornebex.ui.TileResultConsumer;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.WebViewAssetLoader;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.util.ArrayList;

import kotlin.Pair;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one screen: the clip list page in a WebView, and the app side of its messages.
 */
public final class MainActivity extends Activity {
    /**
     * This is set in onCreate and cleared in onDestroy only if no newer activity has replaced it.
     */
    public static MainActivity instance;
    public static final String PAGE_URL = "https://appassets.androidplatform.net/assets/index.html";

    /**
     * This stays false until the page sends ready, and for a page that never loads, so focus
     * changes and onResume do nothing in that case.
     */
    public boolean pageReady;
    /**
     * This counts page loads in this activity; RecheckTask is given the value for its load, and
     * onLoadFailed writes it to the log.
     */
    public int loadSeq;
    public WebView webView;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        // Paths under /assets/ come from the app's assets and paths under /images/ from the images
        // folder in internal storage, so the page can show saved pictures by path.
        WebViewAssetLoader loader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/images/", new WebViewAssetLoader.InternalStoragePathHandler(this, AppStorage.getImagesDir(this)))
                .build();
        webView.setWebViewClient(new AppWebViewClient(loader, this));
        SystemBarsInsetsListener insets = new SystemBarsInsetsListener();
        // This bridges the platform insets listener to the compat listener by converting the
        // insets in both directions.
        webView.setOnApplyWindowInsetsListener((v, i) ->
                insets.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(i)).toWindowInsets());
        setContentView(webView);
        if (Build.VERSION.SDK_INT >= 30) {
            // The page draws behind the bars; their icons follow the night mode.
            getWindow().setDecorFitsSystemWindows(false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            WindowInsetsController bars = getWindow().getInsetsController();
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                SystemBarsHelper.setDarkStatusBars(bars);
                SystemBarsHelper.setDarkNavigationBars(bars);
            } else {
                SystemBarsHelper.setLightStatusBars(bars);
                SystemBarsHelper.setLightNavigationBars(bars);
            }
        }
        // The counter is incremented before the load, so the recheck posted below carries this
        // load's number; the recheck runs 8 seconds later whether or not the page loaded.
        loadSeq++;
        webView.loadUrl(PAGE_URL);
        handler.postDelayed(new RecheckTask(this, loadSeq), 8000);
    }

    /** Handles one JSON message that the page posted through the bridge. */
    public final void onPageMessage(String text) {
        // Any failure is logged and the message dropped, including text that is not JSON and a
        // queue message without an items array.
        try {
            JSONObject message = new JSONObject(text);
            // optString gives an empty string for a missing type, which matches no case, so such
            // messages are ignored along with unknown types.
            switch (message.optString("type")) {
                case "ready":
                    pageReady = true;
                    // State is loaded off the UI thread, while the page call and the follow-up
                    // task must run on the UI thread, hence runOnUiThread.
                    AppStorage.executor.execute(() -> {
                        Pair loaded = (Pair) new StateLoadCallable(this).call();
                        runOnUiThread(() -> {
                            // The loaded pair goes out as one event, with its first value as state
                            // and its second as backup.
                            send("type", "state", "state", loaded.getFirst(), "backup", loaded.getSecond());
                            // The task is posted rather than run directly, so it runs after the
                            // state event has been sent.
                            handler.post(new MainActivityTask(this, 0));
                        });
                    });
                    break;
                case "save":
                    // The string is read here on the UI thread, so the background task only
                    // captures it.
                    String state = message.optString("state");
                    AppStorage.executor.execute(() -> {
                        try {
                            AppStorage.writeState(this, state);
                        } catch (Exception e) {
                            AppStorage.INSTANCE.appendLog(this, "save: " + e);
                        }
                    });
                    break;
                case "copy":
                    copyText(message.optString("text"));
                    break;
                case "queue":
                    // The items are stored as JSON text with position 0, then the first one is
                    // copied. ClipQueueTest shows that three items leave the first copied and the
                    // notification at Next: 2 of 3.
                    getSharedPreferences("cg", 0).edit().putString("queue", message.getJSONArray("items").toString())
                            .putInt("queuePos", 0).apply();
                    ClipQueue.INSTANCE.copyNext(this);
                    break;
                case "ocr":
                    // A missing id or ask falls back to 0 or false.
                    readText(message.optInt("id"), message.optString("f"), message.optBoolean("ask"));
                    break;
                case "bubble":
                    setBubble(message.optBoolean("on"));
                    break;
                case "tile":
                    // requestAddTileService exists from API 33; on older versions this message
                    // does nothing.
                    if (Build.VERSION.SDK_INT >= 33) {
                        getSystemService(StatusBarManager.class).requestAddTileService(new ComponentName(this, QuickTile.class),
                                getString(R.string.tile_label), Icon.createWithResource(this, R.drawable.ic_notif),
                                getMainExecutor(), new TileResultConsumer(this));
                    }
                    break;
                case "exit":
                    finish();
                    break;
            }
        } catch (Exception e) {
            AppStorage.INSTANCE.appendLog(this, "page message: " + e);
        }
    }

    /** The start-up work that waits for the page. */
    public final void runDeferred() {
        new MainActivityTask(this, 2).run();
        new MainActivityTask(this, 1).run();
        // Only permissions not yet granted are collected, and the request is made only if there
        // are any, with request code 1.
        ArrayList<String> missing = new ArrayList<>();
        // The media permission depends on the API level; see mediaPermission.
        for (String permission : new String[]{mediaPermission(), "android.permission.POST_NOTIFICATIONS"}) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    /**
     * JSONObject.toString yields a JavaScript object literal, so the page's onApp receives an
     * object; the result is ignored. WebView calls must come from the UI thread.
     */
    public final void sendToPage(JSONObject event) {
        webView.evaluateJavascript("onApp(" + event + ")", null);
    }

    /**
     * The WebView is replaced with a plain message, and the log line carries the load number.
     */
    public final void onLoadFailed() {
        AppStorage.INSTANCE.appendLog(this, "page not shown (load " + loadSeq + ")");
        TextView message = new TextView(this);
        message.setText(R.string.load_failed);
        // Padding here is in pixels, not dp.
        message.setPadding(48, 160, 48, 48);
        setContentView(message);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Clip intake waits for the page, since every clip becomes a message to it.
        if (hasFocus && pageReady) {
            takeClips();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This is skipped until the page has reported ready.
        if (pageReady) {
            BubbleStarter.start(this);
            handler.post(new MainActivityTask(this, 1));
        }
    }

    @Override
    public final void onBackPressed() {
        new BackHandler(this).handleBack();
    }

    @Override
    public final void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        webView.destroy();
        super.onDestroy();
    }

    /** Sends what came in while the page was away: the clipboard, shared entries and new screenshots. */
    private void takeClips() {
        SharedPreferences prefs = getSharedPreferences("cg", 0);
        long now = System.currentTimeMillis();
        // Only the first item of the clip is examined.
        ClipData clip = getSystemService(ClipboardManager.class).getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            Uri uri = item.getUri();
            // A URI wins over text, so an image on the clipboard is recorded by its URI string.
            String text = uri != null ? uri.toString() : String.valueOf(item.coerceToText(this));
            // ownText is the last clipboard value taken or copied by the app, so each value is
            // taken once and the app's own copies are not taken back. ClipsInTest shows that a
            // second focus with the same text, and then with whitespace, adds no clip.
            if (!StringsKt.isBlank(text) && !text.equals(prefs.getString("ownText", null))) {
                // Image URIs are copied in by ScreenshotTask off the UI thread, while other URIs
                // go to the page as text.
                if (uri != null && clip.getDescription().hasMimeType("image/*")) {
                    AppStorage.executor.execute(new ScreenshotTask(this, uri, now));
                } else {
                    // src is empty for clipboard text, and at is the current time in milliseconds.
                    send("type", "clip", "text", text, "src", "", "at", now);
                }
                // The value is recorded for images too, as the URI string.
                prefs.edit().putString("ownText", text).apply();
            }
        }
        File inbox = new File(AppStorage.getDataDir(this), "inbox.jsonl");
        String lines = "";
        // Reading and deleting happen under the AppStorage.INSTANCE monitor, so a writer holding
        // the same lock cannot add a line between the two.
        synchronized (AppStorage.INSTANCE) {
            if (inbox.exists()) {
                lines = FilesKt.readText(inbox, Charsets.UTF_8);
                inbox.delete();
            }
        }
        // An absent inbox leaves lines empty; splitting it gives one empty string, which fails to
        // parse and is skipped like any blank line.
        for (String line : lines.split("\n")) {
            try {
                // Each stored line is sent as it is, with type set to clip.
                sendToPage(new JSONObject(line).put("type", "clip"));
            } catch (JSONException e) {
                // a blank or damaged line is skipped
            }
        }
        // The screenshot scan runs only with read access to images.
        if (checkSelfPermission(mediaPermission()) == PackageManager.PERMISSION_GRANTED) {
            // shotsSince is in seconds; with no stored value it starts at now, so older
            // screenshots are not taken. ClipsInTest expects each run to move it to the newest
            // date it took.
            AppStorage.executor.execute(new ScreenshotTask(prefs.getLong("shotsSince", now / 1000), this, prefs));
        }
    }

    private String mediaPermission() {
        // READ_MEDIA_IMAGES replaced READ_EXTERNAL_STORAGE for images from API 33.
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
    }

    private void copyText(String text) {
        getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("TorneBex", text));
        // Recording the text as ownText stops takeClips from sending it back to the page as a new
        // clip.
        getSharedPreferences("cg", 0).edit().putString("ownText", text).apply();
    }

    private void setBubble(boolean on) {
        // The switch is stored first, because BubbleStarter reads it.
        getSharedPreferences("cg", 0).edit().putBoolean("bubble", on).apply();
        if (!on) {
            stopService(new Intent(this, BubbleService.class));
        } else if (!Settings.canDrawOverlays(this)) {
            // Without overlay permission, the overlay settings page for this app opens instead;
            // onResume calls BubbleStarter again once the page is ready.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        } else {
            BubbleStarter.start(this);
        }
        new MainActivityTask(this, 1).run();
    }

    private void readText(int id, String name, boolean ask) {
        // One failure handler serves a bad name, an exception while opening the image, and a
        // recognizer failure.
        OcrErrorCallback failed = new OcrErrorCallback(this, id, ask);
        // getImageFile returns null for a name it rejects.
        File file = AppStorage.getImageFile(this, name);
        try {
            if (file == null) {
                throw new IllegalArgumentException("bad image name: " + name);
            }
            // Recognition runs asynchronously, and the result reaches OcrResultHandler through
            // ResultForwarder.
            TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                    .process(InputImage.fromFilePath(this, Uri.fromFile(file)))
                    .addOnSuccessListener(new ResultForwarder(new OcrResultHandler(this, id, ask)))
                    .addOnFailureListener(failed);
        } catch (Exception e) {
            failed.onFailure(e);
        }
    }

    /** Sends an event made of name and value pairs. */
    private void send(Object... pairs) {
        // Arguments alternate name and value, with Strings as names, so the count must be even.
        // For example, send("type", "clip", "text", t) builds {"type":"clip","text":t}.
        try {
            JSONObject event = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                event.put((String) pairs[i], pairs[i + 1]);
            }
            sendToPage(event);
        } catch (JSONException e) {
            // JSONObject.put throws JSONException for a null name or a non-finite number; that
            // exception is rethrown unchecked here.
            throw new IllegalStateException(e);
        }
    }
}
