package app.tasks;

import android.view.View;

import app.ui.workout.OverviewFragment;
import app.ui.workout.OverviewFragment2;

/**
 * Runs on the main thread after a connectivity broadcast: the overview's notice that the map needs
 * a connection shows while none is available. kind 1 is the Google map overview, kind 2 the OSM
 * one.
 */
public final class ProgressUpdater implements Runnable {

    public final Object owner;
    public final boolean available;
    public final int kind;

    public ProgressUpdater(Object owner, boolean available, int kind) {
        this.owner = owner;
        this.available = available;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int visibility = this.available ? View.GONE : View.VISIBLE;
        switch (this.kind) {
            case 1:
                ((OverviewFragment) this.owner).emptyText.setVisibility(visibility);
                return;
            default:
                ((OverviewFragment2) this.owner).placeholderView.setVisibility(visibility);
        }
    }
}
