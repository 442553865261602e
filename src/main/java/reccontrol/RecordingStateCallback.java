/*
 * One callback that takes the target button state as an int command code.
 */
package reccontrol;

/**
 * The screen a RecControlView sends its buttons to: 1 record, 2 stop, 3 pause, 4 continue. The
 * screen checks the recording state itself.
 */
public interface RecordingStateCallback {

    void handleRecordingCommand(int targetButtonState);
}
