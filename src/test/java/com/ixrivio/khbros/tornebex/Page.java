package com.ixrivio.khbros.tornebex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.storage.AppStorage;
import app.tornebex.ui.JsBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Stands in for the page in tests: records each event the app sends to onApp, and posts messages
 * through the activity's own bridge, then lets the app's threads finish.
 */
final class Page extends WebView {
    final List<JSONObject> events = new ArrayList<>();
    final MainActivity activity;
    final JsBridge bridge;

    private Page(MainActivity activity) {
        super(activity);
        this.activity = activity;
        bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    static Page attach(MainActivity activity) {
        Page page = new Page(activity);
        activity.webView = page;
        return page;
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        try {
            events.add(new JSONObject(script.substring("onApp(".length(), script.length() - 1)));
        } catch (Exception e) {
            throw new AssertionError(script, e);
        }
    }

    /** Opens the app and lets the page say ready. */
    static Page open() throws Exception {
        Page page = attach(Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get());
        page.post("{\"type\":\"ready\"}");
        return page;
    }

    /** A PNG file of black words on white. */
    static File png(Context context, String words) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(words.length() * 40 + 40, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(60);
        canvas.drawText(words, 20, 70, paint);
        File file = File.createTempFile("shot", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    void post(String message) throws Exception {
        bridge.post(message);
        settle();
    }

    /** Runs the UI thread and the storage executor until both are idle. */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppStorage.executor.submit(() -> { }).get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last event of a type, or null. */
    JSONObject last(String type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).optString("type").equals(type)) {
                return events.get(i);
            }
        }
        return null;
    }
}
