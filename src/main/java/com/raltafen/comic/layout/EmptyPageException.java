/*
 * Checked exception the pagers catch when building a PageImage; the affected page slot is left
 * empty.
 */
package com.raltafen.comic.layout;

public class EmptyPageException extends Exception {

    private static final long serialVersionUID = -5251821270505763539L;

}
