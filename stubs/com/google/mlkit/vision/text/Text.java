// Stand-in for ML Kit's recognised Text (ML Kit runs only on a device): the whole text only.
package com.google.mlkit.vision.text;

public final class Text {
    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
