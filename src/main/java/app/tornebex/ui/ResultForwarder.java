package app.tornebex.ui;

import com.ixrivio.khbros.tornebex.MainActivity;

public final class ResultForwarder implements z0.d {
    public final d1.l_2 callback;

    public ResultForwarder(OcrResultHandler callback) {
        this.callback = callback;
    }

    /**
     * Passes every result to the callback unchanged, whatever its type.
     */
    @Override
    public final void n(Object obj) {
        MainActivity instance = MainActivity.instance;
        this.callback.b(obj);
    }
}
