/*
 * Maps the service's recording state, together with the lock flag, to the record control's display
 * state in getState.
 */
package app.pager;

/**
 * The recording state of the service (-1 before the service has told it; 0 recording, 1 idle,
 * 2 paused, 3 counting down) and whether the record control is locked against taps. getState()
 * gives the state the record control shows: -1 initializing, 0 ready to start, 1 and 2 stop or
 * pause (locked, unlocked), 3 and 4 stop or resume (locked, unlocked).
 */
public final class BaseAuthProvider {
    public int state;
    public boolean locked;

    public int getState() {
        switch (this.state) {
            case 0:
            // Counting down is shown like recording, with the stop or pause control.
            case 3:
                return this.locked ? 1 : 2;
            case 1:
                return 0;
            case 2:
                return this.locked ? 3 : 4;
            // Any unlisted value, including -1, shows as initializing.
            default:
                return -1;
        }
    }
}
