/*
 * Shows a list dialog where the user ticks sports from the static sports array, which callers fill
 * before showing it and which the dialog changes in place; checkboxes are always shown. The all
 * and none buttons set every item's checked flag and refresh the adapter. OK and cancel go through
 * SportSelectDialogClickListener, which passes the array to the listener with true for OK and
 * false for cancel. The listener is the target fragment when set, otherwise the hosting activity,
 * and it is resolved in every onCreate.
 */
package app.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.log.CrashReporter;
import app.textinput.ListItemClickListener;

import com.mivatec.R;


public class SportSelectDialog extends DialogFragment implements View.OnClickListener {
    public ListView listView;
    public Context context;
    public ListItemClickListener itemClickListener;
    public int tagId;
    public OnItemsSelectedListener listener;

    public CheckListAdapter adapter = null;

    /**
     * Static, so one array is shared by all instances; it may be null or empty, in which case the
     * empty text replaces the list.
     */
    public static ListItem[] sports;

    /**
     * Called on button clicks
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Sets every item checked; adapter is null when the array was null or empty at
            // creation.
            case R.id.checkBoxes_all:
                if (SportSelectDialog.sports != null)
                {
                    for (int i=0; i< SportSelectDialog.sports.length; i++) {
                        SportSelectDialog.sports[i].checked = true;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Clears every item, with the same null adapter guard as above.
            case R.id.checkBoxes_none:
                if (SportSelectDialog.sports != null)
                {
                    for (int i=0; i< SportSelectDialog.sports.length; i++) {
                        SportSelectDialog.sports[i].checked = false;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        int num = getArguments().getInt("num");

        // Resolved on each creation, including recreation; a failed cast is reported and rethrown
        // naming the activity.
        try {
            if ( this.getTargetFragment() != null )
                listener = (OnItemsSelectedListener) this.getTargetFragment();
            else
                listener = (OnItemsSelectedListener) this.getActivity();
        }
        catch (ClassCastException e) {
			CrashReporter.report(e);
            String text = this.getActivity().toString();
            throw new ClassCastException(text + " must implement OnSelectDialogDoneListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int dialogResId = R.layout.sportselection_dialog_single;

    	
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(dialogResId, null);
        Button selectAll = (Button) dialogView.findViewById(R.id.checkBoxes_all);
        selectAll.setOnClickListener(this);
        Button selectNone = (Button) dialogView.findViewById(R.id.checkBoxes_none);
        selectNone.setOnClickListener(this);
        TextView emptyView = (TextView) dialogView.findViewById(R.id.empty_item);
        itemClickListener = new ListItemClickListener(this, 3);
        
        // Only a non-empty array gets an adapter, with checkboxes forced on, and item click
        // handling.
        if ( SportSelectDialog.sports != null && SportSelectDialog.sports.length > 0 )
        {
            emptyView.setVisibility(View.GONE);
            adapter = new CheckListAdapter(getActivity(), SportSelectDialog.sports, true);
            listView = (ListView) dialogView.findViewById(R.id.item_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		String s = getString(R.string.dialog_select_title);
		dialogBuilder.setTitle(s);
		dialogBuilder.setView(dialogView);
		
		s = getString(R.string.cancel);
		// Cancel is mode 1 and reports false; OK is mode 0 and reports true, the reverse of the
		// numbering in the checkable dialog.
		dialogBuilder.setNegativeButton(s, new SportSelectDialogClickListener(this, 1));
		
		s = getString(R.string.ok);
		dialogBuilder.setPositiveButton(s, new SportSelectDialogClickListener(this, 0));

        return dialogBuilder.create();
    }


    @Override
    public void onDestroyView() {
        if( this.getDialog() != null && this.getRetainInstance() ) {
            // Keep a retained dialog from being dismissed when its view is destroyed
            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the target fragment's tag when there is one, followed by tagId.
        if (this.getTargetFragment() != null)
        {
            outState.putString("SPORTSELECTDIALOG_TARGETFRAGMENT_KEY", this.getTargetFragment().getTag());
        }
        
        outState.putInt("SPORTSELECTDIALOG_TAGID_KEY", tagId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Colors the platform title divider when a view with that id exists; otherwise nothing
        // changes.
        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        if (titleDivider != null) {
            int dividerColor = ContextCompat.getColor(context, R.color.sportactivetoolbar);
            titleDivider.setBackgroundColor(dividerColor);
        }
    }   

}
