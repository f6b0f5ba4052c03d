/*
 * Wraps one decoded page bitmap and refuses a null one with EmptyPageException. It also holds a
 * page number, set after construction, and the bitmap, position and size recorded for the last
 * draw. The tests read that number through getNr to tell which pages a pager holds.
 */
package com.raltafen.comic.layout;

import android.graphics.Bitmap;

/**
 * One decoded page held by a pager, with its page number and what the display drew of it last.
 */
public class PageImage {

    private final Bitmap bmp;
    /**
     * Stays 0 until setNr is called, so a fresh page reads as page 0.
     */
    private int nr;

    /**
     * Null until setLastBmp is called; the last-draw coordinates likewise start at 0.
     */
    private Bitmap lastBmp;
    private int lastX;
    private int lastY;
    private int lastWidth;
    private int lastHeight;

    public PageImage(Bitmap bmp) throws EmptyPageException {
        if (bmp == null)
            throw new EmptyPageException();
        this.bmp = bmp;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public Bitmap getLastBmp() {
        return lastBmp;
    }

    public void setLastBmp(Bitmap lastBmp) {
        this.lastBmp = lastBmp;
    }

    public int getLastWidth() {
        return lastWidth;
    }

    public void setLastWidth(int lastWidth) {
        this.lastWidth = lastWidth;
    }

    public void setLastX(int lastX) {
        this.lastX = lastX;
    }

    public void setLastY(int lastY) {
        this.lastY = lastY;
    }

    public void setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }
}
