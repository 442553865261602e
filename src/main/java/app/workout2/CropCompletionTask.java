/*
 * Runs the two stages of saving a cropped workout, chosen by mode. Mode 0 runs on the fragment's
 * executor. It keeps the track up to the crop end index, writes the result through a content
 * provider batch, and enqueues a network sync. It then posts mode 1 through the fragment's
 * handler. Any mode other than 0 dismisses the progress dialog and finishes the activity.
 */
package app.workout2;

import android.app.Activity;
import android.content.ContentProviderOperation;

import app.billing.model.MatDbProviderUtils;
import app.workout.TrackPoint;

import com.mivatec.fragments.crop.CropFragment;
import com.mivatec.services.backup.ConstraintsSyncWorker;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public final class CropCompletionTask implements Runnable {
	public final int mode;
	public final CropFragment fragment;
	public CropCompletionTask(CropFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void run() {

		switch (mode) {
			case 0: {

				CropFragment e = fragment;

				// With no workout, no context or no points, nothing is written, but the closing
				// stage below is still posted.
				if (e.workout != null && e.context != null) {
					ArrayList<TrackPoint> trackPoints = e.workout.points;
					if (trackPoints != null && trackPoints.size() > 0) {

						// cut-off points from original track
						TrackSegment updatedTrack = e.workout.copyUpTo(e.context, e.cropEndIndex);

						// The copy is null when the crop end index is 0 or less, or past the last
						// point. For example, with 5 points, index 5 gives null and nothing is
						// saved.
						if (updatedTrack != null) {

							ArrayList<ContentProviderOperation> dbOperations = MatDbProviderUtils.buildWorkoutUpdateOperations(e.context, updatedTrack.stats, updatedTrack.points, updatedTrack.samples, null);
							try {
								e.context.getContentResolver().applyBatch("com.mivatec.ae.provider", dbOperations);
							} catch (Exception ignored) {

							}

							ConstraintsSyncWorker.enqueueNetworkSync(e.context.getApplicationContext(), true, new String[]{"workout"});
						}
					}
				}


				// This is posted on every path through mode 0, so the dialog closes and the
				// activity finishes even when nothing was saved.
				e.handler.post(new CropCompletionTask(e, 1));
				break;
			}
			default:
				CropFragment e = fragment;
				// The field is set by the dialog listener before this task starts. The null check
				// covers a fragment that never showed it.
				final AlertDialog progressDialog = e.progressDialog;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				final Activity activity = e.getActivity();
				if (activity != null) {
					activity.finish();
				}
				break;
		}


	}
}
