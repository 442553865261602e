/*
 * Callbacks with no result; only onProgress carries a value, the progress as an int.
 */
package settings;

/**
 * Told of the progress of a sensor or sync run: its start, progress, end and reset.
 */
public interface SettingsListener {
    void onSensorChanged();

    void onSyncStarted();

    void onProgress(int progress);

    void onSyncFinished();

    void onReset();
}
