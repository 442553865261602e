/*
 * A main-thread step that stores one lookup's low and high thresholds in the dialog, hides its
 * progress bar and redraws its low and high labels. The stored values are what the dialog's
 * positive button later copies into the editor.
 */
package app.dialogs2;

import android.view.View;

public final class ElevationUpdateTask implements Runnable
{
    public final ElevationThresholdDialogFragment owner;
    public final double lowValue;
    public final double highValue;


    public ElevationUpdateTask(ElevationThresholdDialogFragment owner, double low, double high)
    {
        this.owner = owner;
        this.lowValue = low;
        this.highValue = high;
    }


    @Override
    public void run()
    {
        // Written before the labels are set, since the labels are formatted from the owner's
        // fields.
        owner.lowValue = lowValue;
        owner.highValue = highValue;
        owner.progressBar.setVisibility(View.INVISIBLE);
        owner.highLabel.setText(owner.formatter.formatAltitude(owner.highValue, true, false));
        owner.lowLabel.setText(owner.formatter.formatAltitude(owner.lowValue, true, false));
    }
}
