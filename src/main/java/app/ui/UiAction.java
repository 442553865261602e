/*
 * Runs a deferred step chosen by kind, casting owner and value to the types that kind expects;
 * kinds other than 1 do nothing. Kind 1 stores the workout on the fragment, sets the seek bar
 * range when no saved state exists, and redraws the route once the track has enough points.
 */
package app.ui;

import com.mivatec.fragments.crop.CropFragment;

import app.workout2.TrackSegment;

/**
 * Work posted to the main thread once a background load is done; kind picks the owner and what is
 * handed to it. Kind 1 gives the crop screen its loaded workout.
 */
public final class UiAction implements Runnable {

    public final int kind;
    public final Object owner;
    public final Object value;

    public UiAction(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                CropFragment fragment = (CropFragment) this.owner;
                TrackSegment workout = (TrackSegment) this.value;
                fragment.workout = workout;
                // lastIndex is the index of the final point: a track of 5 points gives 4, and an
                // empty points list gives -1.
                int lastIndex = workout.points.size() - 1;
                // A restored screen keeps its crop point; a new one starts with the whole track kept.
                if (!fragment.hasSavedState) {
                    fragment.seekbarMax = lastIndex;
                    fragment.cropEndIndex = lastIndex;
                    fragment.seekBar.setMax(lastIndex);
                }
                // A track needs two points before a crop point can be shown.
                if (lastIndex > 0) {
                    fragment.refreshRoute();
                    fragment.updateCameraBounds(false);
                }
                return;
            }
            default:
        }
    }
}
