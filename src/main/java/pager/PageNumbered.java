/*
 * Lets code holding a page ask it which pager position it belongs to.
 */
package pager;

/**
 * A page of a pager that knows its own position: the page number it was created for (its "num"
 * argument).
 */
public interface PageNumbered {
    int getPageNumber();
}
