/*
 * Shows a dialog with one wheel from 1 to 99 that edits a row's count. The wheel reports each
 * change through PickerChangeListener into value, and value survives recreation under the saved
 * key. ValueDialogClickListener reads value and selectionState when a button is pressed.
 */
package app.ralrazo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class ValuePickerDialog extends DialogFragment {
    public AppCompatActivity listener;
    public int value;
    /**
     * Must be set by the caller before a button is pressed; without it, the positive and neutral
     * buttons change nothing.
     */
    public SuspendingCallback selectionState;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        listener = (AppCompatActivity) context;
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Bundle arguments = this.getArguments();
        // Saved state takes priority over arguments. A missing saved key gives 2, a missing
        // argument gives Bundle's default of 0, and with neither source the count starts at 2.
        if (bundle != null) {
            value = bundle.getInt("ter_value", 2);
        }
        else if (arguments != null) {
            value = arguments.getInt("value");
        }
        else {
            value = 2;
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.listener);
        builder.setTitle(2131951863);
        View view = this.listener.getLayoutInflater().inflate(2131558724, null);
        final NumberPicker numberPicker = (NumberPicker)view.findViewById(2131363564);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(99);
        numberPicker.setValue(value);
        // Action 2 makes PickerChangeListener write into value instead of into a duration dialog.
        numberPicker.setOnValueChangedListener(new PickerChangeListener(this, 2));
        builder.setView(view);
        builder.setPositiveButton(2131952080, new ValueDialogClickListener(this, 0));
        builder.setNegativeButton(2131951721, new ValueDialogClickListener(this, 1));
        final ValueDialogClickListener neutralListener = new ValueDialogClickListener(this, 2);
        builder.setNeutralButton(builder.getContext().getText(2131951753), neutralListener);
        return builder.create();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("ter_value", value);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
