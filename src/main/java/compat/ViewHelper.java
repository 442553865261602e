/*
 * The raw WeakHashMap holds its keys weakly, so an entry goes once its key is collected; the
 * private constructor allows no instances.
 */
package compat;

import java.util.WeakHashMap;

/**
 * Per-view state kept beside the views, weakly, so that it goes with them.
 */
public final class ViewHelper {
    public static final WeakHashMap viewMap = new WeakHashMap();

    private ViewHelper() {
    }
}
