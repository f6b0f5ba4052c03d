/*
 * Shows two neighbouring pages side by side. pairMaxNumber is the right page and the left page is
 * one lower, so each nextPage or prevPage call shifts the spread by one page rather than a whole
 * pair. Navigation methods change pairMaxNumber, wrapping at both ends, and then call updatePages.
 * updatePages decodes only the sides whose page number changed and hands an already decoded page
 * from one side to the other where it can. getPages returns the current pages, left first.
 */
package com.raltafen.comic.layout;

import com.raltafen.comic.resource.CBR;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CBRDualPager implements CBRPager {

    CBR cbr;

    PageImage leftPage = null;
    PageImage rightPage = null;

    int pairMaxNumber = 0; /* always the last page shown on the right */

    public CBRDualPager(CBR cbr) {
        this.cbr = cbr;

        // Starting at 1 makes pages 0 and 1 the first spread; setPage ignores it for a one-page
        // book, leaving pairMaxNumber at 0.
        setPage(1);
        // Covers the case where setPage skipped its own update; otherwise the numbers already
        // match and nothing is decoded again.
        updatePages();
    }

    private void updatePages() {
        int rightNumber, leftNumber;
        PageImage tempPage;

        if (cbr == null)
            return;

        if (cbr.getNumImages() == 0) {
            leftPage = null;
            rightPage = null;
        } else {
            // With rightNumber 0 the left side wraps: a 10-page book shows (9, 0), and a one-page
            // book shows page 0 on both sides.
            rightNumber = pairMaxNumber;
            leftNumber = rightNumber - 1;

            /* keep the old left page, it may become the new right page */
            tempPage = leftPage;

            /* create left page if necessary */
            if (leftNumber < 0) {
                /* wrap around to the last page */
                leftNumber = Math.max(cbr.getNumImages() - 1, rightNumber);
            }

            // Moving back from (4, 5) to (3, 4), page 3 is decoded here, and the old left page 4,
            // kept in tempPage, becomes the right page below.
            if (leftPage == null || leftPage.getNr() != leftNumber) {
                /* see if we can reuse the right page as this left page */
                if (rightPage != null && rightPage.getNr() == leftNumber) {
                    // Moving forward from (4, 5) to (5, 6), decoded page 5 moves from right to
                    // left; clearing rightPage makes the check below decode page 6.
                    leftPage = rightPage;
                    rightPage = null;
                    tempPage = null;
                } else {
                    // A read or decode failure leaves this side null, and getPages then leaves it
                    // out.
                    try {
                        leftPage = new PageImage(cbr.getImage(leftNumber));
                        leftPage.setNr(leftNumber);
                    } catch (IOException e) {
                        leftPage = null;
                    } catch (EmptyPageException e) {
                        leftPage = null;
                    }
                }
            }

            /* create right page if necessary */
            if (tempPage != null && tempPage.getNr() == rightNumber) {
                /* reuse the old left page as the right page */
                rightPage = tempPage;
            } else if (rightPage == null || rightPage.getNr() != rightNumber) {
                try {
                    rightPage = new PageImage(cbr.getImage(rightNumber));
                    rightPage.setNr(rightNumber);
                } catch (IOException e) {
                    rightPage = null;
                } catch (EmptyPageException e) {
                    rightPage = null;
                }
            }
        }
    }

    @Override
    public void nextPage() {
        if (cbr != null && cbr.getNumImages() > 0) {
            // Wraps to 0 after the last page.
            pairMaxNumber = (pairMaxNumber + 1) % cbr.getNumImages(); /* LOOPING */
            updatePages();
        }
    }

    @Override
    public void prevPage() {
        if (cbr != null) {
            pairMaxNumber--;
            // From 0 this jumps to the last index, whose spread is (n-2, n-1).
            if (pairMaxNumber < 0) {
                pairMaxNumber = cbr.getNumImages() - 1; /* LOOPING */
            }
            updatePages();
        }
    }

    @Override
    public void setPage(int pageNr) {
        if (cbr != null) {
            // Indexes at or above the page count are ignored and nothing changes.
            if (pageNr < cbr.getNumImages()) {
                pairMaxNumber = pageNr;
                updatePages();
            }
        }
    }

    @Override
    public List<PageImage> getPages() {
        if (cbr == null)
            return null;
        // Null only when there is no book; otherwise a list of zero, one or two pages.
        List<PageImage> pages = new ArrayList<>();
        if (leftPage != null)
            pages.add(leftPage);
        if (rightPage != null)
            pages.add(rightPage);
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
        // Sets only the number; the shown pages follow at the next navigation call.
        this.pairMaxNumber = rightPageNumber;
    }

    @Override
    public void close() {
        if (cbr != null)
            cbr.close();
    }
}
