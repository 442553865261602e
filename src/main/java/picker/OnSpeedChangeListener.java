package picker;

/**
 * The owner of a {@link SpeedPickerView} that a changed speed is handed to.
 */
public interface OnSpeedChangeListener {
}
