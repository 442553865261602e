/*
 * One getter for the page number that an adapter matches pages against.
 */
package refresh;

/**
 * A page of a pager whose adapter finds it again by its page number.
 */
public interface Refreshable {

    int getNum();
}
