/*
 * Forwards a NumberPicker change to the owning dialog by action code: 0 and 1 go to the minute and
 * second wheels of DurationPickerDialog, and any other code goes to ValuePickerDialog. The
 * target's type must match the code, or the cast throws.
 */
package app.ralrazo.dialog;

import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

public final class PickerChangeListener implements NumberPicker.OnValueChangeListener {
    public final int action;
    public final DialogFragment target;

    public PickerChangeListener(DialogFragment dialogFragment, int n) {
        this.action = n;
        this.target = dialogFragment;
    }

    @Override
    public final void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            switch (action) {
                case 0: {
                    final DurationPickerDialog durationPickerDialog = (DurationPickerDialog) target;
                    durationPickerDialog.primaryValue = newVal;
                    // syncPickers re-reads both wheels and rebuilds totalValue from them.
                    durationPickerDialog.syncPickers();
                    break;
                }
                case 1: {
                    final DurationPickerDialog durationPickerDialog2 = (DurationPickerDialog) target;
                    durationPickerDialog2.secondaryValue = newVal;
                    durationPickerDialog2.syncPickers();
                    break;
                }
                default: {
                    ((ValuePickerDialog) target).value = newVal;
                    break;
                }
            }
    }
}
