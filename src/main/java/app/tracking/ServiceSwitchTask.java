/*
 * Kind 0 sets the MotionClassifier's strong flag to false when flag is 1 and to true for any other
 * value. It then reclassifies and passes the result to the classifier's source fusion, if one is
 * set. Every other kind posts flag to the repository's main thread as an IntDispatchTask with 0.
 */
package app.tracking;

import com.mivatec.services.DataCollectorService;
import app.billing2.AppRepository;
import app.billing2.IntDispatchTask;
import gps.speed.MotionClassifier;
import gps.speed.SensorFusion;

// Either sets the motion classifier's flag from the given value or hands the value to the repository.
public final class ServiceSwitchTask implements Runnable
{
	public final int flag;

	public final int kind;

	public final DataCollectorService service;

	public ServiceSwitchTask(DataCollectorService service, final int flag, final int type)
	{
		this.kind = type;
		this.service = service;
		this.flag = flag;
	}

	@Override
	public final void run()
	{
		switch(this.kind)
		{
			case 0:
			{
				DataCollectorService service = this.service;

				// Example: flag 1 clears strong, while 0 or 2 set it. Both branches then run the
				// same reclassification.
				if (this.flag == 1)
				{
					MotionClassifier stillWindow = service.sensorFusion.classifier;

					stillWindow.strong = false;

					SensorFusion filter = stillWindow.source;

					// With no source fusion, only the flag changes.
					if (filter != null)
					{
						int  result = stillWindow.classify();
						filter.onMotionState(result);
					}
				}
				else
				{
					MotionClassifier stillWindow = service.sensorFusion.classifier;

					stillWindow.strong = true;

					SensorFusion filter = stillWindow.source;

					if (filter != null)
					{
						int  result = stillWindow.classify();
						filter.onMotionState(result);
					}
				}

				break;
			}

			default:
			{
				AppRepository f = this.service.repository;

				f.getClass();

				f.postToMain(new IntDispatchTask(f, this.flag, 0));

				break;
			}

		}
	}


}
