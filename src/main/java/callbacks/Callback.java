package callbacks;

/**
 * A callback that app.fcm.NoOpCallback answers by doing nothing.
 */
public interface Callback {
}
