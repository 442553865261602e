/*
 * Shows a list dialog where the user ticks sports from the static sports array, which callers fill
 * before showing it and which the dialog edits in place. The all and none buttons set every item's
 * checked flag and refresh the adapter. OK and cancel go through
 * CheckableSportSelectClickListener, which hands the same array to the listener with true or
 * false. The listener is the target fragment when one is set, otherwise the hosting activity.
 * Across recreation the target fragment is found again by the tag that onSaveInstanceState writes
 * and onCreate reads.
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
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.log.CrashReporter;
import app.textinput.ListItemClickListener;

import com.mivatec.R;


public class CheckableSportSelectDialog extends DialogFragment implements View.OnClickListener {
    public ListView listView;
    public Context context;
    public ListItemClickListener itemClickListener;
    public boolean showCheckboxes;
    public int tagId;
    public OnItemsSelectedListener listener;

    public CheckListAdapter adapter = null;

    /**
     * Static, so one array is shared by every instance and its items are changed in place; it may
     * be null or empty, in which case the empty text is shown instead of the list.
     */
    public static ListItem[] sports;

    /**
     * Called on button clicks
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Ticks every item; the adapter is null when the array was null or empty at creation,
            // hence the check.
            case R.id.checkBoxes_all:
                if (CheckableSportSelectDialog.sports != null)
                {
                    for (ListItem item : CheckableSportSelectDialog.sports) {
                        item.checked = true;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            case R.id.checkBoxes_none:
                if (CheckableSportSelectDialog.sports != null)
                {
                    for (ListItem item : CheckableSportSelectDialog.sports) {
                        item.checked = false;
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
        if (getArguments() != null) {
            // Checkboxes stay hidden unless this argument is present and true.
            if (getArguments().containsKey("ISCHECKBOXVISIBLE_KEY")) {
                showCheckboxes = getArguments().getBoolean("ISCHECKBOXVISIBLE_KEY", false);
            }
        }

        // On recreation the listener is rebuilt from the saved target tag; if no fragment with
        // that tag is found, the listener is not assigned here.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("SPORTSELECTDIALOG_TARGETFRAGMENT_KEY")) {
                String targetFragmentTag = savedInstanceState.getString("SPORTSELECTDIALOG_TARGETFRAGMENT_KEY");
                if (targetFragmentTag != null)
                {
                    Fragment f = this.getFragmentManager().findFragmentByTag(targetFragmentTag);
                    if (f != null)
                    {
                        setTargetFragment(f, 0);
                        // Unlike the first-start path below, a failing cast here is not reported
                        // to CrashReporter before it propagates.
                        listener = (OnItemsSelectedListener) this.getTargetFragment();
                    }
                }
            }

            if (savedInstanceState.containsKey("SPORTSELECTDIALOG_TAGID_KEY")) {
                tagId = savedInstanceState.getInt("SPORTSELECTDIALOG_TAGID_KEY", -1);
            }
        }
        else {
            // First start: prefer the target fragment, else the activity; a failed cast is
            // reported and rethrown with the activity's name in the message.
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
        itemClickListener = new ListItemClickListener(this, 2);
        
        // Only a non-empty array gets an adapter and item click handling; for null or empty the
        // empty text is shown and adapter stays null, which onClick checks for.
        if ( CheckableSportSelectDialog.sports != null && CheckableSportSelectDialog.sports.length > 0 )
        {
            emptyView.setVisibility(View.GONE);
            adapter = new CheckListAdapter(getActivity(), CheckableSportSelectDialog.sports, showCheckboxes);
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
		// Cancel uses mode 0, which reports false; OK uses mode 1, which reports true.
		dialogBuilder.setNegativeButton(s, new CheckableSportSelectClickListener(this, 0));
		
		s = getString(R.string.ok);
		dialogBuilder.setPositiveButton(s, new CheckableSportSelectClickListener(this, 1));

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

        // Only the target's tag is stored; onCreate looks the fragment up by this tag, and a
        // target whose tag is null is not linked again.
        if (this.getTargetFragment() != null)
        {
            outState.putString("SPORTSELECTDIALOG_TARGETFRAGMENT_KEY", this.getTargetFragment().getTag());
        }
        
        // tagId is written on every save and read back in onCreate.
        outState.putInt("SPORTSELECTDIALOG_TAGID_KEY", tagId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The platform title divider is looked up by name; when no such view exists nothing is
        // colored.
        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        if (titleDivider != null) {
            int dividerColor = ContextCompat.getColor(context, R.color.sportactivetoolbar);
            titleDivider.setBackgroundColor(dividerColor);
        }
    }   

}
