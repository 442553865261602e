package app.dialogs;

/**
 * The host of GpsWarningDialogFragment: its target fragment, the recording screen, which the dialog
 * tells to finish or to go on recording.
 */
public interface EquipmentOwner {
}
