/*
 * Shows a text message in an alert dialog with a single Close button. The caller assigns text; it
 * is saved in onSaveInstanceState and restored in onCreate. onStart copies it into the view built
 * in onCreateDialog, so the view is filled only after the dialog exists.
 */
package app.dialogs2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivatec.R;

import androidx.appcompat.app.AlertDialog;

public class InfoDialogFragment extends androidx.fragment.app.DialogFragment implements DialogInterface.OnClickListener
{
    public TextView messageView;
    public Activity activity;
    /**
     * The message to show. It is set before the dialog starts and carried across recreation
     * through the saved state.
     */
    public String text;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dismiss();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before onCreateDialog and onStart run, so a recreated dialog shows the same
            // message.
            text = savedInstanceState.getString("text");
        }

        Bundle bundle  = getArguments();
        if (bundle != null) {
            bundle.getInt("tagId", 0);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_information_1, null);
        // The view is only looked up here and filled in onStart, so text assigned after creation
        // but before start still appears.
        messageView = (TextView) view.findViewById(R.id.dialog_information_OutputText);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DialogElevationThreshold);
        builder.setView(view);
        builder.setPositiveButton(R.string.MSG_CLOSE, this);
        return builder.create();
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public void onSaveInstanceState(Bundle saveState)
    {
        super.onSaveInstanceState(saveState);
        // Saved under the same key that onCreate reads back.
        saveState.putString("text", text);
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // A null text shows an empty message.
        messageView.setText(text);
    }


    @Override
    public void onDestroyView()
    {
        // The guard only acts for retained fragments. Clearing the dismiss message stops view
        // teardown on a configuration change from dismissing such a dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
