package app.tornebex.ui;

import android.view.WindowInsetsController;

/**
 * WindowInsetsController exists only from API 30, so callers must check the version before using
 * these.
 */
public abstract class SystemBarsHelper {
    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        // The second argument is a mask: only that one flag changes, and other appearance bits
        // stay as they are.
        windowInsetsController.setSystemBarsAppearance(8, 8);
    }

    public static void setDarkStatusBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 8);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(16, 16);
    }

    public static void setDarkNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 16);
    }
}
