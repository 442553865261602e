/*
 * start runs the task on the ExecutorHolder's executor. run writes the flag with apply, which
 * queues the disk write, then posts the same value to resultData so the screen gets it without
 * reading preferences again.
 */
package tasks;

import android.preference.PreferenceManager;

import app.ui2.ExecutorHolder;

import health.ContextHolder;

/**
 * Stores whether the Health Connect sync is on (HEALTH_CONNECT_SYNC_ENABLED_KEY, which MainActivity
 * reads to start the sync) and hands the new state to the settings screen, on the shared pool.
 */
public final class SetAllowedTask implements Runnable {
    public final ExecutorHolder executor;
    public final ContextHolder viewModel;
    public final boolean allowed;

    public SetAllowedTask(ExecutorHolder executor, ContextHolder viewModel, boolean allowed) {
        this.executor = executor;
        this.viewModel = viewModel;
        this.allowed = allowed;
    }

    public void start() {
        this.executor.executor.execute(this);
    }

    @Override
    public void run() {
        // This is the key PermissionRequestTask reads, so its next mode 0 or 1 run reports this
        // value.
        PreferenceManager.getDefaultSharedPreferences(this.viewModel.context).edit()
                .putBoolean("HEALTH_CONNECT_SYNC_ENABLED_KEY", this.allowed).apply();
        this.viewModel.resultData.postValue(this.allowed);
    }
}
