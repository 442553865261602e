/*
 * SensorScanner calls onScanFinished right after onScanStateChanged(false), in the same posted
 * task.
 */
package sensor;

/**
 * Receives what a SensorScanner finds, on the handler the scanner was attached with.
 */
public interface SensorScanListener {

    void onScanStateChanged(boolean scanning);

    void onDeviceFound(SensorDevice device);

    void onScanFinished();
}
