/*
 * Runs the app's database, file, network and notification jobs off the main thread through one
 * AsyncTask subclass, where the integer taskType picks the branch taken in doInBackground,
 * onProgressUpdate and onPostExecute. The owner of a task (a loader, repository, holder or
 * provider) is reached only through a weak reference. Its Context is read on the worker thread,
 * and results go back to that owner's listener or fragment on the main thread. Several branches
 * return empty arrays instead of null so that the main-thread handlers can loop over them. Two
 * post-execute branches move app start-up forward: the badge branch sets the AppCore state to 2
 * and starts an InitTask thread, and the equipment-notification branch sets it to 3, schedules
 * sync and tells the splash listeners that init has finished.
 */
package app.chart;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.JsonReader;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.chip.Chip;
import com.jalsarix.db.MatDbProvider;
import com.mivatec.activity.BadgeActivity;
import com.mivatec.activity.BadgesListActivity;
import com.mivatec.activity.EquipmentEditorActivity;
import com.mivatec.activity.MainActivity;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;
import com.mivatec.receiver.plans.PlanScheduleReceiver;
import com.mivatec.services.MivatecMessagingService;
import com.mivatec.services.backup.PeriodicSyncWorker;
import com.mivatec.services.dataservice.DataWorker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import app.elevation.RouteSampler;
import app.log.CrashReporter;
import app.log.DateUtils;
import app.log.LocalDataStore;
import app.log.ProviderEditor;
import app.workout.Workout;
import app.billing.model.MatDbProviderUtils;
import app.billing.NotificationChannelHelper;
import app.core.AppCore;
import app.core.InitTask;
import app.handlers.SplashConnectionListener;
import app.reports.ReportsFragment;
import equipment.EquipmentItem;
import app.badges.BadgeItem;
import app.analytics.Analytics;
import keys.StringUtils2;
import strings.ActionType;

/**
 * Uses the raw AsyncTask type, so parameters, progress and results are plain Objects. Each branch
 * casts args to the array type its caller passes, for example Long[] for types 7 and 10 and Uri[]
 * for type 12, and a caller that passes another type gets a ClassCastException.
 */
public final class BackgroundTask extends AsyncTask
{

	/**
	 * Selection argument for the "deleted=?" filter in the badge query, so that only rows whose
	 * deleted column equals 0 are read.
	 */
	public static final String[] DELETED_ARGS =
	{ "0" };

	/**
	 * Picks the branch in all three callbacks. Types 0 to 14 have their own cases in
	 * doInBackground, and any other value, including 15, runs the workout reload at the end of
	 * that method.
	 */
	public final int taskType;
	/**
	 * Weak, so a running task does not keep its owner (and that owner's Context or fragment)
	 * alive. Each branch casts ref.get() to the owner class it expects and treats a null result as
	 * nothing to do.
	 */
	public WeakReference ref;

	/**
	 * Leaves ref null. Every doInBackground branch calls ref.get(), so the caller must assign ref
	 * before execute.
	 */
	public BackgroundTask(int type)
	{
		taskType = type;
	}
	/**
	 * Type 15 reloads the given workout from the database, which is the code after the switch in
	 * doInBackground, and hands it to the loader's WorkoutListener.
	 */
	public BackgroundTask(WorkoutLoader wl)
	{
		taskType = 15;
		ref = new WeakReference(wl);
	}
	/**
	 * Used for the route branches: 11 loads route.json, 12 imports a GPX uri, and 13 saves or
	 * deletes route.json.
	 */
	public BackgroundTask(RouteRepository store, int type)
	{
		taskType = type;
		ref = new WeakReference(store);
	}
	/**
	 * Type 2 fetches an install id over HTTPS and stores it on the provider in onPostExecute.
	 */
	public BackgroundTask(InstallIdProvider obj)
	{
		taskType = 2;
		ref = new WeakReference(obj);
	}
	/**
	 * Lets code running on the worker thread, such as the GPX export that receives this task, post
	 * progress. The value arrives as progress[0] in onProgressUpdate, which only forwards it for
	 * types 1 and 10.
	 */
	public void reportProgress(int progress)
	{
		this.publishProgress(new Integer[] { progress });
	}

	/**
	 * Runs on the worker thread. It reads the owner's Context through ref, queries MatDbProvider
	 * URIs or files or the network, and returns the value that the matching onPostExecute branch
	 * casts back.
	 */
	@Override
	public final Object doInBackground(Object[] args)
	{
		switch (taskType)
		{
		// export the workout
		case 1:
		{
			// Only the first workout of the argument array is exported. The Boolean from exportGpx
			// becomes the flag passed to the listener in onPostExecute.
			Workout workout = ((Workout[]) args)[0];
			GpxExporter exporter = (GpxExporter) ref.get();
			// If the GpxExporter has been collected, the export reports failure.
			if (exporter == null)
			{
				return Boolean.FALSE;
			}
			return GpxExporter.exportGpx(exporter.context, this, workout);
		}
		// load the equipment of a workout
		case 7:
		{
			// Builds one Lap per equipment row, holding the name from column 1 and the image from
			// column 2, for the workout with this row id. A negative id, a missing owner or a
			// missing context gives an empty array.
			Long[] args2 = (Long[]) args;
			long rowId = args2[0];
			ArrayList<Lap> res = new ArrayList<Lap>();
			DataLoader loader = (DataLoader) ref.get();
			if (loader != null)
			{
				Context context = loader.context;
				if (context != null)
				{
					if (rowId >= 0)
					{
						// The selection is null and the row id is passed only as a selection
						// argument, so applying it is left to the provider's handling of this URI.
						ContentResolver resolver = context.getContentResolver();
						Cursor c = resolver.query(MatDbProvider.workoutHeaderEquipmentUri,
								null, null, new String[] { String.valueOf(rowId) }, null);
						if (c != null)
						{
							while (c.moveToNext())
							{
								String equipmentName = c.getString(1);
								byte[] blob = c.getBlob(2);
								Bitmap bmpEquipment = null;
								// A blob that fails to decode is only logged. The Lap keeps a null
								// image and the row still appears.
								if (blob != null)
								{
									try
									{
										bmpEquipment = BitmapFactory.decodeByteArray(blob, 0,
												blob.length);
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
								}
								Lap series = new Lap();
								series.name = equipmentName;
								series.image = bmpEquipment;
								res.add(series);
							}
							c.close();
						}
					}
				}
			}
			//cant return null
			Lap[] result = new Lap[0];
			// An empty list keeps the zero-length array, so the listener gets an empty array
			// rather than null.
			if (res.size() > 0)
			{
				result = new Lap[res.size()];
				res.toArray(result);
			}
			return result;
		}
		// schedule the alarm for the next goal of the active plan
		case 6:
		{
			Boolean[] params = (Boolean[]) args;
			// startMillis -1 marks "no goal found". The check at the end of this branch uses it to
			// skip alarm scheduling, and the same defaults are returned when there is no active
			// plan.
			PlotOptions labels = new PlotOptions();
			labels.startMillis = -1;
			labels.enabled = false;
			labels.label = "";
			labels.durationMillis = 0;
			ChartLoader chartLoader = (ChartLoader) ref.get();
			if (chartLoader != null)
			{
				Context context = chartLoader.context;
				if (context != null)
				{
					ContentResolver resolver = context.getContentResolver();
					if (resolver != null)
					{
						//look for an active plan
						int plansStatus = 1;
						String planUUID = null;
						// Looks for plans with status 1, newest _id first, and keeps the first
						// row's UUID (column 1) and status (column 3). A failed query leaves
						// planUUID null, which returns the defaults.
						try (Cursor p = resolver.query(MatDbProvider.plansUri,
								null,
								"status=?", new String[]
								{ Integer.toString(1) },
								"_id desc"))
						{
							if (p != null && p.getCount() > 0)
							{
								p.moveToFirst();
								planUUID = p.getString(1);
								plansStatus = p.getInt(3);
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						//no plan in progress
						if (planUUID == null)
						{
							return labels;
						}
						// Keeps only the text before the first space of the formatted current
						// time. Goals are then matched by text comparison of exebegindatestring
						// against it, so only goals whose date string sorts after today are found.
						String now = DateUtils.formatDateTime(Calendar.getInstance());
						String[] arrDate = now.split(" ");
						String todayDate = arrDate[0];
						// Type 10 goals of the active plan, in ascending _id order. The first row
						// is taken as the next goal.
						try (Cursor c = resolver.query(
									MatDbProvider.goalInstalledUri,
									null,
									"type=? AND plan_uuid=? AND exebegindatestring > ?",
									new String[]
									{ Integer.toString(10), planUUID, todayDate },
									"_id asc"))
						{
							if (c != null && c.getCount() > 0)
							{
								//next goal of the plan
								c.moveToFirst();
								// Column 0 (the goal id) goes into startMillis and travels as the
								// goal-id extra of the alarm intent. The enabled flag is true when
								// the plan's status is above zero.
								labels.startMillis = c.getLong(0);
								labels.enabled = plansStatus > 0;
								labels.label = c.getString(3);
								//set up the time and the alarm
								long alarmDateMillis = 0;
								// Column 14 is split on "-" into year, month and day. Calendar
								// months count from zero, so a month part of "3" is set as 2. The
								// time of day is cleared first, so the alarm falls at the start of
								// that day.
								String dateString = c.getString(14);
								try
								{
									Calendar cal = Calendar.getInstance();
									DateUtils.clearTimeOfDay(cal);
									String[] parts = dateString.split("-");
									cal.set(Integer.parseInt(parts[0]),
											Integer.parseInt(parts[1]) - 1,
											Integer.parseInt(parts[2]));
									alarmDateMillis = cal.getTimeInMillis();
								}
								catch (Exception ex)
								{
									CrashReporter.report(ex);
									ex.printStackTrace();
								}
								// durationMillis holds the alarm trigger time in epoch
								// milliseconds, not a length. It stays 0 if parsing fails.
								labels.durationMillis = alarmDateMillis;
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				long startMillis = labels.startMillis;
				boolean enabled = labels.enabled;
				String label = labels.label;
				long durationMillis = labels.durationMillis;
				// Runs whenever a goal was found, even when the owner's context gave no resolver,
				// because startMillis is still -1 in that case.
				if (startMillis >= 0)
				{
					final Intent alarmIntent = new Intent(context, PlanScheduleReceiver.class);
					alarmIntent.putExtra("TRAINGSCHEDULER_GOALID_KEY", startMillis);
					alarmIntent.putExtra("TRAINGSCHEDULER_ISPREMIUM_KEY", enabled);
					alarmIntent.putExtra("TRAINGSCHEDULER_TITLE_KEY", label);
					// A fixed request code together with FLAG_UPDATE_CURRENT means that each run
					// reuses the same PendingIntent and swaps in the new extras. Setting the alarm
					// again therefore replaces the previous plan alarm instead of adding another.
					final int requestCode = 200;
					int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
					final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
							requestCode, alarmIntent, flags);
					final AlarmManager alarmMgr = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					if (alarmMgr != null)
					{
						// On Android 12 and newer the exact alarm is set only if
						// canScheduleExactAlarms allows it, and otherwise nothing is scheduled.
						// Older versions set it directly.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
						{
							if (alarmMgr.canScheduleExactAlarms())
							{
								alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
										durationMillis, pendingIntent);
							}
						}
						else
						{
							alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
									durationMillis, pendingIntent);
						}
					}
				}
			}
			return labels;
		}
		// build the chips of the selected equipment
		case 8:
		{
			// Builds one read-only Chip for each equipment UUID whose selection value is TRUE.
			// Entries that are FALSE or null are left out, and an empty or null selection gives an
			// empty array.
			ArrayList<Chip> tags = new ArrayList<>();
			ChipLoader loader = (ChipLoader) ref.get();
			if (loader != null)
			{
				Context context = loader.context;
				HashMap<String, Boolean> gameMap = loader.selection;
				if (context != null && gameMap != null && gameMap.size() > 0)
				{
					// Joins the selected UUIDs with OR, each quoted as text. For example a
					// selection {a:true, b:false, c:true} gives "uuid = 'a' OR uuid = 'c'", with
					// the order following the HashMap's key order.
					StringBuilder where = new StringBuilder();
					boolean bFirst = true;
					for (String teamUUID : gameMap.keySet())
					{
						Boolean isPresent = gameMap.get(teamUUID);
						if (isPresent != null && isPresent)
						{
							if (bFirst)
							{
								where.append("uuid = ");
								String team = "'" + teamUUID + "'";
								where.append(team);
								bFirst = false;
							}
							else
							{
								where.append(" OR uuid = ");
								String team = "'" + teamUUID + "'";
								where.append(team);
							}
						}
					}
					if (where.length() > 0)
					{
						ContentResolver resolver = context.getContentResolver();
						// Rows with status 2 are excluded. If no entry was TRUE, the builder is
						// empty and no query runs.
						String whereClause = "status <> 2  AND ( " + where.toString() + " )";
						Cursor c = resolver.query(MatDbProvider.equipmentItemUri,
								null, whereClause, null, null);
						if (c != null)
						{
							while (c.moveToNext())
							{
								String equipmentName = c.getString(1);
								byte[] blob = c.getBlob(2);
								Bitmap bmpEquipment = null;
								if (blob != null)
								{
									try
									{
										bmpEquipment = BitmapFactory.decodeByteArray(blob, 0,
												blob.length);
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
								}
								// The chips are created here on the worker thread but are only
								// added to the view tree in onPostExecute.
								Chip newChip = new Chip(new ContextThemeWrapper(context, 2132017166), null);
								newChip.setText(equipmentName);
								if (bmpEquipment != null)
								{
									Resources resources = context.getResources();
									RoundedBitmapDrawable rbmpEquipment = RoundedBitmapDrawableFactory.create(resources, bmpEquipment);
									// The corner radius is half of the larger side, so a square
									// image becomes a circle. A 64×48 image gets radius 32, which
									// rounds only the short ends.
									int length = Math.max(bmpEquipment.getWidth(), bmpEquipment.getHeight());
									rbmpEquipment.setCornerRadius(length / 2F);
									newChip.setChipIcon(rbmpEquipment);
								}
								else
								{
									// Rows without a decodable image get a fixed drawable resource
									// as their icon.
									newChip.setChipIconResource(2131230974);
								}
								newChip.setTextAppearanceResource(2132018386);
								newChip.setCheckable(false);
								newChip.setFocusable(false);
								newChip.setClickable(false);
								tags.add(newChip);
							}
							c.close();
						}
					}
				}
			}
			//can't return null
			Chip[] result = new Chip[0];
			if (tags.size() > 0)
			{
				result = new Chip[tags.size()];
				tags.toArray(result);
			}
			return result;
		}
		// load a workout
		case 10:
		{
			// Returns the workout loaded by MatDbProviderUtils.loadWorkoutById for args[0]. It
			// returns null when the loader or its context is gone, and the listener receives that
			// null.
			Long[] args2 = (Long[]) args;
			ActivityLoader loader = (ActivityLoader) ref.get();
			if (loader != null)
			{
				Context context = loader.context;
				if (context != null)
				{
					MatDbProviderUtils dbutils = new MatDbProviderUtils(context);
					Workout workout = dbutils.loadWorkoutById(args2[0]);
					return workout;
				}
			}
			return null;
		}
		// load the default equipment of a sport
		case 3:
		{
			// Collects the names in column 11 of the equipment–sport join for one sport id. In
			// onPostExecute they are added to the editor's map as default equipment.
			Integer[] sportIds = (Integer[]) args;
			int sportId = sportIds[0];
			ArrayList<String> items = new ArrayList<String>();
			MapUtils mapUtils = (MapUtils) ref.get();
			if (mapUtils != null)
			{
				Context context = mapUtils.context;
				if (context != null)
				{
					String[] args2 =
					{ String.valueOf(sportId) };
					ContentResolver res = context.getContentResolver();
					Cursor c = res.query(MatDbProvider.equipmentSportJoinUri, null, null, args2, null);
					if (c != null)
					{
						while (c.moveToNext())
						{
							String name = c.getString(11);
							items.add(name);
						}
						c.close();
					}
				}
			}
			//can't return null
			String[] result = new String[items.size()];
			// toArray fills the presized array. With no rows or no owner it stays zero-length,
			// never null.
			items.toArray(result);
			return result;
		}
		// find the newly reached badges
		case 0:
		{
			// Checks every badge that is not deleted, in position order. For each one it parses
			// the JSON in column 2, sets its id (column 0) and reached date (column 3), and keeps
			// it only when BadgeOwner reports it reached and newly inserted. A badge reached in an
			// earlier run is not returned again.
			Long[] args2 = (Long[]) args;
			ArrayList<BadgeItem> res = new ArrayList<>();
			BadgeOwner utils = (BadgeOwner) ref.get();
			if (utils != null)
			{
				Context context = utils.context;
				if (context != null)
				{
					ContentResolver resolver = context.getContentResolver();
					if (resolver != null)
					{
						try (Cursor c = resolver.query(
								MatDbProvider.globalGoalsItemUri, null,
								"deleted=?", DELETED_ARGS,
								"position asc"))
						{
							if (c != null)
							{
								c.getCount();
								while (c.moveToNext())
								{
									String json = c.getString(2);
									BadgeItem ggJson = new BadgeItem(json);
									long globalGoalId = c.getLong(0);
									long reachedDate = c.getLong(3);
									ggJson.id = globalGoalId;
									ggJson.reachedDate = reachedDate;
									boolean reached = BadgeOwner.checkProgress(context, ggJson);
									if (reached)
									{
										// Only badges whose insert reports true go into the
										// result, and those are the ones notified in
										// onPostExecute.
										boolean inserted = BadgeOwner.insertGoalIfAbsent(context, ggJson);
										if (inserted)
										{
											//we won a new badge in this session, add it to the queue
											res.add(ggJson);
										}
									}
								}
							}
						}
						catch (Exception ex)
						{
							// Any failure while reading the rows ends the loop. Badges already
							// collected are still returned.
							CrashReporter.report(ex);
						}
					}
				}
			}
			//can't return null
			BadgeItem[] result = new BadgeItem[0];
			if (!res.isEmpty())
			{
				result = new BadgeItem[res.size()];
				res.toArray(result);
			}
			return result;
		}
		// fetch the install id from the server
		case 2:
		{
			// Expects args[0] to be the endpoint URL and args[1] to be the last known install id.
			// It returns the "instid" string from the JSON reply, or null on any non-200 status, a
			// missing key, or an error.
			String[] args2 = (String[]) args;
			// Tags this thread's socket traffic with 305, so Android's TrafficStats counts these
			// bytes under that tag.
			TrafficStats.setThreadStatsTag(305);
			String result = null;
			InputStream inputStream = null;
			JsonReader reader = null;
			String _url = args2[0];
			String instId = args2[1];
			try
			{
				// The last known id is appended as the lastknowninstid query parameter.
				final URL url = new URL(_url + "?lastknowninstid=" + instId);
				HttpsURLConnection urlConnection = (HttpsURLConnection) url
						.openConnection();
				// 15 seconds to connect and 20 seconds per read, so a stalled server ends the task
				// with a null result instead of blocking it indefinitely.
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(20000);
				String auth = "<username>:<password>";
				final String encoded = Base64.encodeToString(auth.getBytes(StandardCharsets.UTF_8),
						Base64.NO_WRAP);
				// Basic authentication: the user:password text is Base64-encoded without line
				// breaks, as the header value must stay on one line.
				urlConnection.setRequestProperty("Authorization", "Basic " + encoded);
				urlConnection.connect();
				int response = urlConnection.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK)
				{
					inputStream = urlConnection.getInputStream();
					reader = new JsonReader(new InputStreamReader(inputStream,
							StandardCharsets.UTF_8));
					String key = null;
					// Reads the reply as a single JSON object and skips every member other than
					// "instid". If the key appears twice, the last value wins.
					reader.beginObject();
					while (reader.hasNext())
					{
						key = reader.nextName();
						if (key.equals("instid"))
						{
							result = reader.nextString();
						}
						else
						{
							reader.skipValue();
						}
					}
					reader.endObject();
				}
			}
			catch (Exception ex)
			{
				CrashReporter.report(ex);
			}
			finally
			{
				// The stream and the reader are closed separately, each with its own catch, so a
				// failure closing one still lets the other be closed.
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException ex)
					{
						CrashReporter.report(ex);
						ex.printStackTrace();
					}
				}
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException ex)
					{
						CrashReporter.report(ex);
						ex.printStackTrace();
					}
				}
			}
			return result;
		}
		// load the equipment due for a notification
		case 4:
		{
			// Loads the equipment rows the notification URI returns, copying columns 0 to 14 into
			// an EquipmentItem. Each returned item's notificationdate is set to now in the same
			// loop.
			Void[] args2 = (Void[]) args;
			ArrayList<EquipmentItem> resultList = new ArrayList<EquipmentItem>();
			SettingsHolder holder = (SettingsHolder) ref.get();
			if (holder != null)
			{
				Context context = holder.context;
				if (context != null)
				{
					ContentResolver resolver = context.getContentResolver();
					Cursor c = resolver.query(MatDbProvider.equipmentNotificationUri,
							null, null, null, null);
					if (c != null)
					{
						while (c.moveToNext())
						{
							EquipmentItem item = new EquipmentItem();
							item.distance = c.getDouble(0);
							item.id = c.getLong(1);
							item.name = c.getString(2);
							byte[] itemImage = c.getBlob(3);
							item.setImage(itemImage);
							item.type = c.getString(4);
							item.brand = c.getString(5);
							item.model = c.getString(6);
							item.inUse = c.getLong(7);
							item.additional = c.getDouble(8);
							item.notify = c.getDouble(9);
							item.status = c.getInt(10);
							item.version = c.getLong(11);
							item.uuid = c.getString(12);
							item.retiredDate = c.getLong(13);
							item.notificationDate = c.getLong(14);
							resultList.add(item);
							//update the notification date to now
							String[] args3 =
							{ String.valueOf(item.id) };
							ContentValues values = new ContentValues();
							// Writing notificationdate as each row is read records that the item
							// has been notified before onPostExecute posts the notification.
							values.put("notificationdate", LocalDataStore
									.getInstance2().now());
							resolver.update(MatDbProvider.equipmentItemUri, values, "_id=?",
									args3);
						}
						c.close();
					}
				}
			}
			//cant return null
			EquipmentItem[] result = new EquipmentItem[0];
			if (resultList.size() > 0)
			{
				result = new EquipmentItem[resultList.size()];
				resultList.toArray(result);
			}
			return result;
		}
		// save the workout and its equipment links
		case 14:
		{
			// Saves the workout, then makes its equipment links match the holder's checkbox map.
			// It returns the same workout object, which the holder's ResultCallback receives.
			Workout workout = ((Workout[]) args)[0];
			CallbackHolder holder = (CallbackHolder) ref.get();
			if (holder != null)
			{
				Context context = holder.context;
				if (context != null && workout != null)
				{
					// If the package lookup fails, versionCode stays -1 and is still passed to
					// createWorkout.
					PackageInfo packageInfo = null;
					int versionCode = -1;
					try
					{
						packageInfo = context.getPackageManager().getPackageInfo(
								context.getPackageName(), 0);
						versionCode = packageInfo.versionCode;
					}
					catch (PackageManager.NameNotFoundException ex)
					{
						CrashReporter.report(ex);
						ex.printStackTrace();
					}
					final MatDbProviderUtils dbUtils = new MatDbProviderUtils(context);
					//Save or update the workout
					int res = 1;
					// A negative rowId means the workout is new, so it is created with the install
					// id and app version. Otherwise it is updated, and an update touching no rows
					// counts as a failure.
					if (workout.rowId < 0)
					{
						boolean added = dbUtils.createWorkout(workout,
								InstallIdProvider.getInstance(context).getInstallId(), versionCode);
						if (!added)
						{
							res = 2;
						}
					}
					else
					{
						int updateResult = dbUtils.updateWorkout(workout);
						if (updateResult <= 0)
						{
							res = 3;
						}
					}
					// Equipment links are synced only when res is still 1, meaning the save or
					// update succeeded, the map exists and the workout has a UUID.
					HashMap<String, Boolean> map = holder.callbacks;
					//check which equipments are present in this workout
					if (res == 1 && map != null && workout.uuid != null)
					{
						// Column 2 of the link rows holds the equipment UUID already linked to
						// this workout.
						List<String> presentNow = new ArrayList<String>();
						ContentResolver resolver = context.getContentResolver();
						String[] args2 =
						{ workout.uuid };
						Cursor c = resolver.query(
								MatDbProvider.equipmentWorkoutUri,
								null, "uuid_workout=?",
								args2, null);
						if (c != null)
						{
							while (c.moveToNext())
							{
								presentNow.add(c.getString(2));
							}
							c.close();
						}
						//adds or remove equipment relations if needed
						Set<String> set = map.keySet();
						// For each map entry: checked and not yet linked is inserted, checked and
						// already linked is kept, linked but unchecked or null is deleted, and
						// unchecked and not linked is left alone. For example, with links {x} and
						// map {x:false, y:true}, x is deleted and y is inserted.
						for (String key : set)
						{
							Boolean checked = map.get(key);
							//not present
							if (!presentNow.contains(key))
							{
								if (checked != null && checked)
								{
									ContentValues values = new ContentValues();
									values.put("uuid_workout",
											workout.uuid);
									values.put("uuid_equipment", key);
									resolver.insert(MatDbProvider.equipmentWorkoutUri, values);
								}
							}
							else
							{
								//still checked, keep it
								if (checked != null && checked)
								{
									continue;
								}
								else
								{
									//unchecked, remove it
									String[] args3 =
									{ workout.uuid, key };
									resolver.delete(MatDbProvider.equipmentWorkoutUri,
											"uuid_workout=? AND uuid_equipment =?", args3);
								}
							}
						}
					}
				}
			}
			return workout;
		}
		// load the equipment linked to a workout
		case 9:
		{
			// Returns a map of the equipment UUIDs linked to the workout whose UUID is args[0],
			// each set to TRUE. A null or empty UUID gives an empty map.
			String[] args2 = (String[]) args;
			//which workout
			final String uuid = args2[0];
			HashMap<String, Boolean> map = new HashMap<String, Boolean>();
			WorkoutEquipmentOwner holder = (WorkoutEquipmentOwner) ref.get();
			if (holder != null)
			{
				Context context = holder.context;
				if (context != null && uuid != null && !uuid.isEmpty())
				{
					ContentResolver resolver = context.getContentResolver();
					String[] args3 =
					{ uuid };
					Cursor c = resolver.query(
							MatDbProvider.equipmentWorkoutUri,
							null, "uuid_workout=?",
							args3, null);
					if (c != null)
					{
						c.getCount();
						while (c.moveToNext())
						{
							String equipment = c.getString(2);
							map.put(equipment, Boolean.TRUE);
						}
						c.close();
					}
				}
			}
			return map;
		}
		// load the sport ids for the reports
		case 5:
		{
			// Fills an array with the sport ids in column 0 of the sports-report rows, sized to
			// the cursor's row count.
			Long[] args2 = (Long[]) args;
			Integer[] sportsIds = null;
			MonthOwner holder = (MonthOwner) ref.get();
			if (holder != null)
			{
				ContentResolver resolver = holder.resolver;
				Cursor c = resolver.query(MatDbProvider.sportsReportUri, null,
						null, null, null);
				c.moveToFirst();
				sportsIds = new Integer[c.getCount()];
				int i = 0;
				while (!c.isAfterLast())
				{
					int sportId = c.getInt(0);
					sportsIds[i] = sportId;
					i++;
					c.moveToNext();
				}
				c.close();
			}
			return sportsIds;
		}
		// import a route from a uri
		case 12:
		{
			// Opens the uri, parses it as GPX, names the route from the uri's display name, and
			// builds its elevation profile. Any failure is reported and returns null, and the
			// owner's onRouteImported receives that null.
			Route route = null;
			Uri[] uris = (Uri[]) args;
			RouteRepository store = (RouteRepository) ref.get();
			// A collected RouteRepository yields no route.
			if (store != null && uris[0] != null && store.context != null)
			{
				try (InputStream inputStream = store.context.getContentResolver()
						.openInputStream(uris[0]))
				{
					// the reported file size is read but not used
					try (Cursor cursor = store.context.getContentResolver().query(uris[0], null,
							null, null, null, null))
					{
						if (cursor != null && cursor.moveToFirst())
						{
							int sizeIndex = cursor.getColumnIndex("_size");
							if (!cursor.isNull(sizeIndex))
							{
								String size = cursor.getString(sizeIndex);
								if (size != null && !size.isEmpty())
								{
									Long.parseLong(size);
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					route = RouteRepository.parseGpx(inputStream);
					route.filename = RouteRepository.getDisplayName(store.context, uris[0]);
					// The sampler is sized by the route distance and fed each elevation pair in
					// order. element 0 is the second argument and element 1 the fourth.
					route.elevationProfile = new RouteSampler(route.distance);
					for (int[] elevation : route.elevations)
					{
						route.elevationProfile.processSample(0, elevation[0], 1, elevation[1]);
					}
				}
				catch (Exception e)
				{
					CrashReporter.report(e);
					e.printStackTrace();
				}
			}
			return route;
		}
		// save the route in the app's folder
		case 13:
		{
			// Writes route.json in the routes folder from the route's JSON. A null route deletes
			// that file instead, so saving null clears the stored route.
			Route[] routes = (Route[]) args;
			RouteRepository store = (RouteRepository) ref.get();
			// A collected RouteRepository saves nothing.
			if (store != null && store.context != null)
			{
				Route route = routes[0];
				if (route != null)
				{
					// The folder is created if missing, using mkdir, which does not create missing
					// parent directories.
					RouteRepository.routesFolder = new File(RouteRepository.routesPath);
					if (!RouteRepository.routesFolder.exists())
					{
						RouteRepository.routesFolder.mkdir();
					}
					Writer writer = null;
					FileWriter fw = null;
					// A single fixed file name means each save overwrites the previously stored
					// route.
					String path = RouteRepository.routesPath + "route.json";
					File file = new File(path);
					try
					{
						fw = new FileWriter(file);
						writer = new BufferedWriter(fw);
						String data = route.toJson();
						writer.write(data);
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
					finally
					{
						try
						{
							if (writer != null)
							{
								writer.close();
							}
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
						try
						{
							if (fw != null)
							{
								fw.close();
							}
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
				}
				else
				{
					String path = RouteRepository.routesPath + "route.json";
					File file = new File(path);
					if (file.exists())
					{
						file.delete();
					}
				}
			}
			return null;
		}
		// load the saved route
		case 11:
		{
			// Reads route.json back into a Route and rebuilds the elevation profile as the import
			// does. A missing file, a missing context, or a parse failure returns null.
			BufferedReader in = null;
			String data = null;
			StringBuilder buffer = null;
			Route route = null;
			RouteRepository store = (RouteRepository) ref.get();
			if (store != null)
			{
				File file;
				try
				{
					if (store.context == null)
					{
						return null;
					}
					RouteRepository.routesFolder = new File(RouteRepository.routesPath);
					if (!RouteRepository.routesFolder.exists())
					{
						RouteRepository.routesFolder.mkdir();
					}
					String path = RouteRepository.routesPath + "route.json";
					file = new File(path);
					if (!file.exists())
					{
						return null;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
				InputStreamReader inputStreamReader = null;
				FileInputStream fis = null;
				try
				{
					fis = new FileInputStream(file);
					inputStreamReader = new InputStreamReader(fis);
					in = new BufferedReader(inputStreamReader);
					buffer = new StringBuilder();
					char[] b = new char[1024];
					int n;
					// Reads in 1024-char chunks until read returns -1. A read of 0 also ends the
					// loop.
					while ((n = in.read(b)) > 0)
					{
						buffer.append(b, 0, n);
					}
					data = buffer.toString();
					JSONObject json = new JSONObject(data);
					route = new Route(json);
					route.elevationProfile = new RouteSampler(route.distance);
					for (int[] elevation : route.elevations)
					{
						route.elevationProfile.processSample(0, elevation[0], 1, elevation[1]);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if (in != null)
						{
							in.close();
						}
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
					try
					{
						if (inputStreamReader != null)
						{
							inputStreamReader.close();
						}
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
					try
					{
						if (fis != null)
						{
							fis.close();
						}
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
				}
			}
			return route;
		}
		}
		// reload the workout from the database
		Workout workout = ((Workout[]) args)[0];
		// Reached for every taskType without its own case, which includes type 15. The workout in
		// args[0] is refreshed from its header row when it has a non-negative rowId.
		WorkoutLoader loader = (WorkoutLoader) ref.get();
		if (loader != null)
		{
			Context context = loader.context;
			if (context != null)
			{
				ContentResolver resolver = context.getContentResolver();
				if (workout != null)
				{
					if (workout.rowId >= 0)
					{
						try (Cursor c = resolver.query(
								MatDbProvider.workoutHeaderUri, null, "_id=?",
								new String[]
								{ Long.toString(workout.rowId) }, "_id"))
						{
							if (c != null)
							{
								if (c.moveToNext())
								{
									// readWorkout receives the caller's own Workout object with
									// the cursor on its row. The method returns that same element
									// of args, not a copy.
									MatDbProviderUtils.readWorkout(workout, c);
								}
							}
						}
					}
				}
			}
		}
		return ((Workout[]) args)[0];
	}
	/**
	 * Runs on the main thread after each reportProgress call. Types 1 and 10 forward progress[0]
	 * to their owner's listener, and all other types only call the base class.
	 */
	@Override
	public void onProgressUpdate(Object[] obj)
	{
		switch (taskType)
		{
		// export progress
		case 1:
		{
			Integer[] progress = (Integer[]) obj;
			super.onProgressUpdate(progress);
			// A collected exporter means there is no listener to notify.
			GpxExporter exporter = (GpxExporter) ref.get();
			SportListener listener = exporter != null ? exporter.listener : null;
			if (listener != null)
			{
				listener.onSportChanged(progress[0]);
			}
			break;
		}
		case 10:
		{
			Integer[] progress = (Integer[]) obj;
			super.onProgressUpdate(progress);
			ActivityLoader loader = (ActivityLoader) ref.get();
			if (loader != null)
			{
				DataListener owner = loader.listener;
				if (owner != null)
				{
					owner.onProgress(progress[0]);
				}
			}
			break;
		}
		default:
		{
			super.onProgressUpdate(obj);
		}
		}
	}
	/**
	 * Runs on the main thread with the doInBackground result. Each branch casts the result to the
	 * type its background branch returns and hands it to the owner found through ref, if the owner
	 * is still alive.
	 */
	@Override
	public void onPostExecute(Object result)
	{
		switch (taskType)
		{
		//Export done
		case 1:
		{
			Boolean res = (Boolean) result;
			super.onPostExecute(res);
			GpxExporter exporter = (GpxExporter) ref.get();
			SportListener listener = exporter != null ? exporter.listener : null;
			if (listener != null)
			{
				listener.onFlagChanged(res);
			}
			break;
		}
		case 7:
		{
			Lap[] series = (Lap[]) result;
			super.onPostExecute(series);
			DataLoader loader = (DataLoader) ref.get();
			if (loader != null)
			{
				SeriesListener listener = loader.listener;
				if (listener != null)
				{
					listener.onSeriesLoaded(series);
				}
			}
			break;
		}
		case 8:
		{
			Chip[] gameChips = (Chip[]) result;
			super.onPostExecute(gameChips);
			ChipLoader loader = (ChipLoader) ref.get();
			if (loader != null)
			{
				WorkoutEditortFragmentV7 workoutEditor = loader.fragment;
				if (workoutEditor != null)
				{
					// Existing chips are cleared before the new ones are added, so running the
					// task again replaces the tags instead of adding duplicates.
					workoutEditor.tagGroup.removeAllViews();
					if (gameChips != null)
					{
						for (Chip chip : gameChips)
						{
							//add it to the field
							workoutEditor.tagGroup.addView(chip);
						}
					}
				}
			}
			break;
		}
		case 3:
		{
			String[] res3 = (String[]) result;
			super.onPostExecute(res3);
			//add the default equipments of this sport
			MapUtils mapUtils = (MapUtils) ref.get();
			if (mapUtils != null)
			{
				WorkoutEditortFragmentV7 editorFragment = mapUtils.editorFragment;
				if (editorFragment != null)
				{
					//init or use the current equipments map
					HashMap<String, Boolean> map = editorFragment.equipmentMap;
					// Default equipment is added as TRUE only for names not already in the map. An
					// entry the user set to FALSE stays FALSE.
					if (res3 != null && res3.length > 0)
					{
						if (map == null)
						{
							map = new HashMap<String, Boolean>();
						}
						for (String item : res3)
						{
							if (!map.containsKey(item))
							{
								map.put(item, Boolean.TRUE);
							}
						}
					}
					// loadEquipment runs even when no defaults were found, and then the map may
					// still be null.
					editorFragment.equipmentMap = map;
					//update
					editorFragment.loadEquipment();
				}
			}
			break;
		}
		case 10:
		{
			Workout workout = (Workout) result;
			super.onPostExecute(workout);
			ActivityLoader loader = (ActivityLoader) ref.get();
			if (loader != null)
			{
				DataListener owner = loader.listener;
				if (owner != null)
				{
					owner.onWorkoutLoaded(workout);
				}
			}
			break;
		}
		case 9:
		{
			HashMap<String, Boolean> equipments = (HashMap<String, Boolean>) result;
			super.onPostExecute(equipments);
			WorkoutEquipmentOwner holder = (WorkoutEquipmentOwner) ref.get();
			if (holder != null)
			{
				WorkoutEditortFragmentV7 editorFragment = holder.fragment;
				if (editorFragment != null)
				{
					// The map loaded from the database and the editor's current map are combined
					// by MapUtils.mergeMissingEntries before the equipment view reloads.
					editorFragment.equipmentMap = MapUtils.mergeMissingEntries(
							editorFragment.equipmentMap, equipments);
					editorFragment.loadEquipment();
				}
			}
			break;
		}
		case 5:
		{
			Integer[] sportsIds = (Integer[]) result;
			super.onPostExecute(sportsIds);
			MonthOwner holder = (MonthOwner) ref.get();
			if (holder != null)
			{
				ReportsFragment dataSource = holder.dataSource;
				if (dataSource != null)
				{
					// Sports and segments are reloaded only while the reports fragment is resumed,
					// and otherwise the result is dropped.
					if (dataSource.isResumed())
					{
						dataSource.sportFilter.loadSports(sportsIds);
						dataSource.loadSegments(dataSource.periodState.timestamps,
								dataSource.fieldState.getPartSize(), dataSource.sportFilter.getSelectedSportIds(),
								dataSource.periodState.period);
					}
				}
			}
			break;
		}
		case 4:
		{
			EquipmentItem[] items = (EquipmentItem[]) result;
			super.onPostExecute(items);
			SettingsHolder holder = (SettingsHolder) ref.get();
			if (holder != null)
			{
				Context context = holder.context;
				if (context != null)
				{
					// Posts one notification for each equipment item. The holder block below still
					// runs when the list is empty, so app start-up continues either way.
					if (items != null && items.length > 0)
					{
						final UnitFormatter formatter = new UnitFormatter(context);
						NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
						// On Android 8 and newer the equipment channel must exist before
						// notifying. Creating a channel that already exists is harmless.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						{
							CharSequence channelName = context.getString(2131951812);
							String description = context.getString(2131951813);
							NotificationChannel channel = NotificationChannelHelper.createEquipmentChannel(
									channelName.toString());
							channel.setDescription(description);
							NotificationManager notificationManagerOreo = context.getSystemService(
									NotificationManager.class);
							if (notificationManagerOreo != null)
							{
								notificationManagerOreo.createNotificationChannel(channel);
							}
						}
						int i = 0;
						for (EquipmentItem item : items)
						{
							Intent resultIntent = new Intent(context,
									EquipmentEditorActivity.class);
							resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							resultIntent.putExtra("id", item.id);
							Intent launchIntent = new Intent(context, MainActivity.class);
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The request code i makes each item's PendingIntent distinct, since
							// intents differing only in extras would otherwise share one. The
							// array builds a back stack with MainActivity below the equipment
							// editor.
							PendingIntent resultPendingIntent = PendingIntent.getActivities(context,
									i,
									new Intent[]
									{ launchIntent, resultIntent },
									PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
							// The notification text is the name in bold, a line break, then the
							// formatted distance used and the notification distance, rendered as
							// HTML.
							Spanned formattedText = Html.fromHtml(ActionType.toBuilder(StringUtils2.concat(
									ActionType.toBuilder("<b>" + item.name + "</b><br>")
											.append(context.getString(2131952137)).append(" ")
											.append(formatter.formatDistancePrecise(item.distance, true))
											.toString(), "/"))
									.append(formatter.formatDistancePrecise(item.notify, true))
									.toString());
							NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context,
									"equipment_notification_channel_id");
							mNotifyBuilder.setSmallIcon(2131231062);
							mNotifyBuilder.setContentTitle(context.getString(2131951802));
							mNotifyBuilder.setContentText(item.name);
							NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
							bts.bigText(formattedText);
							mNotifyBuilder.setStyle(bts);
							mNotifyBuilder.setPriority(0);
							mNotifyBuilder.setContentIntent(resultPendingIntent);
							mNotifyBuilder.setAutoCancel(true);
							Bitmap equipmentImage = item.image;
							if (equipmentImage != null)
							{
								mNotifyBuilder.setLargeIcon(equipmentImage);
							}
							else
							{
								mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
										2131230974));
							}
							Notification notification = mNotifyBuilder.build();
							// IDs count up from 124411, one per item in this batch, so the items'
							// notifications do not replace each other.
							notificationManager.notify(124411 + i,
									notification);
							i++;
						}
					}
				}
			}
			if (holder != null)
			{
				AppCore dataStore = holder.settings;
				// finish the app start
				if (dataStore != null)
				{
					// State 3 with updateSplashText advances the splash. Then the chart loader,
					// the messaging token fetch and periodic sync start, using the application
					// context held by AppCore.
					dataStore.state = 3;
					dataStore.updateSplashText();
					final ChartLoader loader = new ChartLoader();
					Context context = dataStore.appContext;
					loader.loadChart(context);
					MivatecMessagingService.fetchToken(context);
					PeriodicSyncWorker.schedulePeriodicSync(context);
					//release references now
					dataStore.receiver.dataStore = null;
					dataStore.settingsHolder.settings = null;
					dataStore.storage.cache.remove("f");
					dataStore.receiver.dataStore = null;
					dataStore.settingsHolder.settings = null;
					dataStore.initialized = true;
					// Tells the activity of each registered splash listener that init has
					// finished. Null keys are skipped, and started is cleared afterwards.
					for (SplashConnectionListener key : (Set<SplashConnectionListener>) dataStore.viewRefs.keySet())
					{
						if (key != null)
						{
							key.activity.onInitFinished();
						}
					}
					dataStore.started = false;
				}
			}
			break;
		}
		case 2:
		{
			String instId = (String) result;
			InstallIdProvider idProvider = (InstallIdProvider) ref.get();
			if (idProvider != null)
			{
				// The provider's state is updated only when its prefs and appContext exist. In
				// that case lastFetchTime and the in-progress flag are updated even when no id
				// came back.
				SharedPreferences prefs = idProvider.prefs;
				if (prefs != null)
				{
					Context context = idProvider.appContext;
					if (context != null)
					{
						if (instId != null)
						{
							SharedPreferences.Editor editor = prefs.edit();
							// commit writes synchronously on the main thread. The same resource
							// key is then written to idStore, whose editor must be a
							// ProviderEditor, because it is cast without a check.
							editor.putString(idProvider.appContext.getResources().getString(2131952684), instId);
							editor.commit();
							SharedPreferences.Editor editorPrefs = idProvider.idStore.edit();
							String key = idProvider.appContext.getResources().getString(2131952684);
							((ProviderEditor) editorPrefs).putString(key, instId);
							((ProviderEditor) editorPrefs).commitToProvider();
							Analytics.Companion.setProperty("INSTID", instId);
							try
							{
								Context applicationContext = idProvider.appContext.getApplicationContext();
								if (applicationContext != null)
								{
									// A failure here is reported without undoing the preference
									// writes above.
									DataWorker.enqueueDataWork(applicationContext, new String[]
									{ "instid" }, instId);
								}
							}
							catch (Exception ex)
							{
								CrashReporter.report(ex);
							}
						}
						// Recorded for successful and failed fetches alike.
						idProvider.lastFetchTime = LocalDataStore.getInstance2().now();
						//clean flag after save
						synchronized (idProvider.lock)
						{
							// Cleared under the provider's lock, so other code that checks
							// fetchInProgress under the same lock sees the fetch as finished.
							idProvider.fetchInProgress = false;
						}
					}
				}
			}
			break;
		}
		//show global goals achievements
		case 0:
		{
			BadgeItem[] a_items = (BadgeItem[]) result;
			super.onPostExecute(a_items);
			BadgeOwner utils = (BadgeOwner) ref.get();
			if (utils != null)
			{
				Context context = utils.context;
				// notify the reached badges
				if (a_items != null && a_items.length > 0)
				{
					UnitFormatter formatter = new UnitFormatter(context);
					NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						CharSequence channelName = context.getString(2131951886);
						String description = context.getString(2131951887);
						NotificationChannel channel = NotificationChannelHelper.createGoalReachedChannel(
								channelName.toString());
						channel.setDescription(description);
						NotificationManager notificationManagerOreo = context.getSystemService(
								android.app.NotificationManager.class);
						notificationManagerOreo.createNotificationChannel(channel);
					}
					// id counts up per badge and serves as both the PendingIntent request code and
					// the offset from notification id 124453, so the badges in one batch get
					// separate notifications.
					int id = 0;
					for (BadgeItem monitor : a_items)
					{
						context.getPackageName();
						Intent intent = new Intent(context, BadgeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("GlobalGoalJson", monitor.toJson().toString());
						Intent intentList = new Intent(context, BadgesListActivity.class);
						intentList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Intent intentHome = new Intent(context, MainActivity.class);
						intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Builds a back stack of main screen, badge list and badge detail, so Back
						// from the detail goes to the list and then to the main screen.
						PendingIntent resultPendingIntent = PendingIntent.getActivities(context, id,
								new Intent[]
								{ intentHome, intentList, intent },
								PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
						String text = "<b>" + monitor.name + "</b><br>";
						Bitmap ic;
						// Periods 0, 1 and 2 each add their own label text and choose their own
						// icon. Any other period keeps the text as is and uses the period-0 icon.
						switch (monitor.period)
						{
						case 0:
						{
							text = StringUtils2.appendString(context, 2131952363, ActionType.toBuilder(text));
							ic = BadgeOwner.getDrawableBitmap(context, 2131231351);
							break;
						}
						case 1:
						{
							text = StringUtils2.appendString(context, 2131952362, ActionType.toBuilder(text));
							ic = BadgeOwner.getDrawableBitmap(context, 2131231352);
							break;
						}
						case 2:
						{
							text = StringUtils2.appendString(context, 2131952364, ActionType.toBuilder(text));
							ic = BadgeOwner.getDrawableBitmap(context, 2131231353);
							break;
						}
						default:
						{
							ic = BadgeOwner.getDrawableBitmap(context, 2131231351);
							break;
						}
						}
						String title = StringUtils2.concat(text, ": ");
						String reached;
						String target;
						String measure;
						// Chooses the unit formatting by goal type. Types 3 and 4 both format as
						// altitude but use different measure labels. Count and unknown types cast
						// to int, so 12.9 prints as "12".
						switch (monitor.goalType)
						{
						// distance
						case 0:
						{
							reached = formatter.formatDistance(monitor.progressValue, 0, true);
							target = formatter.formatDistance(monitor.value, 0, true);
							measure = context.getString(2131951778);
							break;
						}
						// duration
						case 1:
						{
							reached = UnitFormatter.formatDuration((long) monitor.progressValue);
							target = UnitFormatter.formatDuration((long) monitor.value);
							measure = context.getString(2131951787);
							break;
						}
						// energy
						case 2:
						{
							reached = formatter.formatEnergy(monitor.progressValue, true);
							target = formatter.formatEnergy(monitor.value, true);
							measure = context.getString(2131951798);
							break;
						}
						// altitude
						case 3:
						{
							reached = formatter.formatAltitude(monitor.progressValue, true, true);
							target = formatter.formatAltitude(monitor.value, true, true);
							measure = context.getString(2131951729);
							break;
						}
						// altitude
						case 4:
						{
							reached = formatter.formatAltitude(monitor.progressValue, true, true);
							target = formatter.formatAltitude(monitor.value, true, true);
							measure = context.getString(2131951759);
							break;
						}
						// count
						case 5:
						{
							reached = "" + (int) monitor.progressValue;
							target = "" + (int) monitor.value;
							measure = context.getString(2131952077);
							break;
						}
						default:
						{
							reached = "" + (int) monitor.progressValue;
							target = "" + (int) monitor.value;
							measure = context.getString(2131952077);
							break;
						}
						}
						Spanned formattedText = Html.fromHtml(title + measure + "<br>"
								+ context.getString(2131951863) + ": " + reached + " "
								+ context.getString(2131952137) + ": " + target);
						//compose notification
						NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, "goal_reached_channel_id");
						mNotifyBuilder.setSmallIcon(2131231048);
						mNotifyBuilder.setContentTitle(context.getString(2131951736));
						mNotifyBuilder.setContentText(monitor.name);
						NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
						bts.bigText(formattedText);
						mNotifyBuilder.setStyle(bts);
						mNotifyBuilder.setPriority(0);
						mNotifyBuilder.setContentIntent(resultPendingIntent);
						mNotifyBuilder.setAutoCancel(true);
						if (ic != null)
						{
							mNotifyBuilder.setLargeIcon(ic);
						}
						Notification notification = mNotifyBuilder.build();
						notificationManager.notify(124453 + id, notification);
						id++;
					}
				}
				// After the notifications, or with none, the badge step advances start-up: state
				// 2, a splash text refresh, and an InitTask on a new plain thread, given an
				// AtomicReference token that starts empty.
				AppCore appCore = utils.dataStore;
				if (appCore != null)
				{
					appCore.state = 2;
					appCore.updateSplashText();
					AtomicReference<String> token = new AtomicReference<String>("");
					Thread initThread = new Thread(new InitTask(appCore, token, 0));
					initThread.start();
				}
			}
			break;
		}
		case 6:
		{
			// Nothing is delivered back for type 6; the alarm was already scheduled on the worker
			// thread.
			super.onPostExecute((PlotOptions) result);
			break;
		}
		case 11:
		{
			Route route = (Route) result;
			super.onPostExecute(route);
			RouteRepository store = (RouteRepository) ref.get();
			if (store != null)
			{
				// setValue must run on the main thread, which onPostExecute provides. A null route
				// from a failed load is posted too.
				store.routesLiveData.setValue(route);
			}
			break;
		}
		case 12:
		{
			Route route = (Route) result;
			super.onPostExecute(route);
			RouteRepository store = (RouteRepository) ref.get();
			if (store != null)
			{
				store.onRouteImported(route);
			}
			break;
		}
		case 14:
		{
			Workout workout = (Workout) result;
			super.onPostExecute(workout);
			CallbackHolder holder = (CallbackHolder) ref.get();
			if (holder != null)
			{
				ResultCallback listener = holder.listener;
				if (listener != null)
				{
					// The listener gets the workout whether the save succeeded or not, because the
					// result codes from the save are not passed on.
					listener.onResult(workout);
				}
			}
			break;
		}
		case 15:
		{
			Workout workout = (Workout) result;
			super.onPostExecute(workout);
			WorkoutLoader loader = (WorkoutLoader) ref.get();
			if (loader != null)
			{
				WorkoutListener listener = loader.listener;
				if (listener != null)
				{
					// Delivers the workout refreshed in place by the code after the switch in
					// doInBackground.
					listener.onWorkoutLoaded(workout);
				}
			}
			break;
		}
		default:
		{
			super.onPostExecute(result);
		}
		}
	}
}
