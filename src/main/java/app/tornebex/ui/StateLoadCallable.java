package app.tornebex.ui;

import com.ixrivio.khbros.tornebex.MainActivity;

import java.io.File;
import java.util.concurrent.Callable;

public final class StateLoadCallable implements Callable {
    public final MainActivity activity;

    public StateLoadCallable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        MainActivity instance = MainActivity.instance;
        MainActivity activity = this.activity;
        AppLog appLog = AppLog.INSTANCE;
        String stateFile = AppLog.readState(activity);
        String backup = "";
        // The backup is read only when the main state is empty. A missing or unreadable backup
        // stays empty, so the caller gets empty text for both.
        if (stateFile.length() == 0) {
            try {
                File file = new File(AppLog.stateDir(activity), "state.backup.json");
                if (!file.exists()) {
                    file = null;
                }
                if (file != null) {
                    backup = b1.d.d(file);
                }
            } catch (Exception ignored) {
                // an unreadable backup leaves it empty
            }
        }
        return new X0.a_2(stateFile, backup);
    }
}
