/*
 * Routes LiveData updates and activity results back into a ShareActivity and its ShareViewModel.
 * The kind chosen at construction decides how the received object is cast. LiveData paths store
 * settings or bitmaps, or turn a loaded workout into a status code and possibly a background
 * thumbnail render. Result paths start a media task for a picked or captured image, or check a
 * permission map, then either take the photo or explain what is missing.
 */
package app.share2;

import androidx.appcompat.app.AlertDialog;

import core.AppContext;
import core.AppContext2;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import settings.ShareSettings;
import app.workout.ThumbnailRenderer;
import app.workout.Workout;

import app.filebrowser.BackgroundTask;
import app.listeners.DismissListener;
import app.task.AsyncActionTask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.mivatec.share.presentation.ShareActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

/**
 * Kind picks the handler. onChanged serves kinds 0, 1 and the workout result. onActivityResult serves 3, 4 and
 * the permission map.
 */
public final class ShareResultListener implements Observer, ActivityResultCallback {

	public final int kind;
	public final ShareActivity activity;

	public ShareResultListener(final ShareActivity activity, final int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void onChanged(Object o) {
		switch (this.kind) {
			case 0: {
				ShareSettings shareSettings = (ShareSettings) o;
				// The same settings object is kept in both the view model and the activity, so
				// later setStatus calls modify what the activity shows.
				this.activity.viewModel.selectedMedia = shareSettings;
				this.activity.shareSettings = shareSettings;
				this.activity.refreshUi();
				return;
			}
			case 1: {
				final Bitmap bitmap2 = (Bitmap) o;
				this.activity.viewModel.thumbnailBitmap = bitmap2;
				this.activity.mapView.setImageBitmap(bitmap2);
				// Clears mediaChanged, which the picker and camera result paths set to true.
				this.activity.viewModel.mediaChanged = false;
				this.activity.refreshUi();
				return;
			}
			default: {
				Workout workout = (Workout) o;
				ShareActivity activity = this.activity;
				ShareViewModel viewModel = activity.viewModel;
				viewModel.pendingResult = workout;

				// Status mapping: null gives 1, type 0 gives 2 with a thumbnail render, and type 1
				// gives 3. Other types give 2 with a render when gps is above 0, else 3. Example:
				// type 5 with gps 0 gives 3 and starts no task. setStatus does nothing while
				// selectedMedia is null.
				if (workout != null) {
					int type = workout.type;
					if (type == 0) {
						viewModel.setStatus(2);
						ThumbnailRenderer controller = activity.controller;
						controller.getClass();
						BackgroundTask task = new BackgroundTask(7);
						// The task holds the controller only weakly, so a pending render does not
						// keep it reachable.
						task.owner = new WeakReference<>(controller);
						task.execute(new Workout[]{workout});
					} else if (type == 1) {
						viewModel.setStatus(3);
					} else if (workout.gps > 0) {
						viewModel.setStatus(2);
						ThumbnailRenderer controller2 = activity.controller;
						controller2.getClass();
						BackgroundTask task2 = new BackgroundTask(7);
						task2.owner = new WeakReference<>(controller2);
						task2.execute(new Workout[]{workout});
					} else {
						viewModel.setStatus(3);
					}
				} else {
					viewModel.setStatus(1);
				}
				activity.refreshUi();
			}
		}
	}

	@Override
	public void onActivityResult(Object object) {
		switch (this.kind) {
			case 3: {
				Uri uri = (Uri) object;
				int i = ShareActivity.DEFAULT_STATE;
				ShareActivity shareActivity = this.activity;
				shareActivity.getClass();
				// The picker delivers null when nothing was selected, and then nothing changes.
				if (uri != null) {
					Log.d("Selected Media URI", uri.toString());
					ShareViewModel shareViewModel = shareActivity.viewModel;
					shareViewModel.getClass();
					// Action code 6 hands the chosen URI to the repository. mediaChanged is set
					// right after starting it.
					new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), shareViewModel.resolver, uri, 6).start();
					shareActivity.viewModel.mediaChanged = true;
					shareActivity.refreshUi();
					return;
				}
				return;
			}
			case 4: {
				ShareActivity shareActivity2 = this.activity;
				ActivityResult result = (ActivityResult) object;
				int defaultState = ShareActivity.DEFAULT_STATE;
				shareActivity2.getClass();
				// -1 is Activity.RESULT_OK, and any other code leaves the screen unchanged.
				if (result.getResultCode() == -1) {
					// Asks the media scanner to index the captured file before the same code-6
					// task loads it.
					shareActivity2.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", shareActivity2.cameraImageUri));
					ShareViewModel shareViewModel2 = shareActivity2.viewModel;
					shareViewModel2.getClass();
					new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), shareViewModel2.resolver, shareActivity2.cameraImageUri, 6).start();
					shareActivity2.viewModel.mediaChanged = true;
					shareActivity2.refreshUi();
					return;
				}
				return;
			}
			default: {
				Map map = (Map) object;
				int defaultState = ShareActivity.DEFAULT_STATE;
				ShareActivity activity = this.activity;
				activity.getClass();
				StringBuilder builder = new StringBuilder();
				boolean allPermissions = true;
				for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
					// Any value other than Boolean.TRUE, including null, counts as denied.
					if (!Boolean.TRUE.equals(entry.getValue())) {
						allPermissions = false;
						String key = (String) entry.getKey();
						key.getClass();
						if (key.equals("android.permission.CAMERA")) {
							builder.append(activity.getString(2131952111));
							builder.append("\n");
						} else if (key.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
							builder.append("Please give Write Storage Permission\n");
						}
					}
				}
				
				// An empty map leaves allPermissions true, so the photo is taken.
				if (allPermissions) {
					activity.capturePhoto();
				} else {
					String errorMessage = builder.toString();
					// Action 1 does nothing itself, and the AlertDialog closes on the button
					// press.
					DismissListener clickListener = new DismissListener(1);
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
					dialogBuilder.setMessage(errorMessage);
					dialogBuilder.setPositiveButton(activity.getString(2131952080), clickListener);
					dialogBuilder.create().show();
				}
				return;
			}
		}
	}

}
