/*
 * Saves a configured training plan in the background: one plan row, then one item row per JSON
 * item, each with an install-scoped uuid and a date span laid out over the active weekdays.
 * doInBackground reads the context, plan, start date and day flags from fields that must be set
 * before the task runs, and writes everything through the ContentResolver. onPostExecute then
 * reloads the chart, finishes the configurator activity and hides its loading view. Context and
 * activity are held weakly, so a collected context skips the save and a collected activity skips
 * the follow-up.
 */
package app.handlers;

import app.chart.ChartLoader;
import app.chart.UnitFormatter;
import app.chart.InstallIdProvider;
import app.log.CrashReporter;
import app.log.DateUtils;
import app.log.LocalDataStore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.activity.PlanConfiguratorActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlanSaveTask extends AsyncTask {

    /**
     * Weak so the task does not keep a context alive; it is checked for null before any work.
     */
    public WeakReference contextRef;
    public WeakReference activityRef;
    public JSONObject plan;
    public long startDate;
    /**
     * Seven flags indexed 0 to 6, matching Calendar.DAY_OF_WEEK minus 1, so index 0 is Sunday.
     */
    public boolean[] activeDays;
    public String addUuid;
    /**
     * Stored as given in the plan row's bitmap column.
     */
    public byte[] bitmap;

    @Override
    public final Object doInBackground(Object[] params) {
        String message;
        // Returned on every path, so onPostExecute always receives this value.
        Integer zero = 0;
        Context context = (Context) this.contextRef.get();
        // Any missing input skips the whole save, but the task still returns zero and the post
        // step still runs.
        if (context != null && this.plan != null && this.startDate > 0) {
            boolean[] days = this.activeDays;
            if (days != null) {
                // The instance itself is not kept.
                new UnitFormatter(context);
                // Without an install id no uuid can be built, so nothing is written.
                String installId = InstallIdProvider.getInstance(context.getApplicationContext()).getInstallId();
                if (!(installId == null || installId.isEmpty())) {
                    try {
                        JSONArray items = this.plan.getJSONArray("items");
                        int length = items.length();
                        // An empty items array writes no plan row at all.
                        if (length > 0) {
                            ContentResolver contentResolver = context.getContentResolver();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("add_uuid", this.addUuid);
                            // Stored as 1 or 0; a missing premium key throws JSONException here,
                            // before any row is inserted.
                            contentValues.put("premium", Integer.valueOf(this.plan.getBoolean("premium") ? 1 : 0));
                            contentValues.put("start_date", Long.valueOf(this.startDate));
                            contentValues.put("last_change_date", Long.valueOf(LocalDataStore.getInstance().now()));
                            contentValues.put("bitmap", this.bitmap);
                            Uri planUri = MatDbProvider.plansUri;
                            // The new row id is known only after the insert, so the uuid is
                            // written by a second update. For example, install id "abc" and row 12
                            // give "abc_12". The plan becomes the current one (status 1) only with
                            // its uuid, so that the plan overview never reads a current plan without one.
                            String lastPathSegment = contentResolver.insert(planUri, contentValues).getLastPathSegment();
                            String planUuid = installId + "_" + lastPathSegment;
                            contentValues = new ContentValues();
                            contentValues.put("uuid", planUuid);
                            // The status goes into a copy, so contentValues keeps only the uuid
                            // and is reused for the item rows; each item is therefore inserted
                            // with the plan's uuid, which the update after its insert replaces
                            // with its own.
                            ContentValues current = new ContentValues(contentValues);
                            current.put("status", Integer.valueOf(1));
                            contentResolver.update(planUri, current, "_id=?", new String[]{lastPathSegment});
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(this.startDate);
                            long time = this.startDate;
                            int index = 0;
                            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the
                            // index into days.
                            int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                            while (index < length) {
                                JSONObject item = items.getJSONObject(index);
                                StringBuilder titleBuilder = new StringBuilder();
                                titleBuilder.append(context.getString(R.string.Workout));
                                titleBuilder.append(" ");
                                // Incremented before it is appended, so titles count from 1: the
                                // Workout string, a space, then 1 for the first item.
                                index++;
                                titleBuilder.append(index);
                                message = titleBuilder.toString();
                                Calendar itemCalendar = Calendar.getInstance();
                                itemCalendar.setTimeInMillis(time);
                                // Each item begins at the current cursor, and its end date becomes
                                // the next item's begin date; the start day itself need not be
                                // active.
                                String beginDate = DateUtils.formatDate(itemCalendar);
                                // Advance to the next active weekday, at most one week ahead.
                                int nextDay = dayIndex + 1;
                                int dayOffset = 1;
                                if (nextDay >= 7) {
                                    nextDay = 0;
                                }
                                // Example: from Monday (1) with Monday and Thursday active, the
                                // offset grows to 3 and lands on Thursday; from Thursday it grows
                                // to 4, wrapping past 6 to 0, and lands on Monday. With no day
                                // active the loop stops at offset 8.
                                while (!days[nextDay]) {
                                    if (dayOffset > 7) {
                                        break;
                                    }
                                    dayOffset++;
                                    nextDay++;
                                    if (nextDay >= 7) {
                                        nextDay = 0;
                                    }
                                }
                                int[] step = new int[]{dayOffset, nextDay};
                                itemCalendar.add(Calendar.DAY_OF_YEAR, step[0]);
                                time = itemCalendar.getTimeInMillis();
                                String endDate = DateUtils.formatDate(itemCalendar);
                                StringBuilder logBuilder = new StringBuilder("Starttime=");
                                logBuilder.append(beginDate);
                                logBuilder.append(" Endtime=");
                                logBuilder.append(endDate);
                                Log.v("PlanConfiguratorActivity", logBuilder.toString());
                                dayIndex = step[1];
                                // A failure on one item is reported and skipped; later items are
                                // still written and keep their numbering.
                                try {
                                    contentValues.put("xml", item.toString());
                                    contentValues.put("title", message);
                                    contentValues.put("type", Integer.valueOf(item.getInt("type")));
                                    contentValues.put("deleted", zero);
                                    // The version is stored as text.
                                    contentValues.put("version", Long.toString(LocalDataStore.getInstance().now()));
                                    contentValues.put("plan_uuid", planUuid);
                                    contentValues.put("exebegindatestring", beginDate);
                                    contentValues.put("exeenddatestring", endDate);
                                    Uri itemUri = MatDbProvider.goalInstalledItemUri;
                                    lastPathSegment = contentResolver.insert(itemUri, contentValues).getLastPathSegment();
                                    // Same install-id, underscore, row-id pattern as the plan
                                    // uuid.
                                    message = installId + "_" + lastPathSegment;
                                    ContentValues uuidValues = new ContentValues();
                                    uuidValues.put("uuid", message);
                                    contentResolver.update(itemUri, uuidValues, "_id=?", new String[]{lastPathSegment});
                                } catch (Exception e) {
                                    CrashReporter.report(e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return zero;
    }

    @Override
    public final void onPostExecute(Object result) {
        Integer num = (Integer) result;
        // The activity may have been collected while the task ran, in which case nothing follows.
        PlanConfiguratorActivity planConfiguratorActivity = (PlanConfiguratorActivity) this.activityRef.get();
        if (planConfiguratorActivity != null) {
            num.intValue();
            new ChartLoader().loadChart(planConfiguratorActivity.getApplicationContext());
            planConfiguratorActivity.finish();
            planConfiguratorActivity.loadingView.setVisibility(View.INVISIBLE);
        }
    }
}
