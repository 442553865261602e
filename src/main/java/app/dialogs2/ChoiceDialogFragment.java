/*
 * Shows a dialog with a checkable list built from the static choices array, with OK and Cancel
 * buttons handled by ConfirmClickListener only when asked for. Row taps go to a
 * ListItemClickListener over this fragment, and the adapter and list view are kept in public
 * fields for it. Options come from the arguments bundle, and the tag id survives recreation
 * through saved state. The OnChoiceListener is resolved from the target fragment, or else from the
 * host activity.
 */
package app.dialogs2;

import com.mivatec.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.textinput.ListItemClickListener;

public class ChoiceDialogFragment extends DialogFragment
{
	/**
	 * This field is static, so every instance shares it, and it must be filled before
	 * onCreateDialog runs; when it is null, the dialog shows the bare layout with no adapter.
	 */
	public static ListItem[] choices;
	
	public int tagId;
	public boolean checkboxVisible;
	public boolean withOkCancel=false;
	
	public ListView listView;
	public CheckListAdapter adapter;
	
	public Context context;
	public OnChoiceListener listener;
	
	/**
	 * These arguments hide the checkbox and leave out the OK/Cancel key, so withOkCancel stays
	 * false unless the caller adds that key.
	 */
	public static ChoiceDialogFragment newInstance(int num)
	{
		ChoiceDialogFragment f = new ChoiceDialogFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putBoolean("ISCHECKBOXVISIBLE_KEY", false);
        f.setArguments(args);

        return f;
    }
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		
		try 
		{
			if(getTargetFragment()!=null)
				listener=(OnChoiceListener)getTargetFragment();
			else
				listener=(OnChoiceListener)activity;
		} 
		catch(ClassCastException e) 
		{
			throw new ClassCastException(activity.toString()+" must implement OnSelectDialogDoneListener");
		}	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.context=getActivity().getApplicationContext();
		
		if(getArguments()!=null)
		{
			// Each key is read only when it is present, so a missing key leaves its field at the
			// initial value.
			if(getArguments().containsKey("ISCHECKBOXVISIBLE_KEY"))
				checkboxVisible=getArguments().getBoolean("ISCHECKBOXVISIBLE_KEY",false);
			if(getArguments().containsKey("WITH_OK_CANCEL_KEY"))
				withOkCancel=getArguments().getBoolean("WITH_OK_CANCEL_KEY",false);
		}
		
		// On recreation only the tag id is restored, and the listener then comes from onAttach
		// alone.
		if(savedInstanceState!=null)
		{
			if(savedInstanceState.containsKey("SELECTDIALOG_TAGID_KEY"))
				tagId=savedInstanceState.getInt("SELECTDIALOG_TAGID_KEY",-1);
		}
		else
		{
			try 
			{
				if(getTargetFragment()!=null)
					listener=(OnChoiceListener)getTargetFragment();
				else
					listener=(OnChoiceListener)getActivity();
			} 
			catch(ClassCastException e) 
			{
				throw new ClassCastException(getActivity().toString()+" must implement OnSelectDialogDoneListener");
			}
		}
	}	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_select_elevation_format);
		// For ConfirmClickListener, index 0 is the positive button and index 1 is the negative
		// one.
		if(withOkCancel)
		{
			builder.setPositiveButton(R.string.button_ok,new ConfirmClickListener(this,0));
			builder.setNegativeButton(R.string.button_cancel,new ConfirmClickListener(this,1));
		}
		View view=getActivity().getLayoutInflater().inflate(R.layout.layout_listview, null);
		
		if(choices!=null)
		{
			adapter=new CheckListAdapter(getActivity(), choices,checkboxVisible);
			
			listView = (ListView) view.findViewById(R.id.checklist_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ListItemClickListener(this,1));
		}
		
		builder.setView(view);
		return builder.create();
	}
	
	@Override
	public void onDestroyView() 
	{
		Dialog dialog = getDialog();
		if ((dialog != null) && getRetainInstance())
		    dialog.setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// Stores the target fragment's tag, or null when no target is set.
		savedInstanceState.putString("SELECTDIALOG_TARGETFRAGMENT_KEY",getTargetFragment()!=null ? getTargetFragment().getTag() : null);
		savedInstanceState.putInt("SELECTDIALOG_TAGID_KEY",tagId);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Skipped when no view with the platform titleDivider id exists.
		int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null)
        	divider.setBackgroundColor(ContextCompat.getColor(context,R.color.dialog_separator));   
	}
}
