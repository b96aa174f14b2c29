/*
 * Static wrappers for creating and building PrecomputedText.Params builders from a TextPaint;
 * PrecomputedText is an API 28 class.
 */
package app.tornebex.ui;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class TextParamsHelper {
    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void build(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
