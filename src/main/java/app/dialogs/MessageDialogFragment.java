/*
 * Shows a fixed informational message from string resources with a single button that dismisses it
 * through DialogClickListener kind 0. onStart recolours the platform title divider when it is
 * present, and any exception from that lookup is reported to CrashReporter instead of being
 * thrown.
 */
package app.dialogs;

import app.log.CrashReporter;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class MessageDialogFragment extends DialogFragment 
{
   public MessageDialogFragment()
   {
   }
   
	@Override
	public void onCreate(Bundle saveInstanceState) 
   {
   	super.onCreate(saveInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String title = getString(2131952187);
		builder.setTitle(title);
		builder.setMessage(2131952275);
		DialogClickListener listener = new DialogClickListener(this, 0);
		builder.setPositiveButton(getString(2131952080), listener);
		return builder.create();
	}

	@Override
   public void onStart()
	{
		super.onStart();

		Resources res = getResources();

		try
		{
			// When no view has that id, v is null and nothing is coloured.
			int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
			View v = (View) getDialog().findViewById(titleDividerId);

			if (v != null)
			{
				int color = ContextCompat.getColor(getActivity(), 2131100575);
				v.setBackgroundColor(color);
			}
		}
		catch (Exception ex)
		{
			CrashReporter.report(ex);
		}
	}

   @Override
   public void onResume()
   {
      super.onResume();
   }
}
