/*
 * Kotlin function called with the recognized ML Kit Text. It sends the page an "ocr" message with
 * the id and ask flag captured at construction, plus the full recognized text.
 */
package app.tornebex.ui;

import com.google.mlkit.vision.text.Text;
import com.ixrivio.khbros.tornebex.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

public final class OcrResultHandler extends Lambda implements Function1 {
    public final MainActivity activity;
    public final int id;
    public final boolean askAgain;

    public OcrResultHandler(MainActivity activity, int id, boolean askAgain) {
        // super(1) declares the lambda's arity of one argument.
        super(1);
        this.activity = activity;
        this.id = id;
        this.askAgain = askAgain;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            // The argument must be a Text; ResultForwarder passes through whatever the recognition
            // task succeeded with.
            Text ocrResult = (Text) obj;
            JSONObject event = new JSONObject().put("type", "ocr").put("id", this.id).put("text", ocrResult.getText()).put("ask", this.askAgain);
            this.activity.sendToPage(event);
            // Unit is returned only because Function1 needs a value, and ResultForwarder ignores
            // it.
            return Unit.INSTANCE;
        } catch (JSONException e) {
            // passed on unchecked
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
