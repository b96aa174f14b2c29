/*
 * Receives text or an image shared into the app, stores it as one JSON inbox entry through
 * AppStorage, and closes without showing any screen. The calling app's label becomes the entry's
 * "src" and the creation time in milliseconds its "at". PROCESS_TEXT saves the selected text; SEND
 * saves an image stream when the MIME type starts with "image/", otherwise the shared text. After
 * handling, a running MainActivity is asked to run MainActivityTask code 2 on its UI thread, and
 * any throwable is rethrown unchanged.
 */
package com.ixrivio.khbros.tornebex;

import app.storage.AppStorage;
import app.tornebex.ui.MainActivityTask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class SaveActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Uri referrer = getReferrer();
            String empty = "";
            String source;
            if (referrer != null) {
                String host = referrer.getHost();
                if (host != null) {
                    // Preset so that an unknown package or any lookup failure leaves the source
                    // blank instead of aborting the save.
                    source = "";
                    try {
                        // The referrer host is the calling app's package; use its label as the source.
                        source = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(host, 0))
                                .toString();
                    } catch (Exception e) {
                    }
                    if (source == null) {
                        source = "";
                    }
                } else {
                    source = "";
                }
            } else {
                source = "";
            }
            // Read once, so the entry records when this activity was created, not when storage
            // finished.
            long now = System.currentTimeMillis();
            Intent intent = getIntent();
            String text = null;
            String action = intent != null ? intent.getAction() : null;
            handled:
            {
                if (action != null) {
                    // Hash codes of ACTION_SEND and ACTION_PROCESS_TEXT.
                    int hashCode = action.hashCode();
                    // Each hash match is confirmed with equals, so another action with a colliding
                    // hash falls through and nothing is saved.
                    if (hashCode != -1173264947) {
                        if (hashCode == 1703997026 && action.equals("android.intent.action.PROCESS_TEXT")) {
                            CharSequence selection = getIntent().getCharSequenceExtra("android.intent.extra.PROCESS_TEXT");
                            if (selection != null) {
                                String selected = selection.toString();
                                if (selected != null) {
                                    // A blank selection leaves text null, so the check below skips
                                    // both the save and the toast.
                                    if (!StringsKt.isBlank(selected)) {
                                        text = selected;
                                    }
                                    if (text != null) {
                                        // For example, selecting "hi" in an app labelled Notes at
                                        // 1000 ms yields {"text":"hi","src":"Notes","at":1000}.
                                        JSONObject entry = new JSONObject().put("text", text).put("src", source)
                                                .put("at", now);
                                        AppStorage.INSTANCE.appendInbox(this, entry);
                                        Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    } else if (action.equals("android.intent.action.SEND")) {
                        String sharedText = getIntent().getStringExtra("android.intent.extra.TEXT");
                        Uri stream = (Uri) getIntent().getParcelableExtra("android.intent.extra.STREAM");
                        if (stream != null) {
                            String type = getIntent().getType();
                            // A missing MIME type is treated as empty, so the stream is skipped
                            // and the text path below is tried.
                            if ((type != null ? type : empty).startsWith("image/")) {
                                // When this returns null nothing is stored and no toast appears,
                                // and the break below still prevents a text fallback.
                                JSONObject image = AppStorage.saveImageFromUri(this, stream);
                                if (image != null) {
                                    JSONObject entry = new JSONObject().put("img", image).put("src", source)
                                            .put("at", now);
                                    AppStorage.INSTANCE.appendInbox(this, entry);
                                    Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                                }
                                // A shared image is never saved as text as well.
                                break handled;
                            }
                        }
                        // Reached for SEND with no stream or a non-image stream; whitespace-only
                        // text is not saved.
                        if (sharedText != null && !StringsKt.isBlank(sharedText)) {
                            JSONObject entry = new JSONObject().put("text", sharedText).put("src", source)
                                    .put("at", now);
                            AppStorage.INSTANCE.appendInbox(this, entry);
                            Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // The request is sent whether or not anything was saved, and only when a MainActivity
            // instance exists.
            MainActivity activity = MainActivity.instance;
            if (activity != null) {
                activity.runOnUiThread(new MainActivityTask(activity, 2));
            }
            // Finishing at once keeps the share flow invisible, returning the user to the app they
            // shared from.
            finish();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates without wrapping and
        // this method never returns normally.
        throw (T) thrown;
    }
}
