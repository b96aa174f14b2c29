/*
 * Robolectric tests for copying to the clipboard from the page: a single copy, and a list copied
 * one entry at a time through the notification with id 11, whose first action advances and second
 * action stops. Each test reads back the primary clip and the stored preferences.
 */
package com.ixrivio.khbros.tornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.SharedPreferences;

import app.clipboard.ClipQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipQueueTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final SharedPreferences prefs = app.getSharedPreferences("cg", 0);

    private String copied() {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Notification notification() {
        return shadowOf(notifications).getNotification(11);
    }

    private static void press(Notification notification, int action) throws Exception {
        // This sends the action's broadcast, then calls Page.settle so pending work runs.
        notification.actions[action].actionIntent.send();
        Page.settle();
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAsOwnText() throws Exception {
        Page page = Page.open();
        page.post("{\"type\":\"copy\",\"text\":\"to paste\"}");
        assertEquals("to paste", copied());
        assertEquals("TorneBex", clipboard.getPrimaryClip().getDescription().getLabel());
        // Focus after the copy adds no clip, since the copied text is the stored ownText.
        page.activity.onWindowFocusChanged(true);
        assertNull(page.last("clip"));
    }

    @Test
    public void aListIsCopiedInTurnFromTheNotification() throws Exception {
        Page page = Page.open();
        page.post(new JSONObject().put("type", "queue").put("items", new JSONArray().put("one").put("two").put("three")).toString());
        // The first entry is copied at once, and the notification counts the next one.
        assertEquals("one", copied());
        assertEquals("Next: 2 of 3", shadowOf(notification()).getContentText());

        press(notification(), 0);
        assertEquals("two", copied());
        assertEquals("Next: 3 of 3", shadowOf(notification()).getContentText());
        press(notification(), 0);
        assertEquals("three", copied());
        // After the last entry, a toast appears, the notification goes, and the stored list and
        // position are removed.
        assertEquals("All entries copied", ShadowToast.getTextOfLatestToast());
        assertNull(notification());
        assertFalse(prefs.contains("queue") || prefs.contains("queuePos"));

        page.post(new JSONObject().put("type", "queue").put("items", new JSONArray().put("a").put("b")).toString());
        // Stop leaves the first entry, a, on the clipboard and clears the list.
        press(notification(), 1);
        assertEquals("a", copied());
        assertNull(notification());
        assertFalse(prefs.contains("queue"));
    }

    @Test
    public void anEmptyOrDamagedListIsClearedWithoutCopying() {
        // An empty array and text that is not JSON both end with the stored list removed and
        // nothing copied.
        for (String stored : new String[]{"[]", "not a list"}) {
            prefs.edit().putString("queue", stored).putInt("queuePos", 0).apply();
            ClipQueue.INSTANCE.copyNext(app);
            assertFalse(clipboard.hasPrimaryClip());
            assertFalse(prefs.contains("queue") || prefs.contains("queuePos"));
        }
    }
}
