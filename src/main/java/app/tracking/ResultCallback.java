/*
 * Receives a task code and whether matching work was already running or queued.
 */
package app.tracking;

public interface ResultCallback
{
    void onResult(int taskType, boolean isRunning);
}
