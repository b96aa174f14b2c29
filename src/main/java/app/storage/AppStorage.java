/*
 * Keeps the app's files under a "data" folder in internal storage. This covers a JSON state file,
 * which is checked and backed up on read and replaced through a temporary file on write. Images
 * from content URIs are re-encoded as PNG into an "images" subfolder, and inbox and log text files
 * only grow by appends. The folder getters create their folders on every call, so the other
 * methods never check that folders exist. Inbox and log appends lock on the singleton INSTANCE.
 */
package app.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class AppStorage {

    public static final AppStorage INSTANCE = new AppStorage();
    /**
     * Set in the static initializer to a single-thread executor, so tasks submitted to it run one
     * at a time in submission order.
     */
    public static final ExecutorService executor;

    public static File getDataDir(Context c) {
        File file = new File(c.getFilesDir(), "data");
        // The result of mkdirs is not checked, so callers get the path even if the folder could
        // not be created.
        file.mkdirs();
        return file;
    }

    // Blank names and names containing a path separator are rejected.
    public static File getImageFile(Context c, String name) {
        if (!StringsKt.isBlank(name)) {
            if (name.indexOf('/') >= 0) {
                name = null;
            }
        } else {
            name = null;
        }
        // For example, "cat.png" resolves to images/cat.png, while "a/b.png" or "  " returns null.
        if (name != null) {
            return new File(getImagesDir(c), name);
        }
        return null;
    }

    public static File getImagesDir(Context c) {
        File file = new File(getDataDir(c), "images");
        file.mkdirs();
        return file;
    }

    // A valid state is backed up; an unparseable one is moved aside under a timestamped name.
    public static String readState(Context c) {
        String text;
        File file = new File(getDataDir(c), "state.json");
        try {
            // A missing or unreadable file gives empty text, which the next step treats as
            // invalid.
            text = file.exists() ? FilesKt.readText(file, Charsets.UTF_8) : "";
        } catch (Exception e) {
            text = "";
        }
        boolean valid = (!StringsKt.isBlank(text));
        if (valid) {
            try {
                // Parsed only to validate the text; the raw text, not this object, is returned.
                new JSONObject(text);
            } catch (Exception e) {
                valid = false;
            }
        }
        try {
            if (valid) {
                File destination = new File(getDataDir(c), "state.backup.json");
                // Every successful read overwrites the previous backup.
                FilesKt.copyTo(file, destination, true, ConstantsKt.DEFAULT_BUFFER_SIZE);
            } else if (file.exists()) {
                File destination = new File(getDataDir(c), "state.damaged-" + (System.currentTimeMillis() / 1000) + ".json");
                // Moving the file away makes the next read start blank instead of failing on the
                // same data again.
                file.renameTo(destination);
            }
        } catch (Exception ignored) {
        }
        if (valid) {
            return text;
        }
        return "";
    }

    public static JSONObject saveImageFromUri(Context c, Uri uri) {
        try {
            InputStream inputStream = c.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                // Thrown into the outer catch, so a URI that cannot be opened makes the method
                // return null.
                throw new IllegalStateException();
            }
            byte[] bytes;
            try {
                bytes = ByteStreamsKt.readBytes(inputStream);
            } catch (Throwable t) {
                CloseableKt.closeFinally(inputStream, t);
                throw t;
            }
            inputStream.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass decodes only the bounds, and outWidth stays non-positive for data that
            // BitmapFactory cannot read. Non-images are therefore rejected before the full decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (options.outWidth <= 0) {
                throw new IllegalStateException();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // A random UUID name never contains '/', so getImageFile accepts it later.
            String filename = UUID.randomUUID().toString() + ".png";
            File imageFile = new File(getImagesDir(c), filename);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (Throwable t) {
                CloseableKt.closeFinally(outputStream, t);
                throw t;
            }
            outputStream.close();
            // Returns the file name under "f", with width "w" and height "h" taken from the bounds
            // pass.
            return new JSONObject().put("f", filename).put("w", options.outWidth).put("h", options.outHeight);
        } catch (Exception ignored) {
            return null;
        }
    }

    // Writes to a temporary file first, then moves it over the state file (copying if the rename fails).
    public static void writeState(Context c, String s) throws IOException, IllegalAccessException,
            InvocationTargetException {
        // A blank string is ignored, so it never replaces stored state.
        if (StringsKt.isBlank(s)) {
            return;
        }
        File tmp = new File(getDataDir(c), "state.json.tmp");
        FilesKt.writeText(tmp, s, Charsets.UTF_8);
        File target = new File(getDataDir(c), "state.json");
        boolean renamed = tmp.renameTo(target);
        if (!renamed) {
            // This fallback overwrites the target but leaves the temporary file behind.
            FilesKt.copyTo(tmp, target, true, ConstantsKt.DEFAULT_BUFFER_SIZE);
        }
    }

    public final synchronized void appendInbox(Context c, JSONObject obj) throws IOException, IllegalAccessException,
            InvocationTargetException {
        File file = new File(getDataDir(c), "inbox.jsonl");
        // Escaping newlines keeps each record on one line, giving one JSON object per line.
        String serialized = obj.toString().replace("\n", "\\n") + "\n";
        FilesKt.appendText(file, serialized, Charsets.UTF_8);
    }

    public final synchronized void appendLog(Context c, String line) {
        try {
            File file = new File(getDataDir(c), "log.txt");
            // Once past 256000 bytes, the log is deleted and started over rather than trimmed. A
            // missing file has length 0.
            if (file.length() > 256000) {
                file.delete();
            }
            // Each line holds an ISO-8601 instant, a fixed tag and the message, with its newlines
            // flattened to spaces.
            String stamp = Instant.now() + " 1.0.12 " + line.replace('\n', ' ') + "\n";
            FilesKt.appendText(file, stamp, Charsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    static {
        executor = Executors.newSingleThreadExecutor();
    }
}
