/*
 * Pads the view by the system bars, keyboard and display cutout together, then consumes the
 * insets.
 */
package app.tornebex.ui;

import android.view.View;

import com.ixrivio.khbros.tornebex.MainActivity;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class SystemBarsInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // system bars, IME and display cutout
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime()
                | WindowInsetsCompat.Type.displayCutout());
        // Each side takes the largest inset among the three types there, so an open keyboard sets
        // the bottom padding when it is taller than the navigation bar.
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // Returning CONSUMED keeps child views from receiving these insets.
        return WindowInsetsCompat.CONSUMED;
    }
}
