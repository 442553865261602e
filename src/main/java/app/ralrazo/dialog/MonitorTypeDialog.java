/*
 * Shows a list of nine step-type options and lets the user pick one for a row. onAttach builds the
 * options, and onCreateDialog hands them to a TrainingListAdapter inside a ListView.
 * MonitorTypeItemClickListener then writes the chosen option's value into the row described by
 * selectionState and closes the dialog.
 */
package app.ralrazo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import app.training.list.TrainingListAdapter;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class MonitorTypeDialog extends DialogFragment {
    public AppCompatActivity listener;
    public MonitorOption[] options;
    /**
     * Holds the position, fragment and list of the row being edited; it must be set before a row
     * is tapped, because the click listener reads it directly.
     */
    public SuspendingCallback selectionState;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws.
        listener = (AppCompatActivity) context;
        // The options are built here, before onCreateDialog runs. Their values run from 0 to 8 in
        // array order and index ActionType.valuesOf(9) when picked. Several options share a color.
        final MonitorOption[] array = new MonitorOption[9];
        array[0] = new MonitorOption(context.getString(2131952262), ContextCompat.getColor(context, 2131100601), 0);
        final MonitorOption monitorOption = new MonitorOption(context.getString(2131952260), ContextCompat.getColor(context, 2131100604), 1);
        final MonitorOption array2 = new MonitorOption(context.getString(2131952259), ContextCompat.getColor(context, 2131100603), 2);
        final MonitorOption monitorOption2 = new MonitorOption(context.getString(2131952258), ContextCompat.getColor(context, 2131100600), 3);
        final MonitorOption monitorOption3 = new MonitorOption(context.getString(2131951937), ContextCompat.getColor(context, 2131100600), 4);
        final MonitorOption monitorOption4 = new MonitorOption(context.getString(2131951934), ContextCompat.getColor(context, 2131100601), 5);
        final MonitorOption monitorOption5 = new MonitorOption(context.getString(2131951936), ContextCompat.getColor(context, 2131100604), 6);
        final MonitorOption monitorOption6 = new MonitorOption(context.getString(2131951933), ContextCompat.getColor(context, 2131100603), 7);
        final MonitorOption monitorOption7 = new MonitorOption(context.getString(2131951935), ContextCompat.getColor(context, 2131100592), 8);
        array[1] = monitorOption;
        array[2] = array2;
        array[3] = monitorOption2;
        array[4] = monitorOption3;
        array[5] = monitorOption4;
        array[6] = monitorOption5;
        array[7] = monitorOption6;
        array[8] = monitorOption7;
        options = array;
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(listener);
        builder.setTitle(2131951863);
        View view = listener.getLayoutInflater().inflate(2131558553, null);
        final TrainingListAdapter list = new TrainingListAdapter(getActivity(), options);
        ListView listView = (ListView) view.findViewById(2131362658);
        listView.setAdapter(list);
        builder.setView(view);
        // The listener also receives the adapter so it can check the tapped position against the
        // adapter's count.
        listView.setOnItemClickListener(new MonitorTypeItemClickListener(this, list));
        return builder.create();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
