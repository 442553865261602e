/*
 * Shows one stored workout in a tabbed pager and offers menu actions to edit, share, crop or
 * delete it, or export it as GPX or TCX. The workout id and heart-rate flag come from the
 * launching intent, are replaced by saved state on recreation, and choose between a full and a
 * reduced page set. Exports go to a folder URI kept in shared preferences; when it is missing or
 * inaccessible, a document-tree picker runs, and its result (request 14 for GPX, 21 for TCX)
 * stores the folder, persists the grant and starts the matching export service. A permission
 * result with request code 1 can open a progress dialog and load the workout through
 * workoutLoader, whose callbacks drive progress and end in a snackbar. Listeners on the loader,
 * export task and local broadcast receiver are attached and detached in step with start/stop and
 * resume/pause.
 */
package com.mivatec.activity;

import androidx.fragment.app.FragmentTransaction;

import app.dialogs.DeleteWarningListener;

import androidx.appcompat.app.AlertDialog;

import app.billing.task.DispatchRunnable;

import app.chart.DataListener;
import app.chart.ActivityLoader;
import app.chart.SportListener;
import app.chart.GpxExporter;
import app.chart.SportType;
import app.chart.BackgroundTask;

import receivers.MessageReceiver;

import tabs.IconRequest;
import tabs.IconTarget;

import app.workout.TripRecorder;
import app.workout.Workout;

import app.handlers.OverviewMapCallback;

import filemanager.WorkoutDetailPagerAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;
import com.mivatec.R;
import com.mivatec.services.GpxExportIntentService;
import com.mivatec.services.TcxExportIntentService;
import com.mivatec.share.presentation.ShareActivity;
import com.mivatec.utils.LockableViewPager;

import androidx.appcompat.app.AppCompatActivity;

import androidx.documentfile.provider.DocumentFile;
import app.billing.model.MatDbProviderUtils;

import androidx.core.content.ContextCompat;

import app.dialogs.DeleteWarningDialogFragment;

import app.listeners.DismissListener;
import androidx.core.app.ActivityCompat;
import com.google.android.material.snackbar.Snackbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class WorkoutDetailsV2Activity extends AppCompatActivity implements DataListener, SportListener, IconTarget, DeleteWarningListener {

	public static final int defaultFlag = 0;

	public MessageReceiver messageReceiver;
	public OverviewMapCallback backHandler;
	public CoordinatorLayout coordinatorLayout;
	public TabLayout tabLayout;
	public LockableViewPager viewPager;
	public WorkoutDetailPagerAdapter pagerAdapter;
	/**
	 * -1 means no workout; every menu action returns early while the id is negative, and a delete
	 * confirmation skips the database step.
	 */
	public long workoutId = -1;
	public boolean hasHeartRate;
	public SharedPreferences preferences;
	public MatDbProviderUtils workoutStore;
	public ActivityLoader workoutLoader;
	/**
	 * Created only in the success branch of onRequestPermissionsResult; the load and export
	 * callbacks below write to whichever dialog that branch last made.
	 */
	public ProgressDialog progressDialog;
	public GpxExporter exportTask;

	public Context context;
	private static final String TAG = "WorkoutDetailsV2Activity";

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context, used later for DocumentFile access in the picker results and for
		// the export task, so neither holds this activity.
		context = getApplicationContext();

		workoutStore = new MatDbProviderUtils(getApplicationContext());
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		setContentView(R.layout.w_detail_fragment);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if(getSupportActionBar()!=null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		tabLayout = findViewById(R.id.tabs);
		viewPager = findViewById(R.id.container);

		Intent containerIntent = getIntent();
		if(containerIntent != null){
			workoutId = containerIntent.getLongExtra("workoutid",-1);
			hasHeartRate = containerIntent.getBooleanExtra("hasheartrate", false);
		}

		// Runs after the intent read, so a recreated activity keeps the saved id and flag; the
		// keys match those written in onSaveInstanceState.
		if(savedInstanceState != null){
			workoutId = savedInstanceState.getLong("workoutid");
			hasHeartRate = savedInstanceState.getBoolean("hasheartrate");
		}

		// Instantiate a ViewPager and a PagerAdapter.
		boolean paceOrSpeed = preferences.getBoolean(getString(R.string.settings_pace_speed_key), false);
		boolean laptimeType = preferences.getBoolean(getString(R.string.settings_laptime_key), false);
		// With heart-rate data the adapter gets mode 1 and the full tag names, and the pager keeps
		// 4 pages on each side alive instead of 3.
		if (hasHeartRate) {
			pagerAdapter = new WorkoutDetailPagerAdapter(getSupportFragmentManager(), workoutId, 1,
					WorkoutDetailPagerAdapter.fullTagNames, paceOrSpeed, laptimeType);
			viewPager.setOffscreenPageLimit(4);
		} else {
			pagerAdapter = new WorkoutDetailPagerAdapter(getSupportFragmentManager(), workoutId, 0,
					WorkoutDetailPagerAdapter.reducedTagNames, paceOrSpeed, laptimeType);
			viewPager.setOffscreenPageLimit(3);
		}

		if (viewPager != null) {
			viewPager.setAdapter(pagerAdapter);
			// Posting defers the runnable until the tab layout has been attached and laid out;
			// onResume posts the same runnable again.
			tabLayout.post(new DispatchRunnable(this, 16));
		}
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu){
		// Clearing first stops items from piling up, because this runs each time the menu is about
		// to be shown.
		menu.clear();
		getMenuInflater().inflate(R.menu.activity_details, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Super runs first; its result is returned for unknown items or when no workout is loaded,
		// while handled items return true.
		boolean b = super.onOptionsItemSelected(item);
		int id = item.getItemId();
		if (id == R.id.action_edit) {
			if (workoutId < 0) return b;
			Intent intent = new Intent(this, WorkoutEditorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("workoutid", workoutId);
			intent.putExtra("loadselectedmode",true);
			intent.putExtra("smashrun", true);
			intent.putExtra("runalyze", true);
			intent.putExtra("googlefit", true);
			startActivity(intent);
		} else if (id == R.id.action_gpx_export_folder) {
			if (workoutId < 0) return b;
			// GPX and TCX exports share this one folder key; a null preference or a folder that
			// fails SportType.hasFolderAccess leads to the picker instead.
			String folderPath = preferences.getString(getString(R.string.settings_gpx_folder_key), null);
			Uri folderUri = (folderPath != null) ? Uri.parse(folderPath) : null;
			boolean folderAccessOk = (folderUri != null) ? SportType.hasFolderAccess(getApplicationContext(), folderUri) : false;

			 if (folderAccessOk) {
				// The folder travels as the intent data with read/write grant flags, and the
				// service finds the workout through the "workoutId" extra.
				Intent intent = new Intent(getApplicationContext(), GpxExportIntentService.class)
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
						.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
						.setData(folderUri)
						.putExtra("workoutId", workoutId);
				startService(intent);
			} else {
				Intent openDocumentTreeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				openDocumentTreeIntent.putExtra(Intent.EXTRA_TITLE, "Select Backup Folder");
				// Only a hint for where the picker opens: the root of primary external storage.
				openDocumentTreeIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/document/primary"));
				// Request code 14 sends the picked folder to the GPX branch of onActivityResult.
				startActivityForResult(openDocumentTreeIntent, 14);
			}
		} else if (id == R.id.tcx_export_folder) {
			if (workoutId < 0) return b;
			String folderPath = preferences.getString(getString(R.string.settings_gpx_folder_key), null);
			Uri folderUri = (folderPath != null) ? Uri.parse(folderPath) : null;
			boolean folderAccessOk = (folderUri != null) ? SportType.hasFolderAccess(getApplicationContext(), folderUri) : false;

			if (folderAccessOk) {
				Intent intent = new Intent(getApplicationContext(), TcxExportIntentService.class)
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
						.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
						.setData(folderUri)
						.putExtra("workoutId", workoutId);
				startService(intent);
			} else {
				Intent openDocumentTreeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				openDocumentTreeIntent.putExtra(Intent.EXTRA_TITLE, "Select Backup Folder");
				openDocumentTreeIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/document/primary"));
				// Request code 21 sends the picked folder to the TCX branch of onActivityResult.
				startActivityForResult(openDocumentTreeIntent, 21);
			}

		} else if (id == R.id.action_share) {
			if (workoutId < 0) return b;
			Intent intent = new Intent(this, ShareActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("workoutid", workoutId);
			startActivity(intent);
		} else if (id == R.id.delete_workout) {
			if (workoutId < 0) return b;
			FragmentManager fm = getSupportFragmentManager();
			DeleteWarningDialogFragment newFragment = null;
			// Removing any shown "dialog" fragment in the same transaction keeps a single delete
			// prompt, and the back-stack entry lets back dismiss it; confirmation arrives in
			// onDeleteConfirmed.
			FragmentTransaction ft = fm.beginTransaction();
			// Remove any currently showing dialog
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			newFragment = DeleteWarningDialogFragment.newInstance(getResources().getString(R.string.delete_single_workout));
			newFragment.show(ft, "dialog");
		} else if (id == R.id.crop) {
			if (workoutId < 0) return b;
			Intent intent = new Intent(this, CropActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("workoutid", workoutId);
			startActivity(intent);
		} else {
			return b;
		}
		return true;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result of the folder picker for the GPX export
		if (requestCode == 14 && resultCode== Activity.RESULT_OK) {
			if (data != null) {
				Uri treeUri = data.getData();
					DocumentFile df = DocumentFile.fromTreeUri(context, treeUri);
					// Lists the chosen tree's files only to log their names and sizes.
					DocumentFile[] list = df.listFiles();

					for (DocumentFile file : list) {
						Log.d(TAG, "Found file " + file.getName() + " with size " + file.length());
					}

					// Storing the tree URI lets the next GPX or TCX export go straight to the
					// service without the picker.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(getString(R.string.settings_gpx_folder_key),
							treeUri.toString());
					editor.apply();

				int takeFlags = data.getFlags();
				// Keep only the read/write flags for persistence
				takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION |
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				// Persisting the grant keeps access to the tree after the app process restarts,
				// not only for this session.
				getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
				// The export starts at once with the newly picked tree, so the user need not
				// choose the menu item again.
				Intent intent = new Intent(getApplicationContext(), GpxExportIntentService.class)
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
						.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
						.setData(treeUri)
						.putExtra("workoutId", workoutId);

				startService(intent);
			}
		}
		else if (requestCode == 21 && resultCode== Activity.RESULT_OK) {
			if (data != null) {
				Uri treeUri = data.getData();

				DocumentFile df = DocumentFile.fromTreeUri(context, treeUri);
				DocumentFile[] list = df.listFiles();

				for (DocumentFile file : list) {
					Log.d(TAG, "Found file " + file.getName() + " with size " + file.length());
				}

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(getString(R.string.settings_gpx_folder_key),
						treeUri.toString());
				editor.apply();

				int takeFlags = data.getFlags();
				// Keep only the read/write flags for persistence
				takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION |
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

				Intent intent = new Intent(getApplicationContext(), TcxExportIntentService.class)
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
						.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
						.setData(treeUri)
						.putExtra("workoutId", workoutId);

				startService(intent);
			}
		}
	}

	@Override
	public final void onWorkoutLoaded(Workout wkt){
		progressDialog.setMessage(getResources().getString(R.string.progress_exporting_uscita));
		exportTask = new GpxExporter();
		exportTask.listener = this;
		exportTask.context = context.getApplicationContext();
		WeakReference<GpxExporter> task = new WeakReference<>(exportTask);
		BackgroundTask exportGpXRunnable = new BackgroundTask(1);
		exportGpXRunnable.ref = task;
		exportGpXRunnable.execute(wkt);
	}

	@Override
	public final void onProgress(int progress) {
		progressDialog.setProgress(progress);
	}

	@Override
	public final void onSportChanged(int type) {
		progressDialog.setProgress(type);
	}

	@Override
	public final void onFlagChanged(Boolean result) {
		progressDialog.dismiss();
		String message = (result) ? getResources().getString(R.string.export_gpx_ok) : this.getResources().getString(R.string.export_gpx_error);
		Snackbar mBar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
		int color = ContextCompat.getColor(this,R.color.ics_blue);
		mBar.getView().setBackgroundColor(color);
		TextView tv = (TextView) mBar.getView().findViewById(R.id.snackbar_text);
		tv.setTextColor(ContextCompat.getColor(this,R.color.white));
		mBar.show();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// For each denied permission the rationale flag is re-read, so showRationale holds the
		// value for the last denied one, while permanentlyDenied turns true if any denied one has
		// no rationale. Example: two permissions, first denied with a rationale, second granted,
		// gives showRationale true and permanentlyDenied false, so the rationale dialog shows. All
		// granted leaves both false and starts the load; an empty array, as with a cancelled
		// request, counts as rationale.
		if (requestCode == 1) {
			boolean showRationale;
			boolean permanentlyDenied;
			if (permissions.length > 0) {
				showRationale = false;
				permanentlyDenied = false;
				for (int index = 0; index < permissions.length; index++) {
					String permission = permissions[index];
					if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
						// No rationale for a denied permission means it can no longer be requested
						showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
						if (!showRationale) {
							permanentlyDenied = true;
						}
					}
				}
			} else {
				showRationale = true;
				permanentlyDenied = false;
			}
			if (permanentlyDenied) {
				String message = getString(2131952106);
				DismissListener listener = new DismissListener(10);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setPositiveButton(getString(2131952080), listener);
				builder.create().show();
			} else if (showRationale) {
				String message = getString(2131952105);
				DismissListener listener = new DismissListener(10);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setPositiveButton(getString(2131952080), listener);
				builder.create().show();
			} else {
				// Horizontal progress from 0 to 100, matching the values passed to onProgress.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(2131952000));
				progressDialog.setTitle(getResources().getString(2131952124));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgress(0);
				progressDialog.setMax(100);
				progressDialog.show();
				// workoutLoader is created in onStart, so this is only valid between onStart
				// and onDestroy.
				workoutLoader.load(workoutId, this, 1);
			}
		}
	}

	@Override
	public final void onBackPressed() {
		// super.onBackPressed runs when there is no handler or its isAvailable() is false;
		// otherwise the press goes no further.
		boolean handled = (backHandler == null) || !backHandler.isAvailable();
		// Fall back to the default behaviour unless the handler consumed the back press
		if (handled) {
			super.onBackPressed();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// A new receiver is built on every resume and registered with LocalBroadcastManager for
		// the processed-message action, paired with the unregister in onPause.
		tabLayout.post(new DispatchRunnable(this, 16));
		if(exportTask != null) {
			// Re-attaches the export listener cleared in onPause, so an export still running
			// delivers its result to this activity.
			exportTask.listener = this;
		}
		//registering our receiver
		messageReceiver = new MessageReceiver(this, 1);
		IntentFilter filter = new IntentFilter("com.mivatec.action.MESSAGE_PROCESSED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
	}

	@Override
	public final void onStart() {
		super.onStart();
		// A fresh loader each start; its listener is cleared in onStop, so a load started before
		// stopping reports nothing back.
		workoutLoader = new ActivityLoader();
		workoutLoader.listener = this;
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putLong("workoutid", workoutId);
		savedInstanceState.putBoolean("hasheartrate", hasHeartRate);
	}

	@Override
	public final void onPause() {
		super.onPause();
		if(exportTask != null) {
			// Detaching the listener while paused keeps the export callbacks off the dialog and
			// snackbar until onResume attaches it again.
			exportTask.listener = null;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

		messageReceiver = null;
	}

	@Override
	public final void onStop() {
		super.onStop();
		tabLayout.removeOnTabSelectedListener(this);
		if(workoutLoader != null){
			workoutLoader.listener = null;
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Drops the references to views and helpers that the fields hold past the activity's life.
		pagerAdapter = null;
		coordinatorLayout = null;
		tabLayout = null;
		viewPager = null;
		progressDialog = null;
		backHandler = null;
		exportTask = null;
		workoutLoader = null;
	}

// Interface required by DeleteWarningListener
	@Override
	public final void onDeleteConfirmed() {
		if(workoutId >= 0){
			TripRecorder workoutWrapper = workoutStore.loadWorkoutWrapper(workoutId);
			MatDbProviderUtils proxy = new MatDbProviderUtils(getApplicationContext());
			proxy.deleteWorkout(workoutWrapper);
		}

		finish();
	}

	@Override
	public final void applyDrawable(IconRequest request) {
		Drawable drawable = request.icon;
		if(drawable != null){
			request.setIcon(drawable);
		}
	}

	@Override
	public final void clearDrawable(IconRequest request) {
		Drawable drawable = request.icon;
		if(drawable != null){
			// Removing the color filter before setting the icon again shows the icon without its
			// tint.
			drawable.clearColorFilter();
			request.setIcon(drawable);
		}
	}
}
