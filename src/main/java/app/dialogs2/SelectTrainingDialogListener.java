/*
 * Empty type that the dialog's host must implement to pass the cast in onAttach.
 */
package app.dialogs2;

public interface SelectTrainingDialogListener 
{
}
