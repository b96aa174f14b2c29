package com.ixrivio.khbros.tornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.storage.AppStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipsInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);

    private List<JSONObject> clips(Page page) {
        // Keeps only clip events, in the order the page received them.
        List<JSONObject> clips = new ArrayList<>();
        for (JSONObject event : page.events) {
            if (event.optString("type").equals("clip")) {
                clips.add(event);
            }
        }
        return clips;
    }

    private File inbox() {
        // This is the same path that MainActivity.takeClips reads and deletes.
        return new File(AppStorage.getDataDir(app), "inbox.jsonl");
    }

    private void share(Intent intent) {
        // setup runs the activity through its start-up with the share intent.
        Robolectric.buildActivity(SaveActivity.class, intent).setup();
    }

    @Test
    public void clipboardTextIsTakenOnce() throws Exception {
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "first text"));
        Page page = Page.open();
        // Opening the page takes the current clipboard text; src is empty, and the text is stored
        // as ownText.
        JSONObject clip = clips(page).get(0);
        assertEquals("first text", clip.getString("text"));
        assertEquals("", clip.getString("src"));
        assertTrue(clip.getLong("at") > 0);
        assertEquals("first text", app.getSharedPreferences("cg", 0).getString("ownText", null));

        // The same text again, then whitespace only; neither adds a clip, so the count stays at
        // one.
        page.activity.onWindowFocusChanged(true);
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "  \n"));
        page.activity.onWindowFocusChanged(true);
        Page.settle();
        assertEquals(1, clips(page).size());
    }

    @Test
    public void clipboardImageIsCopiedIn() throws Exception {
        Uri uri = Uri.fromFile(Page.png(app, "x"));
        // A URI clip with an image type goes through ScreenshotTask, which stores a copy in the
        // images folder and sends its file name and size; the assertions expect 80 by 100.
        clipboard.setPrimaryClip(new ClipData("img", new String[]{"image/png"}, new ClipData.Item(uri)));
        Page page = Page.open();
        JSONObject img = clips(page).get(0).getJSONObject("img");
        assertTrue(new File(AppStorage.getImagesDir(app), img.getString("f")).length() > 0);
        assertEquals(80, img.getInt("w"));
        assertEquals(100, img.getInt("h"));
    }

    @Test
    public void sharedTextReachesAnOpenPage() throws Exception {
        Page page = Page.open();
        // With a page open, the share shows Saved and reaches the page as a clip, and no inbox
        // file is left behind.
        share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Page.settle();
        JSONObject clip = clips(page).get(0);
        assertEquals("shared words", clip.getString("text"));
        assertTrue(clip.getLong("at") > 0);
        assertFalse(inbox().exists());
    }

    @Test
    public void sharedImageIsSavedAsImageOnly() throws Exception {
        Uri uri = Uri.fromFile(Page.png(app, "x"));
        // An image share with a caption stores one inbox line with the image and no text.
        share(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, "caption"));
        List<String> lines = Files.readAllLines(inbox().toPath());
        assertEquals(1, lines.size());
        JSONObject entry = new JSONObject(lines.get(0));
        assertFalse(entry.has("text"));
        assertTrue(new File(AppStorage.getImagesDir(app), entry.getJSONObject("img").getString("f")).exists());

        // A page opened later receives the same img object from the inbox.
        JSONObject clip = clips(Page.open()).get(0);
        assertEquals(entry.getJSONObject("img").toString(), clip.getJSONObject("img").toString());
    }

    @Test
    public void selectedTextIsSaved() throws Exception {
        // ACTION_PROCESS_TEXT sent with no page open is kept until the next Page.open.
        share(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "picked"));
        assertEquals("picked", clips(Page.open()).get(0).getString("text"));
    }

    @Test
    public void blankTextAndBytesThatAreNoImageAreRefused() throws Exception {
        File notImage = new File(app.getCacheDir(), "fake.png");
        Files.writeString(notImage.toPath(), "not an image");
        // Bytes that are not an image, a single space, and a tab are all refused, leaving no
        // inbox, no toast and no image file.
        share(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notImage)));
        share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, " "));
        share(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "\t"));
        assertFalse(inbox().exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppStorage.getImagesDir(app).list().length);
    }

    /** MediaStore's images table, as much of it as the scan asks for. */
    public static final class Media extends ContentProvider {
        /**
         * These are static so the test can add rows and set the image after Robolectric creates
         * the provider.
         */
        static SQLiteDatabase db;
        static File image;

        @Override public boolean onCreate() {
            // This is an in-memory database, created anew each time the provider is created.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, date_added INTEGER, relative_path TEXT)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection, selection and order pass straight to SQLite, so the scan's query
            // runs as given.
            return db.query("images", projection, selection, args, null, null, order);
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same image file.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void shot(long added, String path) {
        // One images row, with a date in seconds and a folder path.
        ContentValues row = new ContentValues();
        row.put("date_added", added);
        row.put("relative_path", path);
        Media.db.insert("images", null, row);
    }

    @Test
    public void newScreenshotsAreTakenTwentyARun() throws Exception {
        // Registers the provider under MediaStore's authority, media.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.image = Page.png(app, "x");
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // The scan starts after second 1000.
        app.getSharedPreferences("cg", 0).edit().putLong("shotsSince", 1000).apply();
        // The row at 1000 is not after the start, and the camera row lies outside Screenshots, so
        // the totals below show that neither comes in.
        shot(1000, "Pictures/Screenshots/");
        shot(1001, "DCIM/Camera/");
        // Twenty-five screenshots dated 1101 to 1125, except that the 21st is also dated 1120, so
        // no row has 1121.
        for (int i = 1; i <= 25; i++) {
            shot(i == 21 ? 1120 : 1100 + i, "Pictures/Screenshots/");
        }

        Page page = Page.open();
        List<JSONObject> shots = clips(page);
        // The first run takes the 20 rows up to 1120 plus the 21st that shares 1120, giving 21
        // clips and a shotsSince of 1120; at is the seconds times 1000.
        assertEquals(21, shots.size());
        assertTrue(shots.get(0).getBoolean("shot"));
        assertEquals(1101000L, shots.get(0).getLong("at"));
        assertEquals(1120, app.getSharedPreferences("cg", 0).getLong("shotsSince", 0));

        // The second run takes the four remaining rows, 1122 to 1125, for 25 in total.
        page.activity.onWindowFocusChanged(true);
        Page.settle();
        assertEquals(25, clips(page).size());
        assertEquals(1125, app.getSharedPreferences("cg", 0).getLong("shotsSince", 0));
    }
}
