/*
 * Reads a zip archive as a comic whose pages are its image entries, sorted by name. The ZipFile
 * stays open from construction until close, and getImage reads entries through the sorted list.
 * Only the most recently decoded bitmap is kept, together with its index.
 */
package com.raltafen.comic.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Cbz implements CBR {

    private String filePath;

    private ZipFile zf;
    private ArrayList<ZipEntry> zentries;

    private int cachedIndex = -1;
    private Bitmap cachedImage;

    public Cbz(String filename) throws IOException {
        this.filePath = filename;
        zf = new ZipFile(filename);
        Enumeration<? extends ZipEntry> zenum = zf.entries();
        zentries = new ArrayList<>();

        while (zenum.hasMoreElements()) {
            ZipEntry zentry = zenum.nextElement();
            String name = zentry.toString();
            // Entries are filtered by name suffix, ignoring case; other entries and directories
            // are not pages.
            if (name.toLowerCase().endsWith(".bmp")
                    || name.toLowerCase().endsWith(".gif")
                    || name.toLowerCase().endsWith(".jpg")
                    || name.toLowerCase().endsWith(".png")) {
                zentries.add(zentry);
            }
        }

        Collections.sort(zentries, new Comparator<ZipEntry>() {

            @Override
            public int compare(ZipEntry ze1, ZipEntry ze2) {
                // Plain String comparison, so "p10.jpg" sorts before "p2.jpg" and uppercase names
                // before lowercase ones.
                return ze1.getName().compareTo(ze2.getName());
            }
        });

        // An archive with no image entries has no page to decode; a failed decode closes the file.
        if (!zentries.isEmpty()) {
            try {
                getImage(0); /* decode the first page up front */
            } catch (IOException e) {
                zf.close();
                throw e;
            }
        }
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void close() {
        try {
            zf.close();
        } catch (IOException e) {
        }
    }

    @Override
    public Bitmap getImage(int index) throws IOException {
        // Repeated requests for the same index, as when a pager updates without moving, return the
        // cached bitmap without reading the archive.
        if (index == cachedIndex)
            return cachedImage;
        // An index outside 0 to getNumImages() - 1 throws from the list lookup.
        InputStream in = zf.getInputStream(zentries.get(index));
        // decodeStream returns null for data it cannot decode, and that null is cached for the
        // index just like a bitmap.
        cachedImage = BitmapFactory.decodeStream(in);
        in.close();
        cachedIndex = index;
        return cachedImage;
    }

    @Override
    public int getNumImages() {
        return zentries.size();
    }
}
