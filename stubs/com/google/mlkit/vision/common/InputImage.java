// Stand-in for ML Kit's InputImage (ML Kit runs only on a device): an image file for the
// tesseract-backed TextRecognizer.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public final class InputImage {
    public final File file;

    private InputImage(File file) {
        this.file = file;
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        File file = new File(uri.getPath());
        if (!file.canRead()) {
            throw new IOException("cannot read " + uri);
        }
        return new InputImage(file);
    }
}
