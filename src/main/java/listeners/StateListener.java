/*
 * onStart, onEnd and onCancel receive the source; onPause and onResume take no argument.
 */
package listeners;

/**
 * Told when a {@link StateSource} starts, ends, is cancelled, paused or resumed.
 */
public interface StateListener {
    void onStart(StateSource source);

    void onEnd(StateSource source);

    void onCancel(StateSource source);

    void onPause();

    void onResume();
}
