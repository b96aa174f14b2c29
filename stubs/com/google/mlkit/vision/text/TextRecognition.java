// Stand-in for ML Kit's TextRecognition (ML Kit runs only on a device): hands out the
// tesseract-backed TextRecognizer of this folder.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognition {
    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
