/*
 * Presents a single image file as a one-page comic. The file is decoded in the constructor and
 * decoded again on demand whenever the bitmap is missing.
 */
package com.raltafen.comic.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class Cbi implements CBR {

    private final String filePath;

    private Bitmap cachedImage;

    public Cbi(String filename) {
        this.filePath = filename;
        cachedImage = BitmapFactory.decodeFile(filename);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public Bitmap getImage(int index) throws IOException {
        // The index is ignored, so every index returns the same bitmap.
        if (cachedImage == null && filePath != null)
            cachedImage = BitmapFactory.decodeFile(filePath);
        return cachedImage;
    }

    @Override
    public int getNumImages() {
        if (cachedImage == null && filePath != null)
            cachedImage = BitmapFactory.decodeFile(filePath);
        // A file that fails to decode counts as zero pages, so the pagers show nothing.
        return cachedImage == null ? 0 : 1;
    }

    @Override
    public void close() {
        // After close, the next getImage or getNumImages call decodes the file again.
        cachedImage = null;
    }
}
