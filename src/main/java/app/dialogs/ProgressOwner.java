package app.dialogs;

/**
 * The host of DistancePickerDialogFragment, the equipment editor, which takes the picked odometer
 * distance.
 */
public interface ProgressOwner {
}
