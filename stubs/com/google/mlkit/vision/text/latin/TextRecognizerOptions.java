// Stand-in for ML Kit's Latin text recognizer options (ML Kit runs only on a device).
package com.google.mlkit.vision.text.latin;

public final class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();
}
