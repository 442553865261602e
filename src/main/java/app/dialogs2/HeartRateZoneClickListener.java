/*
 * Applies or discards the heart-rate value chosen in a HeartRateZoneDialogFragment when one of its
 * buttons is pressed. On OK it writes the value into the editor fragment's zone threshold picked
 * by the dialog's zone id, then refreshes the editor's texts and dismisses the dialog. Any other
 * button only dismisses.
 */
package app.dialogs2;

import android.content.DialogInterface;

import app.health.HeartRateZones;
import com.mivatec.fragments.heartrate.HeartRateZoneEditorFragment;

public final class HeartRateZoneClickListener implements DialogInterface.OnClickListener
{
    public final int which;
    public final HeartRateZoneDialogFragment fragment;

    public HeartRateZoneClickListener(HeartRateZoneDialogFragment fragment,int which)
    {
    	this.which=which;
    	this.fragment=fragment;
    }

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The index given at construction picks the action; the button index passed in by the
		// framework is not used.
		switch(this.which)
		{
			case(0):
				HeartRateZoneEditorFragment fragment= this.fragment.fragment;
				
				final int heartRate=this.fragment.value;
				switch(this.fragment.zoneId)
				{
					case(100):
						HeartRateZones zones=fragment.zones;
						if(zones.maxHr!=heartRate)
							fragment.hasChanged=true;
						// maxHr must be at least 10 above maxZone and is capped at 255.
						if(heartRate>=zones.maxZone + 10 && heartRate<=255)
							zones.maxHr=heartRate;
						break;
						
					case(101):
						zones=fragment.zones;
						if(zones.maxZone!=heartRate)
							fragment.hasChanged=true;
						// Each threshold must sit at least 10 above the next lower one and at
						// least 10 below the next higher one. For example, with hardZone 150 and
						// maxHr 190, a maxZone of 175 is applied but 185 is not.
						if(heartRate>=zones.hardZone + 10 && heartRate<=zones.maxHr - 10)
							zones.maxZone=heartRate;
						break;
						
					case(102):
						zones=fragment.zones;
						if(zones.hardZone!=heartRate)
							fragment.hasChanged=true;
						if(heartRate>=zones.moderateZone + 10 && heartRate<=zones.maxZone - 10)
							zones.hardZone=heartRate;
						break;
					case (103):
						zones=fragment.zones;
						if(zones.moderateZone!=heartRate)
							fragment.hasChanged=true;
						if(heartRate>=zones.lightZone + 10 && heartRate<=zones.hardZone - 10)
							zones.moderateZone=heartRate;
						break;
					case(104):
						zones=fragment.zones;
						if(zones.lightZone!=heartRate)
							fragment.hasChanged=true;
						if(heartRate>=10 && heartRate<=zones.moderateZone - 10)
							zones.lightZone=heartRate;
						break;
					default:
						break;
				}
					
				fragment.refreshZoneTexts();
				this.fragment.dismiss();
				break;
				
			default:
				this.fragment.dismiss();
				break;
		}
	}
}
