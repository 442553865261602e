/*
 * Applies a ValuePickerDialog button press to the selected row, with the branch set by the action
 * code given at construction. Code 0 (positive) stores the picked value as the row's count, 1
 * (negative) dismisses, and any other code (neutral) resets the count to 0. Both writing branches
 * redraw only the edited row through the fragment's adapter.
 */
package app.ralrazo.dialog;

import android.content.DialogInterface;

import com.mivatec.presentation.ui.fragment.ralrazo.RalraZoFragment;

import java.util.List;

import training.TrainingGroup;

public final class ValueDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ValuePickerDialog dialog;

    public ValueDialogClickListener(ValuePickerDialog valuePickerDialog, int n) {
        this.action = n;
        this.dialog = valuePickerDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {

            switch (action) {
                case 0: {
                    final ValuePickerDialog valuePickerDialog = this.dialog;
                    final SuspendingCallback selectionState = valuePickerDialog.selectionState;
                    // Without a selection there is no row to write, so confirming does nothing.
                    if (selectionState != null) {
                        final int value = valuePickerDialog.value;
                        final RalraZoFragment fragment = (RalraZoFragment) selectionState.source;
                        fragment.getClass();
                        // selectionState.source is the fragment and its target is the row list;
                        // position indexes that list.
                        final List target = (List) selectionState.target;
                        final int position = selectionState.position;
                        ((TrainingGroup) target.get(position)).count = value;
                        fragment.adapter.notifyItemRangeChanged(position, 1, null);
                    }
                    break;
                }
                case 1: {
                    (this.dialog).dismiss();
                    break;
                }
                default: {
                    final SuspendingCallback selectionState = (this.dialog).selectionState;
                    if (selectionState != null) {
                        final RalraZoFragment fragment = (RalraZoFragment) selectionState.source;
                        fragment.getClass();
                        final List target = (List) selectionState.target;
                        final int position = selectionState.position;
                        ((TrainingGroup) target.get(position)).count = 0;
                        fragment.adapter.notifyItemRangeChanged(position, 1, null);
                    }
                }
            }
    }
}
