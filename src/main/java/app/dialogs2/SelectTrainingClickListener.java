/*
 * Starts the workout on the dialog's listener, which must be a WorkoutFragment, using the dialog's
 * index, goal id and details flag, and then dismisses the dialog.
 */
package app.dialogs2;

import android.content.DialogInterface;

import app.pager.WorkoutFragment;

public final class SelectTrainingClickListener implements DialogInterface.OnClickListener
{
    public final int which;
    public final SelectTrainingDialogFragment parent;
    
    public SelectTrainingClickListener(SelectTrainingDialogFragment fragment,int which)
    {
    	this.which=which;
    	this.parent=fragment;
    }
    
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// OK (index 0) passes 1 as the first argument to startWorkout; any other index passes 0.
		switch(this.which)
		{
			case(0):
				((WorkoutFragment)parent.listener).startWorkout(1,parent.index,parent.goalId,parent.showDetails);
				dialog.dismiss();
				break;
			default:
				((WorkoutFragment)parent.listener).startWorkout(0,parent.index,parent.goalId,parent.showDetails);
				dialog.dismiss();
				break;
		}
	}
}
