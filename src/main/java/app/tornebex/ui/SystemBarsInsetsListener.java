package app.tornebex.ui;

import android.view.View;

import com.ixrivio.khbros.tornebex.MainActivity;

import w.Q_2;

public final class SystemBarsInsetsListener implements w.k_2 {
    @Override
    public Q_2 a(View v, Q_2 insets) {
        MainActivity instance = MainActivity.instance;
        // system bars, IME and display cutout
        p.c_2 bars = insets.a.f(143);
        // The insets become the view's padding, replaced on every inset change.
        v.setPadding(bars.a, bars.b, bars.c, bars.d);
        return Q_2.b;
    }
}
