/*
 * Pages a comic like a printed book and wraps at either end. Navigation moves pairMaxNumber by a
 * whole spread, and updatePages picks one of three layouts from that value. It decodes a side only
 * when that side's page number changed. It starts on page 0, and getPages returns an empty list
 * rather than null when there is no book.
 */
package com.raltafen.comic.layout;

import com.raltafen.comic.resource.CBR;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Book-style spreads: page 0 alone on the right, then pairs (1,2), (3,4) and so on, with
 * pairMaxNumber the right page, or the left one for an odd last page shown alone.
 */
public class CBRRealDualPager implements CBRPager {
    CBR cbr;

    PageImage leftPage = null;
    PageImage rightPage = null;

    int pairMaxNumber = 0; /* the last page shown */

    public CBRRealDualPager(CBR cbr) {
        this.cbr = cbr;

        // pairMaxNumber starts at 0, so a new pager shows the cover alone on the right.
        updatePages();
    }

    private void updatePages() {
        if (cbr == null)
            return;

        if (cbr.getNumImages() == 0) {
            leftPage = null;
            rightPage = null;
        } else {
            if (pairMaxNumber == 0) { /* ONLY RIGHT page */
                if (rightPage == null || rightPage.getNr() != pairMaxNumber) {
                    try {
                        rightPage = new PageImage(cbr.getImage(pairMaxNumber));
                        rightPage.setNr(pairMaxNumber);
                    } catch (IOException e) {
                        rightPage = null;
                    } catch (EmptyPageException e) {
                        rightPage = null;
                    }
                    // Cleared together with the decode, so the cover stands alone with no left
                    // page.
                    leftPage = null;
                }
            } else if (pairMaxNumber == cbr.getNumImages() - 1 && pairMaxNumber % 2 != 0) { /* ONLY LEFT page */
                // Reached only for an odd last index, which has no partner because pairs end on
                // even numbers: with 8 pages, index 7 stands alone after the pair (5, 6).
                if (leftPage == null || leftPage.getNr() != pairMaxNumber) {
                    try {
                        leftPage = new PageImage(cbr.getImage(pairMaxNumber));
                        leftPage.setNr(pairMaxNumber);
                    } catch (IOException e) {
                        leftPage = null;
                    } catch (EmptyPageException e) {
                        leftPage = null;
                    }
                    rightPage = null;
                }
            } else { /* BOTH LEFT AND RIGHT pages */
                // Each side is checked and decoded on its own with no hand-over, since consecutive
                // spreads such as (1, 2) and (3, 4) share no page.
                if (leftPage == null || leftPage.getNr() != pairMaxNumber - 1) {
                    try {
                        leftPage = new PageImage(cbr.getImage(pairMaxNumber - 1));
                        leftPage.setNr(pairMaxNumber - 1);
                    } catch (IOException e) {
                        leftPage = null;
                    } catch (EmptyPageException e) {
                        leftPage = null;
                    }
                }
                if (rightPage == null || rightPage.getNr() != pairMaxNumber) {
                    try {
                        rightPage = new PageImage(cbr.getImage(pairMaxNumber));
                        rightPage.setNr(pairMaxNumber);
                    } catch (IOException e) {
                        rightPage = null;
                    } catch (EmptyPageException e) {
                        rightPage = null;
                    }
                }
            }
        }
    }

    @Override
    public void nextPage() {
        if (cbr != null) {
            if (pairMaxNumber == cbr.getNumImages() - 1) { /* right page at the end -> restart at beginning */
                pairMaxNumber = 0;
            } else if (pairMaxNumber == cbr.getNumImages() - 2 && (cbr.getNumImages() - 1) % 2 != 0) { /* second to last right page and last page number is odd */
                // Steps by one onto the lone odd last page: with 8 pages, 6 becomes 7.
                pairMaxNumber = pairMaxNumber + 1;
            } else { /* normal advance  */
                // From 0 this lands on 2, the pair (1, 2); with 7 pages the sequence is 0, 2, 4,
                // 6, and 6, being last, wraps to 0 on the next call.
                pairMaxNumber = pairMaxNumber + 2;
            }
            updatePages();
        }
    }

    @Override
    public void prevPage() {
        if (cbr != null) {
            if (pairMaxNumber == 0) { /* right page is 0 -> go to last page */
                // With 8 pages this is the lone page 7; with 7 pages it is the pair (5, 6).
                pairMaxNumber = cbr.getNumImages() - 1;
            } else if (pairMaxNumber == cbr.getNumImages() - 1 && (cbr.getNumImages() - 1) % 2 != 0) { /* right page is last page and its number is odd */
                // From the lone page 7 of an 8-page book back to 6, the pair (5, 6).
                pairMaxNumber = pairMaxNumber - 1;
            } else {
                pairMaxNumber = pairMaxNumber - 2;
            }
            updatePages();
        }
    }

    @Override
    public void setPage(int pageNr) {
        if (cbr != null) {
            if (pageNr < cbr.getNumImages()) {
                // An odd page in the middle belongs to the pair ending one higher, so page 3 gives
                // pairMaxNumber 4 and shows (3, 4); with 8 pages, page 7 keeps its number and
                // shows alone.
                if (pageNr == 0 || pageNr == cbr.getNumImages() - 1 || pageNr % 2 == 0) {
                    pairMaxNumber = pageNr; /* first, last or even page */
                } else {
                    pairMaxNumber = pageNr + 1; /* page is odd number */
                }
                updatePages();
            }
        }
    }

    @Override
    public List<PageImage> getPages() {
        // Without a book this stays an empty list instead of null.
        List<PageImage> pages = new ArrayList<>();
        if (cbr != null) {
            if (leftPage != null)
                pages.add(leftPage);
            if (rightPage != null)
                pages.add(rightPage);
        }
        return pages;
    }

    public PageImage getLeftPage() {
        return leftPage;
    }

    public void setLeftPage(PageImage leftPage) {
        this.leftPage = leftPage;
    }

    public PageImage getRightPage() {
        return rightPage;
    }

    public void setRightPage(PageImage rightPage) {
        this.rightPage = rightPage;
    }

    public int getRightPageNumber() {
        return pairMaxNumber;
    }

    public void setRightPageNumber(int rightPageNumber) {
        // Sets only the number; pages load at the next navigation call, which steps from this
        // value as given.
        this.pairMaxNumber = rightPageNumber;
    }

    @Override
    public void close() {
        if (cbr != null)
            cbr.close();
    }
}
