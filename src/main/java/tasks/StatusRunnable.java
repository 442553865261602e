/*
 * Carries an untyped target that is cast by kind only when run; a kind with no case does nothing.
 */
package tasks;

import app.settings.SettingsFragment;

/**
 * Hands a status to the UI thread; kind picks the receiver. Kind 1: the settings screen shows the
 * sync status in its summary row.
 */
public final class StatusRunnable implements Runnable {
    public final int status;
    public final int kind;
    public final Object target;

    public StatusRunnable(int status, int kind, Object target) {
        this.status = status;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                SettingsFragment fragment = (SettingsFragment) target;
                // A fragment that is not resumed drops this status for good, so the summary is not
                // refreshed from this run. When it is resumed, the field and the summary change
                // together.
                if (fragment.isResumed()) {
                    fragment.syncStatus = status;
                    fragment.updateSyncSummary();
                }
                break;
            }
        }
    }
}
