/*
 * Callback taking the finished work's key and a flag that asks for another run.
 */
package workrunner;

import app.billing.model.TaskKey;

/**
 * Told when a piece of work has run, and whether it needs to run again.
 */
public interface ExecutionListener {
    void onExecuted(TaskKey key, boolean needsReschedule);
}
