/*
 * Reads saved state for MainActivity and returns it as a Pair of main state text and backup text.
 * The backup file "state.backup.json" in the data directory is read only when the main state is
 * empty. Otherwise, or when the backup is missing or unreadable, the second value is "".
 */
package app.tornebex.ui;

import app.storage.AppStorage;

import com.ixrivio.khbros.tornebex.MainActivity;

import java.io.File;
import java.util.concurrent.Callable;

import kotlin.Pair;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class StateLoadCallable implements Callable {
    public final MainActivity activity;

    public StateLoadCallable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        MainActivity activity = this.activity;
        String stateFile = AppStorage.readState(activity);
        String backup = "";
        if (stateFile.length() == 0) {
            try {
                File file = new File(AppStorage.getDataDir(activity), "state.backup.json");
                if (!file.exists()) {
                    file = null;
                }
                if (file != null) {
                    backup = FilesKt.readText(file, Charsets.UTF_8);
                }
            } catch (Exception ignored) {
                // an unreadable backup leaves it empty
            }
        }
        return new Pair(stateFile, backup);
    }
}
