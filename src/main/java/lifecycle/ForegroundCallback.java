/*
 * A single-method callback interface that takes no arguments.
 */
package lifecycle;

/**
 * Told when the app comes back to the foreground.
 */
public interface ForegroundCallback {
    void onForeground();
}
