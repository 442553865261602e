package app.billing2;

import app.workout.model.IntervalState;

/**
 * Posts an interval state to the repository's state live data.
 */
public final class StateDispatchTask implements Runnable {
    public final AppRepository repo;
    public final IntervalState state;
    /** Dispatch variant; every mode posts the state the same way. */
    public final int mode;

    public StateDispatchTask(final AppRepository repository, final IntervalState intervalState, final int dispatchMode) {
        this.repo = repository;
        this.state = intervalState;
        this.mode = dispatchMode;
    }

    @Override
    public void run() {
        // Modes 0 and 1 both post the same state, so the mode only tells callers apart. Any value
        // other than 0 or 1 falls to the default branch and posts it too.
        switch (mode) {
            case 1:
            default:
                repo.stateData.setValue(state);
                break;
            case 0:
                repo.stateData.setValue(state);
                break;
        }
    }
}
