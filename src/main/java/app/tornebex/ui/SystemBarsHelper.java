/*
 * Static wrappers that switch status and navigation bar icons between light-bar and dark-bar
 * appearance through WindowInsetsController, which is available from API 30.
 */
package app.tornebex.ui;

import android.view.WindowInsetsController;

public abstract class SystemBarsHelper {
    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        // The second argument is the mask: only bits in it change, so passing the flag in both
        // places sets it and leaves other appearance flags alone.
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setDarkStatusBars(WindowInsetsController windowInsetsController) {
        // A value of 0 under the same mask clears only the light-status-bar flag.
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void setDarkNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
