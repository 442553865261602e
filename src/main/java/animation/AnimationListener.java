/*
 * Callbacks without return values; only onTick carries data, a flag for whether the tick comes
 * while in power-save mode.
 */
package animation;

/**
 * Told of the recording's course: start, pause, resume and stop, the lap reset, the timer tick,
 * warnings and the timeout.
 */
public interface AnimationListener {
    void onStartRecording();

    void onStopRecording();

    void onRecordingPaused();

    void onRecordingResumed();

    void onTimeout();

    void onWarning();

    void onResetLap();

    void onTick(boolean isPowersave);
}
