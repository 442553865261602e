/*
 * One call per load; the task carries both the callback and the executor.
 */
package emoji;

/**
 * Loads the emoji font for the callback the load task carries.
 */
public interface FontRequestCallback {
    void load(EmojiLoadTask task);
}
