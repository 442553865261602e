package app.listener;

/**
 * Told when a load has finished.
 */
public interface CompletionListener {
    void onComplete();
}
