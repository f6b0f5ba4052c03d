package com.raltafen.comic.resource;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Comic book reading provides a standard interface for comic files independent of the file type.
 */
public interface CBR {

    /**
     * Path of the file this reader was opened from.
     */
    String getFilePath();

    /**
     * Index runs from 0 to getNumImages() - 1.
     */
    Bitmap getImage(int index) throws IOException;

    int getNumImages();

    void close();
}
