/*
 * Runs one of eight background jobs on an AsyncTask, chosen by the constructor through taskType: a
 * stats total, loading or saving an equipment item with its sports, building workout charts,
 * syncing stored purchases with a server, two backup-provider token steps, and text-to-speech
 * setup. Each constructor stores up to two objects in the weak references contextRef and ownerRef,
 * and their meaning differs per task. doInBackground and onPostExecute both switch on taskType and
 * read the references back with casts that match. doInBackground does the database, network or
 * engine work off the main thread and returns a result for that task. onPostExecute casts the
 * result back and hands it to a listener or state object reached through the references, skipping
 * the call when that listener is null. The purchase sync keeps a local purchases table in step
 * with the reported purchases and the server, and uses update_time against sync_time to pick which
 * rows to send.
 */
package app.billing2;

import app.chart.AsyncLoader;
import app.chart.ItemsListener;
import app.chart.series.ChartSeries;
import app.elevation.ElevationChart;
import app.elevation.RouteSampler;

import app.auth.OAuthState;
import app.diagnostics.Diagnostics;
import app.display.FeedbackAnnouncer;
import equipment.EquipmentItem;
import app.equipment.EquipmentLoadCallback;
import app.log.AppUtils;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.oauth.AuthCallback;
import app.oauth.BackupProvider;
import app.oauth.ServiceSelector;
import app.speech.SpeechListener;
import app.speech.SpeechManager;
import app.speech.SpeechServiceCallbacks;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.widget.Toast;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.services.DataCollectorService;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import equipment.EquipmentEditor;
import equipment.EquipmentSaveListener;
import logging.AppLog;
import stats.StatsDatabase;

/**
 * Raw AsyncTask, so parameters and results are all Object. Each case casts varArgs and the result
 * to the types its own constructor and caller agree on, and a mismatch fails at runtime with a
 * ClassCastException.
 */
public final class PurchaseSyncTask extends AsyncTask
{
    // Selects which job doInBackground and onPostExecute run
    public final int taskType;
    /**
     * Weak, so the task never keeps its Context, listener or engine alive. It holds the Context
     * for types 0, 1, 4 and 6, the AsyncLoader for 3, the BackupProvider for 5, the TextToSpeech
     * for 7, and for type 2 an EquipmentEditor that the caller assigns.
     */
    public WeakReference contextRef;
    /**
     * Holds the TotalListener for type 0, the EquipmentLoadCallback for 1, the Context for 3, the
     * installation id String for 2 and 4, the ServiceSelector for 5, the BackupProvider for 6 and
     * the SpeechListener for 7.
     */
    public WeakReference ownerRef;

    /**
     * Save task (type 2). It sets neither reference, so before execute the caller must assign
     * contextRef an EquipmentEditor and ownerRef the installation id. doInBackground and
     * onPostExecute both read them.
     */
    public PurchaseSyncTask(){
        super();
        this.taskType = 2;
    }

    /**
     * Speech setup (type 7). onPostExecute later casts initListener to SpeechManager, so only a
     * SpeechManager may be passed here.
     */
    public PurchaseSyncTask(TextToSpeech speech, SpeechListener initListener) {
        super();
        this.taskType = 7;
        this.contextRef = new WeakReference<>(speech);
        this.ownerRef = new WeakReference<>(initListener);
    }

    /**
     * Backup preparation (type 6). doInBackground works on the provider passed to execute, and
     * onPostExecute applies the result to the provider kept in ownerRef.
     */
    public PurchaseSyncTask(Context context, BackupProvider manager) {
        super();
        this.taskType = 6;
        this.contextRef = new WeakReference<>(context);
        this.ownerRef = new WeakReference<>(manager);
    }

    /**
     * Equipment load (type 1). execute must be given a Long whose value is the item id, and the
     * listener receives the loaded item or null.
     */
    public PurchaseSyncTask(Context context, EquipmentLoadCallback listener) {
        super();
        this.taskType = 1;
        this.contextRef = new WeakReference<>(context);
        this.ownerRef = new WeakReference<>(listener);
    }

    /**
     * Purchase sync (type 4). execute takes the reported purchases as JSONObjects. A null or empty
     * installation id still updates the local table but sends nothing.
     */
    public PurchaseSyncTask(Context context, String installationId) {
        super();
        this.taskType = 4;
        this.contextRef = new WeakReference<>(context);
        this.ownerRef = new WeakReference<>(installationId);
    }

    /**
     * Chart load (type 3). execute takes the workout id as a Long, and the loader's count decides
     * which charts are built.
     */
    public PurchaseSyncTask(AsyncLoader graphLoader, Context context) {
        super();
        this.taskType = 3;
        // For this task the references are swapped: contextRef holds the AsyncLoader and ownerRef
        // the Context.
        this.contextRef = new WeakReference<>(graphLoader);
        this.ownerRef = new WeakReference<>(context);
    }

    /**
     * Token step (type 5). doInBackground asks the provider for its result, and onPostExecute
     * applies that result through the ServiceSelector's own provider and callback.
     */
    public PurchaseSyncTask(Context context, BackupProvider manager, ServiceSelector session) {
        super();
        this.taskType = 5;
        new WeakReference<>(context);
        // For this task contextRef holds the BackupProvider and ownerRef the ServiceSelector. The
        // Context is not kept.
        this.contextRef = new WeakReference<>(manager);
        this.ownerRef = new WeakReference<>(session);
    }

    /**
     * Stats total (type 0). The listener receives the total as a Float.
     */
    public PurchaseSyncTask(Context context, TotalListener listener) {
        super();
        this.taskType = 0;
        this.contextRef = new WeakReference<>(context);
        this.ownerRef = new WeakReference<>(listener);
    }

    /**
     * Runs on a worker thread. It returns a Float for type 0, an EquipmentItem or null for 1, an
     * Integer status for 2, ChartSeries[] or null for 3, the Integer HTTP code for 4, the
     * provider's result for 5 and 6 (read back as OAuthState), and the Integer language result for
     * 7. Any taskType above 6 takes the speech branch.
     */
    @Override
    public final Object doInBackground(Object[] varArgs) {
        // Status code for case 2. Every branch assigns it before it is boxed and returned at the
        // end.
        int viewId;

        switch (this.taskType){
            case 0:
            {
                Context context = (Context) this.contextRef.get();
                // Stays 0 when the Context has been collected, so the listener still receives a
                // number rather than null.
                float total = 0.0F;
                if (context != null) {
                    StatsDatabase db = new StatsDatabase(context);
                    // The database total is narrowed to float and boxed to Float on return, which
                    // is the type onPostExecute casts it back to.
                    total = (float) db.getTotal();
                }

                return total;
            }
            case 1:
            {
                // A negative id skips both queries and yields null. A varArgs that is not a Long[]
                // throws here.
                long itemId = ((Long[])varArgs)[0];
                Context context = (Context) this.contextRef.get();

                EquipmentItem entry = null;
                ContentResolver resolver;
                if (itemId >= 0L && context != null)
                {
                    String[] swhere = new String[]{String.valueOf(itemId)};
                    resolver = context.getContentResolver();

                    // The id is passed only as a selection argument with a null selection: the
                    // provider's item statistics query matches on it (the list's EQUIPMENT_URI ignores it).
                    Cursor sportcursor = resolver.query(MatDbProvider.equipmentStatisticsUri, null, null, swhere, null);

                    // With no matching row the cursor is still closed and entry stays null. That
                    // null is returned and passed on to the listener.
                    if (sportcursor != null) {
                        if (sportcursor.getCount() != 0) {

                            // Only the first row is read. Columns are taken by position 0 to 17
                            // with a null projection, so the provider's column order for this Uri
                            // must match these assignments one for one.
                            sportcursor.moveToFirst();

                            entry = new EquipmentItem();
                            entry.id = sportcursor.getLong(0);
                            entry.name = sportcursor.getString(1);
                            entry.setImage(sportcursor.getBlob(2));
                            entry.type = sportcursor.getString(3);
                            entry.brand = sportcursor.getString(4);
                            entry.model = sportcursor.getString(5);
                            entry.inUse = sportcursor.getLong(6);
                            entry.additional = sportcursor.getDouble(7);
                            entry.notify = sportcursor.getDouble(8);
                            entry.status = sportcursor.getInt(9);
                            entry.version = sportcursor.getLong(10);
                            entry.uuid = sportcursor.getString(11);
                            entry.retiredDate = sportcursor.getLong(12);
                            entry.notificationDate = sportcursor.getLong(13);
                            entry.usageTime = sportcursor.getLong(14);
                            entry.usageDistance = sportcursor.getDouble(15);
                            entry.usageAscent = sportcursor.getDouble(16);
                            entry.usageDescent = sportcursor.getDouble(17);
                        }

                        sportcursor.close();
                    }

                    // The sports lookup needs a non-empty uuid. Without one, the item is returned
                    // with no sport ids added.
                    if (entry != null) {
                        String equipmentId = entry.uuid;
                        if (equipmentId != null) {
                            if (!equipmentId.isEmpty()) {
                                String[] ewhere = new String[]{entry.uuid};
                                Cursor equipmentcursor = resolver.query(MatDbProvider.equipmentSportUri, null, "uuid_equipment=?", ewhere, null);
                                if (equipmentcursor != null) {
                                    // Works like try-with-resources: the cursor is always closed,
                                    // and if reading threw, a failure from close is attached to
                                    // that error as suppressed instead of replacing it.
                                    Throwable t = null;

                                    try {
                                        while (true) {
                                            if (!equipmentcursor.moveToNext()) {
                                                break;
                                            }

                                            // Column 2 of each link row is taken as a sport id,
                                            // and every row adds one entry in cursor order.
                                            entry.sportIds.add(equipmentcursor.getInt(2));
                                        }
                                    } catch (Throwable error) {
                                        t = error;
                                        throw error;
                                    } finally {
                                        if (t == null) {
                                            equipmentcursor.close();
                                        }
                                        else {
                                            try {
                                                equipmentcursor.close();
                                            } catch (Throwable closeError) {
                                                t.addSuppressed(closeError);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // null when the Context is gone, the id is negative or no row matched; otherwise
                // the item with its linked sports.
                return entry;
            }
            case 2:
            {
                // varArgs must be an EquipmentItem[]. The result is a status code handed to
                // EquipmentSaveListener: 0 saved, 1 query or id failure, 2 negative new id, 3
                // insert failed, 4 name taken, 5 empty name, 6 missing installation id.
                EquipmentItem equipment = ((EquipmentItem[])varArgs)[0];
                // contextRef must hold a live EquipmentEditor at this point, because its value is
                // dereferenced before any null check.
                Context uiContext = ((EquipmentEditor)this.contextRef.get()).context;
                String installationId = (String)this.ownerRef.get();
                // A null item or a null editor Context gives status 1. A missing or empty
                // installation id gives status 6, and nothing is written in either case.
                if (equipment != null && uiContext != null) {
                    String[] where;
                    if (installationId != null) {
                        if (!installationId.isEmpty()) {
                            // The version only moves forward: it becomes now if now is later, else
                            // the stored value plus one. For example, version 5000 with now 4000
                            // becomes 5001, and with now 6000 it becomes 6000.
                            long timestamp = LocalDataStore.getInstance().now();
                            if (timestamp > equipment.version) {
                                equipment.version = timestamp;
                            } else {
                                ++equipment.version;
                            }

                            // An id above -1 marks an existing row to update. Any id of -1 or
                            // lower marks a new item to insert.
                            if (equipment.id > -1L) {
                                String equipmentName = equipment.name;
                                if (equipmentName != null) {
                                    if (!equipmentName.isEmpty()) {
                                        where = new String[]{equipment.name, String.valueOf(equipment.id), "2"};
                                        Cursor Cursore = uiContext.getContentResolver().query(MatDbProvider.equipmentItemUri, null, "name=? AND _id <> ? AND status<>?", where, null);
                                        if (Cursore != null) {
                                            // Another counted row with the name gives status 4,
                                            // and the item row is not written.
                                            if (Cursore.getCount() > 0) {
                                                viewId = 4;
                                            } else {
                                                ContentValues cv = new ContentValues();
                                                cv.put("name", equipment.name);
                                                if (equipment.image != null) {
                                                    cv.put("image", equipment.getImageBytes());
                                                }

                                                cv.put("type", equipment.type);
                                                cv.put("brand", equipment.brand);
                                                cv.put("model", equipment.model);
                                                cv.put("inuse", equipment.inUse);
                                                cv.put("additional", equipment.additional);
                                                cv.put("notify", equipment.notify);
                                                cv.put("status", equipment.status);
                                                cv.put("version", equipment.version);
                                                // Only the editable fields, version and uuid are
                                                // sent. The usage totals read in case 1 are not part
                                                // of the values.
                                                cv.put("uuid", equipment.uuid);
                                                cv.put("retireddate", equipment.retiredDate);
                                                cv.put("notificationdate", equipment.notificationDate);
                                                where = new String[]{Long.toString(equipment.id)};
                                                // The row is chosen by _id on the same statistics
                                                // Uri used for the insert below. Status 0 follows
                                                // without checking how many rows changed.
                                                uiContext.getContentResolver().update(MatDbProvider.equipmentStatisticsUri, cv, "_id=?", where);

                                                viewId = 0;
                                            }

                                            Cursore.close();
                                        } else {
                                            viewId = 1;
                                        }
                                    } else {
                                        viewId = 5;
                                    }
                                } else {
                                    viewId = 5;
                                }
                            } else {
                                String equipmentName = equipment.name;
                                if (equipmentName != null) {
                                    if (!equipmentName.isEmpty()) {
                                        where = new String[]{equipment.name, "2"};
                                        Cursor nameCursor = uiContext.getContentResolver().query(MatDbProvider.equipmentItemUri, null, "name=? AND status<>?", where, null);
                                        if (nameCursor != null) {
                                            if (nameCursor.getCount() > 0) {
                                                viewId = 4;
                                            } else {
                                                ContentValues cv = new ContentValues();
                                                cv.put("name", equipment.name);
                                                if (equipment.image != null) {
                                                    cv.put("image", equipment.getImageBytes());
                                                }

                                                cv.put("type", equipment.type);
                                                cv.put("brand", equipment.brand);
                                                cv.put("model", equipment.model);
                                                cv.put("inuse", equipment.inUse);
                                                cv.put("additional", equipment.additional);
                                                cv.put("notify", equipment.notify);
                                                cv.put("status", equipment.status);
                                                cv.put("version", equipment.version);
                                                // No uuid is sent here, because it is built from the
                                                // new row id once the insert returns it.
                                                cv.put("retireddate", equipment.retiredDate);
                                                ContentResolver resolver = uiContext.getContentResolver();
                                                Uri uri = MatDbProvider.equipmentStatisticsUri;
                                                // A null Uri back from the insert gives status 3.
                                                Uri result = resolver.insert(uri, cv);
                                                if (result != null) {

                                                    // The new id is the Uri's last path segment. A
                                                    // segment that is not a number makes parseLong throw
                                                    // out of doInBackground.
                                                    String idString = result.getLastPathSegment();
                                                    if (idString != null) {
                                                        equipment.id = Long.parseLong(idString);
                                                        if (equipment.id >= 0L) {
                                                            // For example, installation id "abc" and new id 7
                                                            // give uuid "abc_7". Items with the same row id on
                                                            // installations with different ids thus get
                                                            // different uuids.
                                                            equipment.uuid = installationId + "_" + equipment.id;
                                                            cv = new ContentValues();
                                                            cv.put("uuid", equipment.uuid);
                                                            where = new String[]{Long.toString(equipment.id)};
                                                            // A second write is needed because the id, and so
                                                            // the uuid, is known only after the insert. Status 0
                                                            // follows.
                                                            uiContext.getContentResolver().update(uri, cv, "_id=?", where);
                                                            viewId = 0;
                                                        } else {
                                                            viewId = 2;
                                                        }
                                                    } else {
                                                        viewId = 1;
                                                    }
                                                } else {
                                                    viewId = 3;
                                                }
                                            }

                                            // Closed on both the name-taken path and the write
                                            // path.
                                            nameCursor.close();
                                        } else {
                                            viewId = 1;
                                        }
                                    } else {
                                        viewId = 5;
                                    }
                                } else {
                                    viewId = 5;
                                }
                            }

                            // Bring the stored sports of this equipment in line with the edited list
                            String equipmentId = equipment.uuid;
                            // Skipped when the uuid is null or empty. Otherwise the stored links
                            // are compared with equipment.sportIds.
                            if (equipmentId != null && !equipmentId.isEmpty()) {
                                String[] sSelectionArgs = new String[]{equipment.uuid};
                                ContentResolver contentResolver = uiContext.getContentResolver();
                                // Sport ids currently linked to this uuid in the database, read
                                // from column 2 as in case 1.
                                ArrayList<Integer> db = new ArrayList<>();
                                Cursor cursor = contentResolver.query(MatDbProvider.equipmentSportUri, null, "uuid_equipment=?", sSelectionArgs, null);

                                if (cursor != null) {
                                    // Same close-and-suppress pattern as the sports query in case
                                    // 1.
                                    Throwable t = null;

                                    try {
                                        while (true) {
                                            if (!cursor.moveToNext()) {
                                                break;
                                            }

                                            db.add(cursor.getInt(2));
                                        }
                                    } catch (Throwable error) {
                                        t = error;
                                        throw error;
                                    } finally {
                                        if (t == null) {
                                            cursor.close();
                                        }
                                        else {
                                            try {
                                                cursor.close();
                                            } catch (Throwable closeError) {
                                                t.addSuppressed(closeError);
                                            }
                                        }
                                    }
                                }

                                // Set difference in both directions: toRemove is stored minus
                                // edited, toAdd is edited minus stored. For example, stored [1, 2,
                                // 3] and edited [2, 4] give toAdd [4] and toRemove [1, 3], and
                                // sport 2 is not touched.
                                ArrayList<Integer> toRemove = new ArrayList<>(db);
                                ArrayList<Integer> sports = equipment.sportIds;
                                toRemove.removeAll(sports);
                                ArrayList<Integer> toAdd = new ArrayList<>(sports);
                                toAdd.removeAll(db);
                                Iterator<Integer> iterator = toAdd.iterator();

                                // Each sport in toAdd becomes one new link row holding the uuid
                                // and the sport id.
                                while (iterator.hasNext()) {
                                    Integer sport = iterator.next().intValue();
                                    ContentValues cv = new ContentValues();
                                    cv.put("uuid_equipment", equipment.uuid);
                                    cv.put("sport", sport);
                                    uiContext.getContentResolver().insert(MatDbProvider.equipmentSportUri, cv);
                                }

                                // The delete sits in the loop's update clause and the body is
                                // empty. After each successful hasNext() it calls next() and
                                // deletes the link row for that uuid and sport.
                                for (iterator = toRemove.iterator(); iterator.hasNext(); uiContext.getContentResolver().delete(MatDbProvider.equipmentSportUri, "uuid_equipment=? AND sport=?", new String[]{equipment.uuid, String.valueOf(iterator.next().intValue())})) {
                                    ;
                                }
                            }
                        } else {
                            viewId = 6;
                        }
                    } else {
                        viewId = 6;
                    }
                } else {
                    viewId = 1;
                }

                Integer value = viewId;
                return  value;
            }
            case 3:
            {
                // varArgs holds the workout id. graphLoader.count selects the
                // charts: 0 gives speed and altitude, 1 gives heart rate only, 2 gives all three,
                // and any other value returns null.
                long id = (Long) varArgs[0];

                Context context = (Context) this.ownerRef.get();
                AsyncLoader graphLoader = (AsyncLoader)this.contextRef.get();

                // A collected Context or loader, or a negative id, returns null. onPostExecute
                // still forwards that null with the loader's count.
                if (context != null) {
                    if (graphLoader != null) {
                        if (id >= 0L) {
                            ContentResolver resolver = context.getContentResolver();
                            String[] swhere = new String[]{Long.toString(id)};
                            // count decides both which tables are queried and how many entries the
                            // returned array holds.
                            int count = graphLoader.count;

                            if (count != 0) {
                                if (count != 1) {
                                    if (count == 2) {
                                        // The three samplers share the loader's distance, elapsed
                                        // time and start time and differ only in the extra
                                        // argument (none, 1, 2). Below, the first gets speed, the
                                        // second altitude and the third heart rate.
                                        RouteSampler sampler_concrete = new RouteSampler(graphLoader.distance, graphLoader.elapsedTime, graphLoader.startTime);
                                        RouteSampler sampler_rel = new RouteSampler(graphLoader.distance, graphLoader.elapsedTime, graphLoader.startTime, 1);
                                        RouteSampler sampler_hrz = new RouteSampler(graphLoader.distance, graphLoader.elapsedTime, graphLoader.startTime, 2);
                                        String sortOrder = "_id ASC";
                                        String[] tracksProjection = new String[]{"duration", "distance", "segment", "speed", "altitude"};
                                        String[] heartrateProjection = new String[]{"duration", "distance", "segment", "heartrate"};
                                        String selection = "workoutid =? ";
                                        Cursor cursor = null;
                                        Cursor hrCursor = null;

                                        try {
                                            // Waypoints supply speed and altitude, and datapoints
                                            // supply heart rate. Both queries are filtered by
                                            // workoutid and sorted by ascending _id.
                                            cursor = resolver.query(MatDbProvider.waypointsUri, tracksProjection, selection, swhere, sortOrder);
                                            hrCursor = resolver.query(MatDbProvider.datapointsUri, heartrateProjection, selection, swhere, sortOrder);
                                            if (cursor != null && cursor.getCount() > 0) {
                                                // moveToPosition(-1) puts the cursor before the
                                                // first row, so the while loop reads every row, the
                                                // first one included.
                                                cursor.moveToPosition(-1);

                                                long time;
                                                double distance;
                                                int segment;
                                                double altitudem;
                                                double speedkmh;
                                                while (cursor.moveToNext()) {
                                                    time = cursor.getLong(0);
                                                    distance = cursor.getDouble(1);
                                                    segment = cursor.getInt(2);
                                                    speedkmh = cursor.getDouble(3);
                                                    altitudem = cursor.getDouble(4);
                                                    // Each waypoint row feeds both samplers with the
                                                    // same time, distance and segment; only the sampled
                                                    // value differs.
                                                    sampler_concrete.processSample(time, distance, segment, speedkmh);
                                                    sampler_rel.processSample(time, distance, segment, altitudem);
                                                }
                                            }

                                            if (hrCursor != null && hrCursor.getCount() > 0) {
                                                hrCursor.moveToPosition(-1);

                                                while (hrCursor.moveToNext()) {
                                                    // Heart rate is read as an int and passed through
                                                    // recordSample, not processSample as the waypoint
                                                    // values are.
                                                    sampler_hrz.recordSample(hrCursor.getLong(0), hrCursor.getDouble(1), hrCursor.getInt(2), hrCursor.getInt(3));
                                                }
                                            }
                                        } finally {
                                            // Runs even if the second query or a getter throws, so
                                            // neither cursor is left open.
                                            if (cursor != null) {
                                                cursor.close();
                                            }

                                            if (hrCursor != null) {
                                                hrCursor.close();
                                            }
                                        }

                                        // The order is fixed for the listener: index 0 is the
                                        // chart from the altitude sampler, 1 the speed chart and 2
                                        // the heart-rate chart. Each chart is cleared before its
                                        // data is applied.
                                        ChartSeries[] charts = new ChartSeries[3];
                                        ChartSeries chart = new ElevationChart(context, 0, 2);
                                        chart.clearData();
                                        chart.applyData(sampler_concrete);
                                        ChartSeries relChart = new ElevationChart(context, 0, 1);
                                        relChart.clearData();
                                        relChart.applyData(sampler_rel);
                                        // Heart rate uses the ElevationChart class from
                                        // app.chart.workout, not the one imported from
                                        // app.elevation.
                                        ChartSeries hrzChart = new app.chart.workout.ElevationChart(context, 0);
                                        hrzChart.clearData();
                                        hrzChart.applyData(sampler_hrz);
                                        charts[0] = relChart;
                                        charts[1] = chart;
                                        charts[2] = hrzChart;

                                        return charts;

                                    } else {
                                        return null;
                                    }
                                } else {
                                    // Count 1: heart rate only, so one datapoints query fills one
                                    // chart.
                                    RouteSampler sampler_hrz = new RouteSampler(graphLoader.distance, graphLoader.elapsedTime, graphLoader.startTime, 2);
                                    String sortOrder = "_id ASC";
                                    String[] heartrateProjection = new String[]{"duration", "distance", "segment", "heartrate"};
                                    String[] selectionArgs = swhere;
                                    Cursor cursor = null;

                                    try {
                                        cursor = resolver.query(MatDbProvider.datapointsUri, heartrateProjection, "workoutid =? ", selectionArgs, sortOrder);
                                        if (cursor != null && cursor.getCount() > 0) {
                                            cursor.moveToPosition(-1);

                                            while (cursor.moveToNext()) {
                                                sampler_hrz.recordSample(cursor.getLong(0), cursor.getDouble(1), cursor.getInt(2), cursor.getInt(3));
                                            }
                                        }
                                    } finally {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }

                                    ChartSeries[] charts = new ChartSeries[1];
                                    ChartSeries hrzChart = new app.chart.workout.ElevationChart(context, 0);
                                    hrzChart.clearData();
                                    hrzChart.applyData(sampler_hrz);
                                    charts[0] = hrzChart;

                                    return charts;
                                }
                            } else {
                                // Count 0: speed and altitude only, laid out like count 2 without
                                // heart rate, so altitude is at index 0 and speed at 1.
                                RouteSampler sampler_concrete = new RouteSampler(graphLoader.distance, graphLoader.elapsedTime, graphLoader.startTime);
                                RouteSampler sampler_rel = new RouteSampler(graphLoader.distance, graphLoader.elapsedTime, graphLoader.startTime, 1);
                                String sortOrder = "_id ASC";
                                String[] tracksProjection = new String[]{"duration", "distance", "segment", "speed", "altitude"};
                                String[] selectionArgs = swhere;
                                Cursor cursor2 = null;

                                try {
                                    cursor2 = resolver.query(MatDbProvider.waypointsUri, tracksProjection, "workoutid =? ", selectionArgs, sortOrder);
                                    long time;
                                    double dist;
                                    int seg;
                                    double speed;
                                    double altitude;
                                    if (cursor2 != null && cursor2.getCount() > 0) {
                                        cursor2.moveToPosition(-1);

                                        while (cursor2.moveToNext()) {
                                            time = cursor2.getLong(0);
                                            dist = cursor2.getDouble(1);
                                            seg = cursor2.getInt(2);
                                            speed = cursor2.getDouble(3);
                                            altitude = cursor2.getDouble(4);
                                            sampler_concrete.processSample(time, dist, seg, speed);
                                            sampler_rel.processSample(time, dist, seg, altitude);
                                        }
                                    }
                                } finally {
                                    if (cursor2 != null) {
                                        cursor2.close();
                                    }
                                }

                                ChartSeries[] charts = new ChartSeries[2];
                                ChartSeries speedChart = new ElevationChart(context, 0, 2);
                                speedChart.clearData();
                                speedChart.applyData(sampler_concrete);
                                ChartSeries alti = new ElevationChart(context, 0, 1);
                                alti.clearData();
                                alti.applyData(sampler_rel);
                                charts[0] = alti;
                                charts[1] = speedChart;

                                return charts;
                            }
                        }
                    }
                }

                return null;
            }
            case 4:
            {
                // Returns the HTTP response code, or -1 when no response code was read.
                return this.upload(varArgs);
            }
            case 5:
            {
                // For this type contextRef is the BackupProvider (see the constructor). Its result
                // reaches onPostExecute, which reads it as an OAuthState.
                return ((BackupProvider) this.contextRef.get()).createResult();
            }
            case 6:
            {
                // varArgs must be a BackupProvider[]. Only its first element is queried.
                BackupProvider[] entry_2 = (BackupProvider[])varArgs;

                // The Context may be null if it was collected, and it is passed to prepareBackup
                // as it is.
                return entry_2[0].prepareBackup((Context) this.contextRef.get());
            }
            default:
            {
                // Reached for taskType 7 and for any other value not handled above.
                TextToSpeech speech = (TextToSpeech) this.contextRef.get();
                // -10 is kept when the engine is gone or applyLanguage throws. onPostExecute has
                // no case for it, so SpeechManager.available is then left unchanged.
                int languageResult = -10;

                if (speech != null) {
                    try {
                        languageResult = SpeechManager.applyLanguage(speech);
                        String packageName = "com.mivatec.ae";
                        // Each addSpeech ties a text key to a sound resource in the given package,
                        // so a later speak call with that key plays the sound instead of speaking
                        // the text.
                        speech.addSpeech("beep_sound", packageName, 2131886082);
                        speech.addSpeech("medium_beep_sound", packageName, 2131886108);
                        speech.addSpeech("medium_long_beep_sound", packageName, 2131886109);
                        speech.addSpeech("low_beep_sound", packageName, 2131886104);
                        speech.addSpeech("low_long_beep_sound", packageName, 2131886105);
                    } catch (Exception e) {
                        // A failure here is reported, not thrown. Sounds after the failing call
                        // stay unregistered, but a language result already obtained is still
                        // returned.
                        CrashReporter.report(e);
                    }
                }

                Integer value = languageResult;

                return  value;
            }
        }
    }

    /**
     * Runs on the main thread with doInBackground's result. Each case casts the result to the type
     * its own branch returned.
     */
    @Override
    public void onPostExecute(Object result0) {

        int statsNew;
        boolean ready;
        switch (this.taskType){
            case 0:
            {
                Float result1 = (Float)result0;
                TotalListener editActivity = (TotalListener)this.ownerRef.get();
                if (editActivity != null) {

                    editActivity.onTotalLoaded(result1);
                    return;
                } else {
                    return;
                }
            }
            case 1:
            {
                EquipmentItem result = (EquipmentItem)result0;
                super.onPostExecute(result);
                EquipmentLoadCallback listener = (EquipmentLoadCallback)this.ownerRef.get();
                if (listener != null) {
                    // result may be null when no item matched or the id was negative, and the
                    // listener receives that null.
                    listener.onEquipmentLoaded(result);
                    return;
                } else {
                    return;
                }
            }
            case 2:
            {
                Integer result1 = (Integer)result0;
                super.onPostExecute(result1);
                // The save listener is reached through the editor in contextRef. ownerRef holds
                // only the installation id for this type.
                EquipmentEditor editor = (EquipmentEditor)this.contextRef.get();
                EquipmentSaveListener listener = editor.listener;
                if (listener != null) {
                    // Status codes are those listed in doInBackground case 2, from 0 for saved to
                    // 6 for a missing installation id.
                    listener.onEquipmentSaved(result1);
                    return;
                } else {
                    return;
                }
            }
            case 3:
            {
                ChartSeries[] charts = (ChartSeries[])result0;
                super.onPostExecute(charts);
                // charts may be null. The listener receives the same count that chose the charts,
                // so it can tell which array layout to expect.
                AsyncLoader graphLoader = (AsyncLoader)this.contextRef.get();
                if (graphLoader != null) {
                    ItemsListener listener = graphLoader.listener;
                    if (listener != null) {
                        listener.onItemsReady(charts, graphLoader.count);
                    }
                }

                return;
            }
            case 5:
            {
                // The ordinal of result.config picks the action. Only 0, 2 and 9 act here; every
                // other ordinal returns without calling back.
                OAuthState result = (OAuthState)result0;
                ServiceSelector session = (ServiceSelector)this.ownerRef.get();
                if (session != null) {
                    // The provider used here comes from the session, not from contextRef.
                    BackupProvider service = session.service;
                    if (result != null) {
                        int ordinal = result.config.ordinal();
                        Context context = session.context;
                        switch (ordinal) {
                            case 0:
                            {
                                // Ordinal 0 restores state from the redirect Uri, saves the
                                // serialized provider under its provider name, then passes the
                                // token to the callback. The save comes after restoreState so that
                                // it stores the restored state.
                                service.restoreState(result.redirectUri);
                                Diagnostics.saveToken(context, service.serialize(), service.getProviderName());
                                AuthCallback listener = session.callback;
                                if (listener != null) {
                                    listener.onTokenReceived(service.getToken());
                                    return;
                                }

                                return;
                            }
                            case 2:
                                // Ordinal 2 only clears tokens in memory. The stored token stays,
                                // and the callback is not called.
                                service.clearTokens();
                                return;
                            case 9:
                            {
                                // Ordinal 9 clears tokens in memory and in storage, then reports
                                // null to the callback.
                                service.clearTokens();
                                Diagnostics.removeToken(context, service.getProviderName());
                                AuthCallback listener = session.callback;
                                if (listener != null) {
                                    listener.onTokenReceived(null);
                                    return;
                                }

                                return;
                            }
                            default:
                                return;
                        }
                    } else {
                        // A null result is handled like ordinal 9, except that the stored token is
                        // not removed.
                        service.clearTokens();
                        AuthCallback listener = session.callback;
                        if (listener != null) {
                            listener.onTokenReceived(null);
                            return;
                        }

                        return;
                    }
                } else {
                    return;
                }
            }
            case 6:
            {
                OAuthState result2 = (OAuthState)result0;
                BackupProvider entry = (BackupProvider)this.ownerRef.get();
                Context uiContext = (Context)this.contextRef.get();
                // Nothing happens if either reference was collected, whatever the result.
                if (uiContext != null && entry != null) {
                    if (result2 != null) {
                        // Only ordinals 0, 2 and 8 act here, and any other ordinal falls out of
                        // the switch doing nothing.
                        switch (result2.config.ordinal()) {
                            case 0:
                                // Same as ordinal 0 in case 5, but no callback follows.
                                entry.restoreState(result2.redirectUri);
                                Diagnostics.saveToken(uiContext, entry.serialize(), entry.getProviderName());
                                break;
                            case 2:
                                entry.clearTokens();
                                break;
                            case 8:
                                // Starting the sign-in Intent for a result needs an Activity. The
                                // answer comes back to that Activity's onActivityResult under
                                // request code 552.
                                if (uiContext instanceof Activity) {
                                    Activity activity = (Activity)uiContext;
                                    Intent intent = entry.getSignInIntent2(uiContext);
                                    activity.startActivityForResult(intent, 552);
                                }else {
                                    // With a Context that is not an Activity, only a toast is
                                    // shown and no sign-in starts.
                                    Toast.makeText(uiContext,"Can only be call by an activity ... please inform the programmer",Toast.LENGTH_LONG).show();
                                }
                        }
                    } else {
                        // A null result only clears the provider's tokens.
                        entry.clearTokens();
                    }
                }

                return;
            }
            case 7:
            {
                SpeechListener initListener = (SpeechListener)this.ownerRef.get();
                statsNew = 0;
                // Reset before the listener check, so it is cleared even when the listener
                // reference is gone.
                SpeechManager.initPending = false;
                if (initListener != null) {
                    // Unboxing is safe because the speech branch of doInBackground always returns
                    // an Integer.
                    int result1 = (Integer)result0;
                    // ownerRef must hold a SpeechManager, and its callback a
                    // DataCollectorService, or the casts throw.
                    SpeechManager ctts = (SpeechManager)initListener;
                    // -2 and -1 mark speech unavailable, and 0 to 2 mark it available. Any other
                    // value, such as -10, leaves SpeechManager.available as it was.
                    switch (result1) {
                        case -2:
                            SpeechManager.available = false;
                            break;
                        case -1:
                            SpeechManager.available = false;
                            break;
                        case 0:
                            SpeechManager.available = true;
                            break;
                        case 1:
                            SpeechManager.available = true;
                            break;
                        case 2:
                            SpeechManager.available = true;
                    }

                    // The engine used here is the static SpeechManager.engine, not the one in
                    // contextRef, and it gets the SpeechManager as its utterance progress
                    // listener.
                    TextToSpeech tts = SpeechManager.engine;
                    if (tts != null) {
                        tts.setOnUtteranceProgressListener(ctts);
                    }

                    SpeechServiceCallbacks callback = ctts.listener;
                    if (callback != null) {
                        // statsNew becomes 2 when speech is unavailable, 1 when it is available
                        // and the announcer is both running and active, and stays 0 otherwise.
                        ready = SpeechManager.available;
                        DataCollectorService service = (DataCollectorService)callback;

                        try {
                            if (ready) {
                                // A null announcer throws inside the try. The error is only
                                // logged, and no state is set.
                                FeedbackAnnouncer announcer = service.announcer;
                                if (announcer.running && announcer.active) {
                                    statsNew = 1;
                                }
                            } else {
                                statsNew = 2;
                            }

                            // The same value is set on the service's speech state and also posted
                            // to the main thread through an IntDispatchTask.
                            service.speechState.setState(statsNew);
                            AppRepository healthContext = service.healthContext;
                            IntDispatchTask task = new IntDispatchTask(healthContext, statsNew, 1);
                            healthContext.postToMain(task);
                        } catch (Exception e) {
                            AppLog.error("DataCollectorService", e);
                        }
                    }
                }

                return;
            }
            default:
                // Type 4 ends here, so its response code is not passed to any listener.
                super.onPostExecute(result0);
        }

    }


    // Syncs the stored purchases with the server; returns the HTTP response code or -1
    private final Object upload(Object[] varArgs)
    {
        // Stays -1 when the Context is gone or when no request is made. It also stays -1 when the
        // request fails before the response code is read.
        int responseCode = -1;
        Context context = (Context)this.contextRef.get();
        String instId = (String)this.ownerRef.get();

        Cursor cursor = null;

        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();

            // Keyed by purchaseToken from each entry's nested purchase JSON and used to tell which
            // stored purchases are still reported. A later entry with the same token replaces an
            // earlier one.
            HashMap<String, JSONObject> purchaseTokens = new HashMap<>();

            // Each entry must be a JSONObject whose purchase field is a JSON string. Entries that
            // fail to parse are reported and left out of the map.
            for(Object v : varArgs) {
                JSONObject nurchase = (JSONObject)v;

                try {
                    String strnpurchase = nurchase.getString("purchase");
                    JSONObject pd = new JSONObject(strnpurchase);
                    purchaseTokens.put(pd.getString("purchaseToken"), nurchase);
                } catch (Exception e) {
                    CrashReporter.report(e);
                }
            }

            // Seconds, like every time this method writes to the purchases table.
            long nowSeconds = LocalDataStore.getInstance().now() / 1000L;

            // Stored purchases that are no longer reported get a release time
            try {
                // First pass: a stored purchase whose token is no longer reported and whose sync
                // time is 0 gets release_time now and a higher update_time. That makes it match
                // the sync query in the third pass.
                cursor = contentResolver.query(MatDbProvider.purchasesUri, null, null, null, null);

                if (cursor != null) {
                    while(true) {
                        if (!cursor.moveToNext()) {
                            // The cursor is closed as soon as the rows run out. The finally block
                            // closes it only when an exception left it open.
                            cursor.close();
                            break;
                        }

                        String token = cursor.getString(0);
                        long updateTime = cursor.getLong(6);
                        long syncTime = cursor.getLong(5);

                        if (!purchaseTokens.containsKey(token) && syncTime == 0L) {
                            ContentValues values = new ContentValues();
                            values.put("release_time", nowSeconds);
                            // update_time only grows: it becomes now if that is later, else the
                            // old value plus one. For example, stored 1700 with now 1650 gives
                            // 1701, so sync_time < update_time holds even when the clock lags
                            // behind the stored value.
                            if (nowSeconds > updateTime) {
                                values.put("update_time", nowSeconds);
                            } else {
                                values.put("update_time", updateTime + 1L);
                            }

                            contentResolver.update(MatDbProvider.purchasesUri, values, "token=?", new String[]{token});
                        }
                    }
                }
            } catch (Exception e) {
                CrashReporter.report(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

            }


            JSONObject jpurchase;
            JSONArray jPurchases;
            // Second pass: reported purchases with a new token are inserted. Stored ones are
            // rewritten when their content differs or their sync time is above 0.
            for (Object v : varArgs) {
                try {
                    jpurchase = (JSONObject)v;
                    String strPurchase = jpurchase.getString("purchase");
                    JSONObject purchase = new JSONObject(strPurchase);
                    String token = purchase.getString("purchaseToken");
                    String sku = purchase.getString("productId");
                    // verified is stored as 1 or 0. A missing verified or purchaseTime field
                    // throws, and the outer catch skips just this purchase.
                    int verified = 0;
                    if (jpurchase.getBoolean("verified")) {
                        verified = 1;
                    }

                    // purchaseTime is converted from milliseconds to seconds, matching the other
                    // stored times.
                    long purchase_time = purchase.getLong("purchaseTime") / 1000L;
                    String[] tokenArgs = new String[]{token};
                    cursor = contentResolver.query(MatDbProvider.purchasesUri, null, "token=?", tokenArgs, null);

                    String exToken = null;
                    String exstrPurchase  = null;
                    String exsku  = null;
                    long exPurchase_time = 0L;
                    long expdate = 0L;
                    long exverified = 0L;
                    long exsyncdate = 0L;

                    if (cursor!= null){
                        if (cursor.moveToNext()) {
                            exToken = cursor.getString(0);
                            exsku = cursor.getString(1);
                            // The stored purchase text is encrypted through AppUtils and is
                            // decrypted here so it can be compared with the reported string.
                            exstrPurchase = AppUtils.decrypt(cursor.getString(2));
                            int verifiedValue = cursor.getInt(3);

                            exPurchase_time = cursor.getLong(4);
                            expdate = cursor.getLong(6);
                            exsyncdate = cursor.getLong(5);

                            if (verifiedValue > 0) {
                                exverified = 1;
                            }else {
                                exverified = 0;
                            }

                        }

                        cursor.close();
                    }


                    // No row has this token, so it is inserted with update_time now and without
                    // sync_time or release_time.
                    if (exToken == null) {
                        try {
                                ContentValues values = new ContentValues();
                                values.put("token", token);
                                values.put("purchase", AppUtils.encrypt(strPurchase));
                                values.put("verified", verified);
                                values.put("purchase_time", purchase_time);
                                values.put("sku", sku);
                                values.put("update_time", nowSeconds);
                                contentResolver.insert(MatDbProvider.purchasesUri, values);

                        } catch (Exception e) {
                            CrashReporter.report(e);
                        }
                    } else {
                        try {
                            // A change in the purchase text, purchase time, sku or verified flag
                            // rewrites the row, and so does any sync time above 0. release_time
                            // goes back to 0 because the purchase is reported again, and
                            // update_time rises as in the first pass.
                            if (!strPurchase.equals(exstrPurchase) || purchase_time != exPurchase_time || !sku.equals(exsku) || exsyncdate > 0L || verified != exverified) {
                                ContentValues values = new ContentValues();
                                values.put("purchase", AppUtils.encrypt(strPurchase));
                                values.put("verified", verified);
                                values.put("purchase_time", purchase_time);
                                values.put("sku", sku);

                                if (nowSeconds > expdate) {
                                    values.put("update_time", nowSeconds);
                                } else {
                                    values.put("update_time", expdate + 1L);
                                }

                                values.put("release_time", 0);
                                contentResolver.update(MatDbProvider.purchasesUri, values, "token=?", new String[]{exToken});

                            }
                        } catch (Exception e) {
                            CrashReporter.report(e);
                        }
                    }
                } catch (Exception e) {
                    // A failure in one purchase is reported, and the loop goes on to the next one.
                    CrashReporter.report(e);
                }

            }

            JSONObject jpostdata = new JSONObject();
            jPurchases = new JSONArray();

            // Collect the purchases that changed since the last sync
            try {
                // Third pass: rows never synced, or changed since their last sync, are selected by
                // the query itself. The empty argument array matches the lack of placeholders.
                cursor = contentResolver.query(MatDbProvider.purchasesUri, null, "sync_time IS NULL OR sync_time < update_time", new String[0], null);
                if (cursor != null) {
                    while(true) {
                        if (cursor.moveToNext()) {
                            String token = cursor.getString(0);
                            String sku = cursor.getString(1);
                            String strPurchase = AppUtils.decrypt(cursor.getString(2));
                            int verifiedValue = cursor.getInt(3);
                            boolean verifed = false;
                            if (verifiedValue > 0) {
                                verifed = true;
                            }

                            long purchase_time = cursor.getLong(4);
                            long relasedate = cursor.getLong(5);
                            long update = cursor.getLong(6);
                            long syncdate = cursor.getLong(7);
                            jpurchase = new JSONObject();

                            jpurchase.put("token", token);
                            jpurchase.put("sku", sku);
                            // The purchase is sent as a nested JSON object rather than a string. A
                            // row whose text does not parse ends the collection loop through the
                            // catch, keeping the rows already collected.
                            jpurchase.put("purchase", new JSONObject(strPurchase));
                            jpurchase.put("verified", verifed);
                            jpurchase.put("purchase_time", purchase_time);
                            jpurchase.put("release_time", relasedate);
                            jpurchase.put("update_time", update);
                            jpurchase.put("sync_time", syncdate);
                            jPurchases.put(jpurchase);
                            continue;
                        }

                        cursor.close();
                        break;
                    }
                }
            } catch (Exception e) {
                CrashReporter.report(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

            }

            // A request is made only when there are rows to send and an installation id is known.
            if (jPurchases.length() > 0 && instId != null && !instId.isEmpty()) {

                JsonReader jsonReader = null;
                JSONArray result2 = null;
                InputStream inputStream = null;

                try {
                    jpostdata.put("instid", instId);
                    jpostdata.put("purchases", jPurchases);
                    String body = jpostdata.toString();
                    HttpsURLConnection connection = (HttpsURLConnection)(new URL("https://sync.example/400/setPurchase400.php")).openConnection();
                    // Allows 15 seconds to connect and 20 seconds to read.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(20000);
                    Charset charset = StandardCharsets.UTF_8;
                    String auth = "USERNAME" + ":" + "PASSWORD";
                    byte[] encodedBytes = auth.getBytes(charset);
                    // Flag 2 is Base64.NO_WRAP, so the encoded value has no line break inside the
                    // header.
                    String authHeader = "Basic " + Base64.encodeToString(encodedBytes, 2);
                    connection.setRequestProperty("Authorization", authHeader);
                    if (!body.isEmpty()) {
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json");
                    }

                    connection.connect();
                    if (!body.isEmpty()) {
                        DataOutputStream data_out = new DataOutputStream(connection.getOutputStream());
                        data_out.writeBytes(body);
                        data_out.close();
                    }

                    // Any status other than 200 is returned without reading the body, and no sync
                    // times change.
                    responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        inputStream = connection.getInputStream();

                        jsonReader = new JsonReader(new InputStreamReader(inputStream, charset));
                        // The expected reply is an object whose result field is an array of
                        // objects with token and sync_time. Other fields and null values are
                        // skipped.
                        jsonReader.beginObject();

                        while(jsonReader.hasNext()) {
                            String name = jsonReader.nextName();
                            if (jsonReader.peek() != JsonToken.NULL) {
                                byte nameIndex = -1;
                                // The field name is matched first by hash and then by equals. Only
                                // "result" sets nameIndex to 0, and every other name reaches
                                // skipValue.
                                switch (name.hashCode()) {
                                    case -934426595:
                                        if (name.equals("result")) {
                                            nameIndex = 0;
                                        }
                                        // falls through
                                    default:
                                        switch (nameIndex) {
                                            case 0:
                                                jsonReader.beginArray();

                                                while(jsonReader.hasNext()) {
                                                    // Each array element is parsed by readPurchaseTokens
                                                    // into a JSONArray of token and sync_time pairs.
                                                    result2 = readPurchaseTokens(jsonReader);
                                                }

                                                jsonReader.endArray();
                                                break;
                                            default:
                                                jsonReader.skipValue();
                                        }
                                }
                            } else {
                                jsonReader.skipValue();
                            }
                        }

                        jsonReader.endObject();
                        // Each pair writes the server's sync_time to the row with that token. Once
                        // sync_time is no longer below update_time, the row leaves the third-pass
                        // query.
                        if (result2 != null && result2.length() > 0) {

                            for(int i = 0; i < result2.length(); ++i) {
                                JSONObject syncedPurchase = result2.getJSONObject(i);
                                String syncedToken = syncedPurchase.getString("token");
                                long syncTime = syncedPurchase.getLong("sync_time");
                                ContentValues syncValues = new ContentValues();
                                syncValues.put("sync_time", syncTime);
                                contentResolver.update(MatDbProvider.purchasesUri, syncValues, "token=?", new String[]{syncedToken});
                            }
                        }
                    }
                } catch (Exception e) {
                    // Network, HTTP and JSON failures are reported. responseCode stays -1 unless
                    // it was read before the failure.
                    CrashReporter.report(e);

                } finally {
                    // Both are closed on every path, and a failure while closing is reported
                    // instead of thrown.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            CrashReporter.report(e);
                        }
                    }

                    if (jsonReader != null) {
                        try {
                            jsonReader.close();
                        } catch (IOException e) {
                            CrashReporter.report(e);
                        }
                    }

                }

            }
        }

        return responseCode;
    }

    /**
     * Reads one JSON object and returns a token and sync_time pair for each sync_time that follows
     * a non-empty token. For example, {"token":"t1","sync_time":90} gives
     * [{"token":"t1","sync_time":90}], while {"sync_time":90,"token":"t1"} gives an empty array.
     */
    public static JSONArray readPurchaseTokens(JsonReader reader) throws IOException, JSONException {
        JSONArray result = new JSONArray();
        reader.beginObject();
        String token;
        JSONObject tokenObject = null;

        while(reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("token")) {
                token = reader.nextString();
                // An empty token clears any token read earlier, so a sync_time after it is
                // dropped.
                if (token != null && !token.isEmpty()) {
                    tokenObject = new JSONObject();
                    tokenObject.put("token", token);
                } else {
                    tokenObject = null;
                }
                continue;
            }
            if (name.equals("sync_time")) {
                long sync_time = reader.nextLong();
                if (tokenObject != null && tokenObject.has("token")) {
                    tokenObject.put("sync_time", sync_time);
                    result.put(tokenObject);
                }
                continue;
            }

            // Unknown fields are skipped so the reader stays aligned for endObject.
            reader.skipValue();
        }

        reader.endObject();
        return result;
    }

}
