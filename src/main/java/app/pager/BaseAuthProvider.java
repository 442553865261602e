package app.pager;

/**
 * The recording state that the workout screen shows on its record control (-1 before the
 * recording service has told it), and whether the control is locked against taps.
 */
public final class BaseAuthProvider {
    public int state;
    public boolean locked;

    public int getState() {
        return this.state;
    }
}
