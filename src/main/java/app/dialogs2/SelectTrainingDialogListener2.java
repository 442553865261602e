/*
 * Declares no methods; code acting on the listener casts it to the concrete activity instead.
 */
package app.dialogs2;

public interface SelectTrainingDialogListener2 {

}
