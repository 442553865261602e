/*
 * Asks the user to confirm a deletion and tells a DeleteWarningListener when they do. newInstance
 * puts the title in the arguments, and onAttach picks the listener, a target fragment before the
 * activity, and keeps the application context. onCreateDialog wires the confirm and cancel buttons
 * to DeleteWarningClickListener and adds button margins through ButtonMarginListener. onStart
 * recolours the platform title divider when such a view exists.
 */
package app.dialogs;

import app.log.CrashReporter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class DeleteWarningDialogFragment extends DialogFragment 
{
	public DeleteWarningListener listener;
	public String title;
	public Context appContext;
	
	public DeleteWarningDialogFragment()
	{
	}
	
	public static DeleteWarningDialogFragment newInstance(String title)
	{
		DeleteWarningDialogFragment frag = new DeleteWarningDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		// The application context kept here is used in onStart to resolve the divider colour.
		appContext = activity.getApplicationContext();
		
		try 
		{
			// A failed cast is reported to CrashReporter and then rethrown with a message naming
			// the activity.
			if (getTargetFragment() != null)
			{
				this.listener = (DeleteWarningListener) getTargetFragment();
			}
			else
			{
				this.listener = (DeleteWarningListener) activity;
			}
		} 
		catch (ClassCastException e) 
		{
		   CrashReporter.report(e);
		   throw new ClassCastException(activity.toString() + " must implement DeleteWarningDialogListener");
		}
	}
	
	@Override
	public void onCreate(Bundle saveInstanceState) 
   {
		super.onCreate(saveInstanceState);
		
		// Arguments are required, as newInstance sets them; with none, bundle is null and the next
		// line throws.
		final Bundle bundle = getArguments();
		title = bundle.getString("title");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final LayoutInflater inflater = getActivity().getLayoutInflater();

		/* The view which holds the alert dialog */
		final View view = inflater.inflate(2131558492, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(title);
		builder.setView(view);
		
		// The positive button uses kind 1, which notifies the listener before dismissing; the
		// negative button uses kind 0, which only dismisses.
		DialogInterface.OnClickListener listener = new DeleteWarningClickListener(this, 1);
		builder.setPositiveButton(2131951753, listener);
		listener = new DeleteWarningClickListener(this, 0);
		builder.setNegativeButton(2131951721, listener);
		final Dialog dialog = builder.create();
		dialog.setOnShowListener(new ButtonMarginListener());
		return dialog;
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

		Resources res = getResources();

		// The divider is looked up by name in the android package; when no view matches, v is null
		// and the colour step is skipped.
		int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
		View v = (View) getDialog().findViewById(titleDividerId);

		if (v != null)
		{
			int color = ContextCompat.getColor(appContext, 2131100575);
			v.setBackgroundColor(color);
		}
	}
}
