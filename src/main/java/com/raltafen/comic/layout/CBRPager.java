/*
 * Navigation contract shared by the pagers that choose which comic pages to display.
 */
package com.raltafen.comic.layout;

import java.util.List;

public interface CBRPager {

    void nextPage();

    void prevPage();

    List<PageImage> getPages();

    void setPage(int pageNr);

    void close();

}
