/*
 * Kind 0 stores the inverse of enabled in the classifier's wasMoving flag. If the classifier has a
 * source fusion, it then reclassifies and passes the result on. Every other kind sets the
 * metronome's paused flag to enabled.
 */
package app.tracking;

import com.mivatec.services.DataCollectorService;
import gps.speed.MotionClassifier;
import gps.speed.SensorFusion;

// Applies an on/off flag either to the motion classifier of the sensor fusion or to the equipment owner.
public final class ServiceToggleTask implements Runnable
{
	public final int kind;

	public final boolean enabled;

	public final DataCollectorService service;

	public ServiceToggleTask(DataCollectorService service, final boolean enable, final int type)
	{
		this.kind = type;
		this.service = service;
		this.enabled = enable;
	}

	@Override
	public final void run()
	{
		switch(this.kind)
		{
			case 0:
			{
				SensorFusion fusion = service.sensorFusion;

				boolean isStill = !this.enabled;

				MotionClassifier stillWindow = fusion.classifier;

				// enabled true sets wasMoving to false, and enabled false sets it to true.
				stillWindow.wasMoving = isStill;

				SensorFusion filter = stillWindow.source;

				if ( filter != null)
				{
					int  result = stillWindow.classify();

					filter.onMotionState(result);
				}

				break;
			}

			default:
			{
				service.metronome.paused.set(this.enabled);

				break;
			}
		}
	}


}
