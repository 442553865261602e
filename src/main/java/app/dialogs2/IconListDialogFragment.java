/*
 * Shows an array of Lap entries as icon-and-name rows in an alert dialog with a single Close
 * button. The opener assigns items, and onCreateDialog wraps them in a DialogChoiceAdapter in icon
 * mode. The adapter gets the activity for inflation and the same array for row content. The
 * fragment is retained, so items survive a configuration change without being saved. onStart tints
 * the platform title divider when the theme has one.
 */
package app.dialogs2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mivatec.R;

import androidx.appcompat.app.AlertDialog;
import app.chart.Lap;
import androidx.core.content.ContextCompat;

public class IconListDialogFragment extends androidx.fragment.app.DialogFragment implements DialogInterface.OnClickListener
{
    public Activity activity;
    public Lap[] items;


    /**
     * items stays null here; the caller must assign it before the dialog is created.
     */
    public static IconListDialogFragment newInstance()
    {
        IconListDialogFragment f = new IconListDialogFragment();
        Bundle args = new Bundle();
        args.putInt("tagId", 1);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The laps are set by the opener and can't be saved, so the dialog is kept through a rotation.
        setRetainInstance(true);

        Bundle bundle  = getArguments();
        if (bundle != null) {
            bundle.getInt("tagId", 0);
        }
    }


    /**
     * Only the Close button is wired to this listener, and it dismisses.
     */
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
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // activity is set here rather than in onAttach, so it is available from dialog creation
        // on; onStart uses it for the divider color.
        activity = requireActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_route_list, null);
        final ListView listView = (ListView) view.findViewById(R.id.dialog_route_list);
        // items must be set before the dialog is created, and activity is the screen that shows
        // it; the adapter casts owner to an Activity and data to a Lap array.
        final DialogChoiceAdapter adapter2 = new DialogChoiceAdapter(activity, R.layout.image_text_row_1, items);
        // The first constructor leaves owner and data unset, so they are filled here before the
        // list asks for any row.
        adapter2.owner = activity;
        adapter2.data = items;
        listView.setAdapter(adapter2);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DialogAddLapTitle);
        builder.setView(view);

        builder.setPositiveButton(R.string.MSG_CLOSE, this);
        return builder.create();
    }


    @Override
    public void onSaveInstanceState(Bundle saveState)
    {
        super.onSaveInstanceState(saveState);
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

        // Color the AlertDialog title divider line, if there is one
        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        // getIdentifier looks the divider up by name among the platform's ids. The null check
        // skips coloring when the dialog has no such view.
        View divider = getDialog().findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.RESDRAWABLE_App_BlueSection_0));
        }
    }


    @Override
    public void onDestroyView()
    {
        // Needed here because onCreate makes this fragment retained; clearing the dismiss message
        // stops the view teardown on rotation from dismissing the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
