/*
 * Shows a confirmation dialog for a training, with a message and an optional details button, and
 * hands the pressed button to SelectTrainingClickListener. Callers set message, index, goalId and
 * showDetails on the instance before showing it. The listener is resolved at attach from the
 * target fragment, or else from the activity. Only goalId and tagId are written to saved state and
 * read back from it.
 */
package app.dialogs2;

import com.mivatec.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class SelectTrainingDialogFragment extends DialogFragment
{
	public String message;
	/**
	 * -1 is both the default when no goal is set and the fallback when the value is restored.
	 */
	public long goalId=-1;
	public int index;
	public int tagId;
	public Context context;
	public boolean showDetails;
	public SelectTrainingDialogListener listener;
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Application context, kept for the colour lookups in onStart.
		context=activity.getApplicationContext();
		
		try 
		{
			// The target fragment is used first, otherwise the activity, and whichever is used
			// must implement SelectTrainingDialogListener.
			if(getTargetFragment()!=null)
				listener=(SelectTrainingDialogListener)getTargetFragment();
			else
				listener=(SelectTrainingDialogListener)activity;
		} 
		catch(ClassCastException e) 
		{
			throw new ClassCastException(activity.toString()+" must implement SelectTrainingDialogListener");
		}	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Each value is read only when its key exists, so a fresh dialog keeps the values set by
		// its caller.
		if(savedInstanceState!=null)
		{
			if(savedInstanceState.containsKey("GOALID_KEY"))
				goalId=savedInstanceState.getLong("GOALID_KEY",-1);
			if(savedInstanceState.containsKey("TAGID_KEY"))
				tagId=savedInstanceState.getInt("TAGID_KEY",-1);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{		
		final View view = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_select_training, null);
		final TextView detailsView=(TextView)view.findViewById(R.id.button_show_training_details);
		final TextView messageView=(TextView)view.findViewById(R.id.text_select_training_message);
		
		messageView.setText(message);
		// GONE is used rather than INVISIBLE so that the hidden button takes no space.
		if(showDetails)
			detailsView.setVisibility(View.VISIBLE);
		else
			detailsView.setVisibility(View.GONE);
						
		AlertDialog.Builder builder=new AlertDialog.Builder(this.getActivity());
		String title=getString(R.string.dialog_select_training);
		builder.setTitle(title);
		builder.setView(view);
		builder.setPositiveButton(R.string.button_ok, new SelectTrainingClickListener(this,0));
        builder.setNegativeButton(R.string.button_cancel, new SelectTrainingClickListener(this,1));
        builder.setView(view);
		return builder.create();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		listener=null;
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

		savedInstanceState.putInt("TAGID_KEY",tagId);
		savedInstanceState.putLong("GOALID_KEY", goalId);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The tint is skipped when the platform has no titleDivider id or the view is missing.
		int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null)
        	divider.setBackgroundColor(ContextCompat.getColor(context,R.color.dialog_separator));
		
        // When the icon view is present, it is tinted with SRC_IN, so only its shape takes the
        // colour.
        ImageView icon = (ImageView) getDialog().findViewById(android.R.id.icon);
        if (icon != null)
        	icon.setColorFilter(ContextCompat.getColor(context,R.color.dialog_icon_color), PorterDuff.Mode.SRC_IN);
	}
}
