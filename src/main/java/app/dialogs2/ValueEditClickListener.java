/*
 * Writes the value chosen in a SpeedPaceDialog into the editor fragment's speeds array at the
 * dialog's index, refreshes the editor's views, and dismisses the dialog.
 */
package app.dialogs2;

import android.content.DialogInterface;

import com.mivatec.fragments.sporteditor.Sporteditor2Fragment;

public final class ValueEditClickListener implements DialogInterface.OnClickListener
{
    public final int which;
    public final SpeedPaceDialog fragment;
    
    public ValueEditClickListener(SpeedPaceDialog fragment, int which)
    {
    	this.which=which;
    	this.fragment=fragment;
    }
   
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch(this.which)
		{
			case(0):
			{
				final SpeedPaceDialog dialogFragment = this.fragment;
				
				final Sporteditor2Fragment fragment = dialogFragment.editorFragment;
				final double value = dialogFragment.value;
				final int index = dialogFragment.index;
				
				final double[] speeds = fragment.speeds;
		        // A null array or an out-of-range index skips the write. For a speeds array of
		        // length 3, index 3 leaves the array untouched, but the dialog is still dismissed.
		        if(speeds!=null && index >=0 && index < speeds.length)
		        {
		        	speeds[index]=value;
		        	fragment.updateViews();
		        }

		        dialogFragment.dismiss();
		        break;
			}
		    // Any other index runs the same steps as index 0.
		    default:
			{
				final SpeedPaceDialog dialogFragment = this.fragment;
				
				final Sporteditor2Fragment fragment = dialogFragment.editorFragment;
				final double value = dialogFragment.value;
				final int index = dialogFragment.index;
				
				final double[] speeds = fragment.speeds;
		        if(speeds!=null && index >=0 && index < speeds.length)
		        {
		        	speeds[index]=value;
		        	fragment.updateViews();
		        }

		        dialogFragment.dismiss();
			    break;
			}
		}
	}
}
