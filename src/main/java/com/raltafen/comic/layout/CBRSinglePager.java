/*
 * Shows one page at a time. nextPage and prevPage move pageNumber by one and wrap at both ends,
 * and updatePages decodes the page at that index after every move.
 */
package com.raltafen.comic.layout;

import com.raltafen.comic.resource.CBR;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CBRSinglePager implements CBRPager {

    CBR cbr;

    PageImage page = null;

    /**
     * Index of the shown page; starts at the first page.
     */
    int pageNumber = 0;

    public CBRSinglePager(CBR cbr) {
        this.cbr = cbr;

        updatePages();
    }

    private void updatePages() {
        if (cbr == null)
            return;

        if (cbr.getNumImages() == 0) {
            page = null;
        } else {
            try {
                // Decodes on every call without comparing numbers; a failure leaves page null, so
                // getPages returns an empty list.
                page = new PageImage(cbr.getImage(pageNumber));
            } catch (IOException e) {
                page = null;
            } catch (EmptyPageException e) {
                page = null;
            }
        }
    }

    @Override
    public void nextPage() {
        if (cbr != null && cbr.getNumImages() > 0) {
            // With 5 pages, 4 advances to 0; the count check above keeps the modulo from dividing
            // by zero.
            pageNumber = (pageNumber + 1) % cbr.getNumImages();
            updatePages();
        }
    }

    @Override
    public void prevPage() {
        if (cbr != null) {
            pageNumber--;
            if (pageNumber < 0) {
                pageNumber = cbr.getNumImages() - 1;
            }
            updatePages();
        }
    }

    @Override
    public void setPage(int pageNr) {
        if (cbr != null) {
            // Indexes at or above the page count are ignored.
            if (pageNr < cbr.getNumImages()) {
                pageNumber = pageNr;
                updatePages();
            }
        }
    }

    @Override
    public List<PageImage> getPages() {
        if (cbr == null)
            return null;
        List<PageImage> pages = new ArrayList<>();
        if (page != null)
            pages.add(page);
        return pages;
    }

    @Override
    public void close() {
        if (cbr != null)
            cbr.close();
    }
}
