/*
 * Adapts a Play Services task success listener to a Kotlin function, handing each result unchanged
 * to the OcrResultHandler given at construction.
 */
package app.tornebex.ui;

import com.google.android.gms.tasks.OnSuccessListener;
import com.ixrivio.khbros.tornebex.MainActivity;

import kotlin.jvm.functions.Function1;

public final class ResultForwarder implements OnSuccessListener {
    public final Function1 callback;

    public ResultForwarder(OcrResultHandler callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        this.callback.invoke(obj);
    }
}
