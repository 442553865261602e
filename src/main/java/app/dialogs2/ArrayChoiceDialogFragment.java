/*
 * Shows a titled list dialog whose entries come from a string-array resource, with taps handled by
 * a DialogClickListener built over this fragment. The callback target is resolved from the target
 * fragment when one is set, otherwise from the host activity, and must implement OnChoiceListener
 * or the cast error is rethrown with a message. The application context is captured in onCreate
 * and used in onStart to tint the title divider.
 */
package app.dialogs2;

import com.mivatec.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.dialogs.DialogClickListener;

public class ArrayChoiceDialogFragment extends DialogFragment
{
	public int tagId;
	public Context context;
	public OnChoiceListener listener;
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);

		// A target fragment takes priority over the activity, and whichever is used must implement
		// OnChoiceListener.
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

		context=getActivity().getApplicationContext();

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

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_select_elevation_format);
		// This local shadows the listener field, so taps on the items go through
		// DialogClickListener rather than through the field.
		DialogClickListener listener=new DialogClickListener(this,2);

		builder.setItems(builder.getContext().getResources().getTextArray(R.array.string_array_elevation_units), listener);
		return builder.create();
	}


	@Override
	public void onDestroyView() 
	{
		listener=null;
		Dialog dialog = getDialog();
		// For retained instances, clearing the dismiss message keeps the dialog from being
		// dismissed when its view is torn down on recreation.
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
	public void onStart()
	{
		super.onStart();
		// The divider is looked up by name in the platform package, and the tint is skipped when
		// no such view is found.
		int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null)
        	divider.setBackgroundColor(ContextCompat.getColor(context,R.color.dialog_separator));   
	}
}
