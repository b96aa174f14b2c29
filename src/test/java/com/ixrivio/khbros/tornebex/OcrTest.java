/*
 * Checks the ocr message: the page posts an id, an image name f and an ask flag, and the app
 * answers with an ocr event carrying the same id and ask and the text read. One test shares a
 * drawn PNG through SaveActivity, takes the stored name from the clip event and expects the drawn
 * words back. The other expects empty text for a name that is empty, leaves the images folder, is
 * missing, or is not an image.
 */
package com.ixrivio.khbros.tornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import app.storage.AppStorage;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    /** Asks the app to read an image and waits for its answer. */
    private static JSONObject read(Page page, int id, String name) throws Exception {
        page.post(new JSONObject().put("type", "ocr").put("id", id).put("f", name).put("ask", true).toString());
        // Recognition finishes on another thread, so this polls up to 300 times 100 ms, about 30
        // seconds, settling the looper and executor each round, and returns null if no answer
        // came.
        for (int i = 0; i < 300 && page.last("ocr") == null; i++) {
            Thread.sleep(100);
            Page.settle();
        }
        return page.last("ocr");
    }

    @Test
    public void wordsInASharedImageAreRead() throws Exception {
        Page page = Page.open();
        Uri uri = Uri.fromFile(Page.png(page.activity, "HELLO CLIPS"));
        Robolectric.buildActivity(SaveActivity.class, new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)).setup();
        Page.settle();
        // The clip event's img.f holds the name the shared image was stored under.
        String name = page.last("clip").getJSONObject("img").getString("f");

        JSONObject answer = read(page, 7, name);
        assertEquals(7, answer.getInt("id"));
        assertTrue(answer.getBoolean("ask"));
        assertTrue(answer.getString("text"), answer.getString("text").contains("HELLO CLIPS"));
    }

    @Test
    public void badNamesAndUnreadableFilesGiveEmptyText() throws Exception {
        Page page = Page.open();
        Files.writeString(new File(AppStorage.getImagesDir(page.activity), "junk.png").toPath(), "no image");
        for (String name : new String[]{"", "../state.json", "missing.png", "junk.png"}) {
            // Clearing events stops last("ocr") from returning the previous name's answer before
            // this one arrives.
            page.events.clear();
            JSONObject answer = read(page, 3, name);
            assertEquals(name, 3, answer.getInt("id"));
            assertEquals(name, "", answer.getString("text"));
        }
    }
}
