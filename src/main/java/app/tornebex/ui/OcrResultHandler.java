package app.tornebex.ui;

import com.ixrivio.khbros.tornebex.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class OcrResultHandler extends e1.d implements d1.l_2 {
    public final MainActivity activity;
    public final int id;
    public final boolean askAgain;

    public OcrResultHandler(MainActivity activity, int id, boolean askAgain) {
        super(1);
        this.activity = activity;
        this.id = id;
        this.askAgain = askAgain;
    }

    /**
     * Sends the recognised text for this request id with the ask flag passed through, in the same
     * event shape as the failure path.
     */
    @Override
    public final Object b(Object obj) {
        try {
            Q0.e_2 ocrResult = (Q0.e_2) obj;
            JSONObject event = new JSONObject().put("type", "ocr").put("id", this.id).put("text", ocrResult.a).put("ask", this.askAgain);
            this.activity.sendToPage(event);
            return X0.c_2.c;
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
