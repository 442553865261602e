/*
 * Implementers must supply both methods; there are no defaults.
 */
package callback;

/**
 * Told when a piece of work starts and when it has finished.
 */
public interface Callback {
    void start();

    void finish();
}
