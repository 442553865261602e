/*
 * Shared button handler in which kind picks both the type target is cast to and the action: 0
 * dismisses a MessageDialogFragment, 1 calls AppLifecycleTracker.getInstance with the options
 * fragment's application context, 2 reports the chosen index and tagId and then dismisses, and any
 * other kind dismisses a TextDialogFragment.
 */
package app.dialogs;

import app.dialogs2.ArrayChoiceDialogFragment;
import app.core.AppLifecycleTracker;
import workout.list.WorkoutListFragment;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
	public final int kind;
	public final Object target;

	public DialogClickListener(Object target, int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// target must be of the type that matches kind, or the cast throws ClassCastException.
		switch (kind)
		{
			case 0:
			{
				MessageDialogFragment msg = (MessageDialogFragment) target;
				msg.dismiss();
			} break;

			case 1:
			{
				OptionsDialogFragment owner = (OptionsDialogFragment) target;
				AppLifecycleTracker.getInstance(owner.hostActivity.getApplicationContext());
			} break;

			case 2:
			{
				ArrayChoiceDialogFragment owner = (ArrayChoiceDialogFragment) target;
				owner.listener.onChoiceMade(which, owner.tagId);
				owner.dismiss();
			} break;

			default:
			{
				WorkoutListFragment.TextDialogFragment frag = (WorkoutListFragment.TextDialogFragment) target;
				frag.dismiss();
			} break;
		}
	}
}
