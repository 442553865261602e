/*
 * Reacts to LiveData changes for a DataCollectorService, and the kind fixed at construction
 * decides how the new value is read. Kind 2 takes a Boolean that switches voice feedback. It sets
 * the announcer's active flag, announces the change, reports a voice state to the state client and
 * the repository, and then passes the flag to the metronome. Kind 1 queues an IntervalState on the
 * service. Every other kind posts DisplaySettings to the metronome's handler.
 */
package app.tracking;

import androidx.lifecycle.Observer;

import com.mivatec.services.DataCollectorService;
import app.tasks.ProgressUpdater;
import app.billing2.AppRepository;
import app.billing2.IntDispatchTask;
import app.display.FeedbackAnnouncer;
import app.display.FeedbackHost;
import app.workout.model.DisplaySettings;
import app.workout.model.IntervalState;
import app.dispatch.ActionRunnable;
import app.speech.SpeechManager;
import keys.StringUtils2;

// Observes live data for the data collector service and applies each change, chosen by kind.
public final class ServiceLiveDataObserver implements Observer
{
	public final int kind;
	public final DataCollectorService service;

	public ServiceLiveDataObserver(DataCollectorService service, int kind)
	{
		this.kind = kind;
		this.service = service;
	}

	@Override
	public void onChanged(Object obj)
	{
		switch (kind)
		{
			case 2:
			{
				DataCollectorService service = this.service;

				boolean v = (boolean)obj;

				FeedbackAnnouncer announcer = service.announcer;
				announcer.active = v;

				// The voice state is 1 when switched on and 0 when off, and it becomes 2 when the
				// host has no speech engine or SpeechManager is unavailable. Example: switching on
				// without an engine reports 2.
				int mode;

				FeedbackHost host = announcer.host;
				if (host != null)
				{
					if (v)
					{
						String message = announcer.context.getResources().getString(2131952344);
						((DataCollectorService) host).announce(1, message);
						mode = 1;
					}
					else
					{
						String message = announcer.context.getResources().getString(2131952343);
						((DataCollectorService) host).announce(0, message);
						mode = 0;
					}

					DataCollectorService hostService = (DataCollectorService) announcer.host;

					// Failures here are logged rather than thrown, so the metronome update below
					// still runs.
					try
					{
						if ((hostService.speechEngine == null) || (!SpeechManager.available))
						{
							mode = 2;
						}

						hostService.stateClient.setVoiceState(mode);

						AppRepository repo = hostService.repository;
						repo.getClass();
						repo.postToMain(new IntDispatchTask(repo, mode, 1));
					}
					catch (Exception exception)
					{
						StringUtils2.logError("DataCollectorService", exception);
					}
				}

				// The metronome is updated even when the announcer has no host and nothing was
				// announced.
				Metronome metronome = service.metronome;

				boolean fd = (boolean)obj;

				metronome.getClass();

				ProgressUpdater updater = new ProgressUpdater(metronome, fd, 6);
				metronome.handler.post(updater);

				break;
			}
			case 1:
			{
				IntervalState g = (IntervalState) obj;

				DataCollectorService f = this.service;

				f.getClass();
				f.enqueue(new ActionRunnable(21, f, g));

				break;
			}

			default:
			{
				DisplaySettings s = (DisplaySettings) obj;

				Metronome target = this.service.metronome;

				target.handler.post(new ActionRunnable(23, target, s));

				break;
			}
		}
	}
}
