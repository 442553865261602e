/*
 * Lists the equipment linked to one workout as checkable rows and hands the checks back to the
 * workout editor. A CursorLoader queries the provider for the workout id from the arguments.
 * onLoadFinished swaps the cursor into a CheckableCursorAdapter that shares checkedStates with
 * this fragment, and row checkbox clicks write into that map. The map is saved across recreation,
 * and the positive button merges it into the editor's equipment map and makes the editor reload.
 * The neutral button opens the equipment editor and leaves the dialog open, and onResume reloads
 * the list when the dialog returns to the foreground.
 */
package app.dialogs2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.activity.EquipmentEditorActivity;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

import java.util.HashMap;

import androidx.appcompat.app.AlertDialog;
import app.chart.MapUtils;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * The DialogFragment class for Workout equipment cursor list view.
 */
public class SportTypeSelectionDialogFragment extends androidx.fragment.app.DialogFragment implements LoaderCallbacks, DialogInterface.OnClickListener
{
    /**
     * Checked state per equipment uuid, shared by reference with the adapter and its row holders.
     * On recreation it is replaced by the saved copy.
     */
    public HashMap checkedStates = new HashMap();
    public Activity activity;

    public WorkoutEditortFragmentV7 editor;
    public CheckableCursorAdapter adapter;
    public ListView listView;
    public ProgressBar progressBar;
    public RelativeLayout emptyContainer;
    /**
     * Read from the arguments, -1 when absent, and sent as the loader's only selection argument.
     */
    public long workoutId;


    public SportTypeSelectionDialogFragment()
    {
        super();
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // The editor is the target fragment when one is set, otherwise the hosting activity; a
            // failed cast is rethrown with a clearer message.
            if (getTargetFragment() != null) {
                editor = (WorkoutEditortFragmentV7) getTargetFragment();
            }
            else {
                editor = (WorkoutEditortFragmentV7) (Object) activity;
            }
        }
        catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement IOnSportTypeDialogDoneListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle  = getArguments();
        if (bundle != null) {
            bundle.getInt("tagId", 0);
            // Read on every create, so the arguments must carry the workout id for the query to
            // match it.
            workoutId = bundle.getLong("workoutId", -1);
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // This dialog's checks are kept and only missing keys are added from the editor's
                // map before equipment reloads.
                editor.equipmentMap = MapUtils.mergeMissingEntries(checkedStates, editor.equipmentMap);
                // The editor rebuilds its equipment list from the merged map.
                editor.loadEquipment();
                dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                // Opens the equipment editor without dismissing. When this dialog resumes,
                // onResume queries again, so newly added equipment appears in the list.
                Intent intent = new Intent(activity, EquipmentEditorActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Restored before the adapter is built, so the adapter and fragment share the restored map
        // instance. In the other order, the adapter would write checks into a map the fragment no
        // longer holds.
        if (savedInstanceState != null && savedInstanceState.containsKey("mMap")) {
            checkedStates = (HashMap) savedInstanceState.getSerializable("mMap");
        }

        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_checkable_list_1, null);
        emptyContainer = (RelativeLayout) layout.findViewById(R.id.TDialogCheckableListSel1_RelativeLayout_Empty);
        listView = (ListView) layout.findViewById(R.id.TDialogCheckableListSel1_ListView_Equipment);
        progressBar = (ProgressBar) layout.findViewById(R.id.TDialogCheckableListSel1_ProgressBar_Loading);
        // activity comes from onAttach, which runs before this.
        adapter = new CheckableCursorAdapter(activity, checkedStates);
        listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ManageEquipment);
        builder.setView(layout);
        builder.setPositiveButton(R.string.MSG_CLOSE, this);
        builder.setNegativeButton(R.string.MSG_CANCEL, this);
        builder.setNeutralButton(builder.getContext().getText(R.string.MSG_MORE), this);
        return builder.create();
    }


    @Override
    public void onSaveInstanceState(Bundle saveState)
    {
        super.onSaveInstanceState(saveState);
        // A HashMap is Serializable, so it goes into the bundle as is; its values are the Booleans
        // written by the row holders.
        saveState.putSerializable("mMap", checkedStates);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The progress bar shows while loading and is hidden in onLoadFinished.
        progressBar.setVisibility(View.VISIBLE);
        Loader loader = getLoaderManager().getLoader(-1);
        // A live loader is restarted so that returning from another screen queries again;
        // otherwise the first load starts.
        if (loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(-1, null, this);
        }
        else {
            getLoaderManager().initLoader(-1, null, this);
        }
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
        getResources();
    }


    @Override
    public void onDestroyView()
    {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    // Cursor loader callbacks

    @Override
    public Loader onCreateLoader(int taskId, Bundle bundle)
    {
        String[] args;
        Uri uri;
            uri = MatDbProvider.equipmentItemWorkoutUri;
            // No projection is passed, and bindView reads columns by fixed index. This URI's
            // default columns must therefore arrive in the order bindView expects.
            args = new String[]{ String.valueOf(workoutId)
        };
        return new CursorLoader(activity, uri, null, null, args, null);
    }


    @Override
    public void onLoadFinished(Loader loader, Object newData)
    {
        Cursor cursor = (Cursor) newData;
        // swapCursor returns the old cursor without closing it; the CursorLoader owns and closes
        // its cursors.
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.INVISIBLE);
        // The empty panel replaces the list when the query returns no rows.
        if (adapter.getCount() == 0) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
        else {
            emptyContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void onLoaderReset(Loader loader)
    {
    }
}
