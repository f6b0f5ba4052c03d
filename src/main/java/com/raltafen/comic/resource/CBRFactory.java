/*
 * Chooses a CBR implementation by file extension, ignoring case: archives go to Cbz and single
 * images go to Cbi.
 */
package com.raltafen.comic.resource;

import java.io.File;
import java.io.IOException;

public class CBRFactory {

    static final String[] supportedExtensions = {".cbz", ".zip", ".png", ".jpeg", ".jpg", ".gif", ".bmp"};


    /**
     * Checks the same extensions that getCBR dispatches on.
     */
    public static boolean isPathSupported(String path) {
        String pathLower = path.toLowerCase();
        for (String ext : supportedExtensions) {
            if (pathLower.endsWith(ext))
                return true;
        }
        return false;
    }

    public static CBR getCBR(String fileName) {

        String fileNameLower = fileName.toLowerCase();

        CBR cbr = null;

        try {
            if (fileNameLower.endsWith(".cbz")
                    || fileNameLower.endsWith(".zip")) {
                cbr = new Cbz(fileName);
            } else if (fileNameLower.endsWith(".png")
                    || fileNameLower.endsWith(".jpg")
                    || fileNameLower.endsWith(".jpeg")
                    || fileNameLower.endsWith(".gif")
                    || fileNameLower.endsWith(".bmp")) {
                cbr = new Cbi(fileName);
            }
        } catch (IOException e) {
            /* unreadable file: return null */
        }

        // Null for an unknown extension or when Cbz throws IOException while opening the archive.
        return cbr;
    }

    public static CBR getCBR(File file) {
        return getCBR(file.getPath());
    }
}
