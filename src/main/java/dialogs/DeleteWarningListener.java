package dialogs;

/**
 * Asked to show or drop the warning before the recording is stopped.
 */
public interface DeleteWarningListener {
    void setActive(boolean active);
}
