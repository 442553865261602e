/*
 * Applies the outcome of a DurationPickerDialog button press, with the branch fixed by the action
 * code given at construction: 0 for the positive button and 1 for the negative, as wired in
 * onCreateDialog. On confirm it copies the dialog's mode, extra mode and total into one
 * TrainingGroup of the list held by the dialog's selectionHolder, then asks the owning fragment's
 * adapter to redraw that single row.
 */
package app.ralrazo.dialog;

import android.content.DialogInterface;

import com.mivatec.presentation.ui.fragment.ralrazo.RalraZoFragment;

import java.util.List;

import filter.LowPassFilter;
import training.TrainingGroup;

public final class DurationDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final DurationPickerDialog dialog;

    public DurationDialogClickListener(DurationPickerDialog durationPickerDialog, int n) {
        this.action = n;
        this.dialog = durationPickerDialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
            switch (action) {
                default: {
                    final DurationPickerDialog durationPickerDialog = this.dialog;
                    final LowPassFilter selectionHolder = durationPickerDialog.selectionHolder;
                    break;
                }
                // Negative button: only closes the dialog and leaves the row untouched.
                case 1: {
                    this.dialog.dismiss();
                    break;
                }
                case 0: {
                    final DurationPickerDialog durationPickerDialog2 = this.dialog;
                    final LowPassFilter selectionHolder2 = durationPickerDialog2.selectionHolder;
                    // A dialog shown without a selectionHolder has no row to update, so confirming
                    // it changes nothing.
                    if (selectionHolder2 != null) {
                        final int monitorType = durationPickerDialog2.monitorType;
                        final int extraMode = durationPickerDialog2.extraMode;
                        final double totalValue = durationPickerDialog2.totalValue;
                        ((TrainingGroup) ((List) selectionHolder2.items).get(selectionHolder2.position)).monitorType = monitorType;
                        ((TrainingGroup) ((List) selectionHolder2.items).get(selectionHolder2.position)).extraMode = extraMode;
                        ((TrainingGroup) ((List) selectionHolder2.items).get(selectionHolder2.position)).size = totalValue;
                        ((RalraZoFragment) selectionHolder2.owner).adapter.notifyItemRangeChanged(selectionHolder2.position, 1, null);
                    }
                }
            }
    }
}
