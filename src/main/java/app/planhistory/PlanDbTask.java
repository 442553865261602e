/*
 * Runs one of two database writes off the main thread, chosen by the taskType fixed at
 * construction. Type 0, from the fragment constructor, updates a plan row's result, status and
 * change time by uuid; then, on the main thread, it cancels the plan schedule alarm. Any other
 * type inserts or updates a global goal row from a BadgeItem, then clears the editor's busy state
 * and finishes its activity. The fragment is held only through a WeakReference, so the task does
 * not keep it alive and skips its work once the fragment has been collected.
 */
package app.planhistory;

import app.badges.BadgeItem;
import app.log.LocalDataStore;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.fragments.reports.globalgoals.GlobalGoalEditorFragment;
import com.mivatec.receiver.plans.PlanScheduleReceiver;

import java.lang.ref.WeakReference;

/**
 * Saves settings to a database in background.
 */
public final class PlanDbTask extends AsyncTask {
	
	/**
	 * 0 means the plan update; the no-argument constructor sets 1, and any non-zero value takes
	 * the default goal branch in both methods.
	 */
	public final int taskType;
	public WeakReference fragmentRef;
	/**
	 * Type 0 stores this as the plan's status column; the goal branch stores it as the goal's
	 * position column.
	 */
	public int position;
	
	public PlanDbTask() {
		this.taskType = 1;
	}
	
	public PlanDbTask(PlanOverviewFragment f, int pos) {
		this.taskType = 0;
		this.fragmentRef = new WeakReference<PlanOverviewFragment>(f);
		this.position = pos;
	}

	@Override
	public final Object doInBackground(Object[] args) {
		switch(taskType) {
			case 0:
				// The execute arguments are strings: index 0 is the plan uuid matched by the where
				// clause, and index 1 is the new result text.
				String[] data = (String[]) args;
				PlanOverviewFragment f = (PlanOverviewFragment) fragmentRef.get();
				if (f != null) {
					Context context = f.getContext();
					if (context != null) {
						Uri uri = MatDbProvider.plansUri;
						String[] args2 = new String[1];
						args2[0] = data[0];
						String where = "uuid=?";
						ContentResolver resolver = context.getContentResolver();
						ContentValues cv = new ContentValues();
						cv.put("result", data[1]);
						cv.put("status", position);
						long now = LocalDataStore.getInstance2().now();
						cv.put("last_change_date", now);
						
						// Returns the number of rows the provider reports as updated, boxed as an
						// Integer that onPostExecute casts back.
						return resolver.update(uri, cv, where, args2);
					}
				}
				
				// Still returns an Integer when the fragment or its context is gone, so the cast
				// in onPostExecute does not fail.
				return 0;
				
			default:
				BadgeItem[] params = (BadgeItem[]) args;
				GlobalGoalEditorFragment fragment = (GlobalGoalEditorFragment) fragmentRef.get();
				BadgeItem goalItem = params[0];
				
				if (fragment != null) {
					if (goalItem != null) {
						Context context = fragment.context;
						if (context != null) {
							ContentResolver resolver = context.getContentResolver();
							
							// The type and deleted columns are written as 0 on both insert and
							// update.
							Integer type = 0;
							Integer deleted = 0;
							long now = LocalDataStore.getInstance2().now();
							int goalPosition = position;
							
							// A negative id marks a goal with no row yet, so it is inserted; for
							// example, id -1 inserts a row, while id 5 updates the row where
							// _id=5.
							if (goalItem.id < 0) {
								// Insert new goal type in database.
								ContentValues values = new ContentValues();
								values.put("position", goalPosition);
								values.put("json", goalItem.toJson().toString());
								values.put("version", now);
								values.put("type", type);
								values.put("deleted", deleted);
								resolver.insert(MatDbProvider.globalGoalsItemUri, values);
							} else {
								// Update modified goal type in database.
								String whereClause = "_id=?";
								String[] whereArgs = new String[1];
								whereArgs[0] = "" + goalItem.id;
								ContentValues values = new ContentValues();
								values.put("position", goalPosition);
								values.put("json", goalItem.toJson().toString());
								values.put("version", now);
								values.put("type", type);
								values.put("deleted", deleted);
								resolver.update(MatDbProvider.globalGoalsItemUri, values, whereClause, whereArgs);
							}
						}
					}
				}
				// The goal branch always returns FALSE; its onPostExecute branch ignores the
				// value.
				return Boolean.FALSE;
		}
	}
	
	@Override
	public final void onPostExecute(Object param) {
		switch(taskType) {
			case 0:
				Integer updated = (Integer)param;
				PlanOverviewFragment f = (PlanOverviewFragment) fragmentRef.get();
				if (f != null) {
					Context context = f.getContext();
					if (context != null) {
						AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
						if (alarm != null) {
							Intent intent = new Intent(context, PlanScheduleReceiver.class);
							int requestCode = 200;
							// PendingIntents are matched by request code and intent, so this one
							// resolves to any existing broadcast for PlanScheduleReceiver with
							// request code 200; FLAG_UPDATE_CURRENT creates one if none exists.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
							if (pendingIntent != null) {
								// Cancels the PendingIntent itself and removes any alarm
								// registered with it.
								pendingIntent.cancel();
								alarm.cancel(pendingIntent);
							}
						}
					}
				}
				break;
			default:
				GlobalGoalEditorFragment editor = (GlobalGoalEditorFragment) fragmentRef.get();
				if (editor != null) {
					// Ends the editor's saving state, then closes its hosting activity once the
					// write has finished.
					editor.busy = false;
					editor.progressBar.setVisibility(View.GONE);
					Activity activity = editor.getActivity();
					if (activity != null) {
						activity.finish();
					}
				}
				break;
		}
	}
}
