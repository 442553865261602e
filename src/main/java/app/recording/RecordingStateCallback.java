package app.recording;

/**
 * The host of a RecControlView, told of the button the user pressed: 1 record, 2 stop, 3 pause and
 * 4 continue.
 */
public interface RecordingStateCallback {
    void handleRecordingCommand(int button);
}
