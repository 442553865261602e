/*
 * Runs a set of short database, file and network jobs off the main thread as a single AsyncTask,
 * where the int taskType chosen at construction selects the branch taken in onPreExecute,
 * doInBackground and onPostExecute. doInBackground works on a worker thread and returns a
 * job-specific value. onPostExecute, on the main thread, casts that value back and pushes it into
 * the owner object: a dialog, fragment, adapter, activity, preference store or weather fetcher.
 * Callbacks that hold their owner through a WeakReference first check that it still exists and do
 * nothing if it was collected. Database work mostly goes through a ContentResolver on the
 * MatDbProvider URIs, while the tile, weather, Drive and token jobs talk to remote servers.
 */
package app.filebrowser;

import app.chart.InstallIdProvider;
import app.chart.LabeledCount;
import app.chart.SelectableArrayAdapter;
import app.chart.UnitFormatter;

import com.google.android.material.snackbar.Snackbar;

import share.tiles.CachedTile;
import share.tiles.ShareMapView;
import share.tiles.TileDownloader;

import app.workout.BodyMeasurement;
import app.workout.RowIterator;
import app.workout.StatsOwner;
import app.workout.ThumbnailRenderer;
import app.workout.TrackPoint;
import app.workout.Workout;

import app.log.AppUtils;
import app.log.CrashReporter;
import app.log.DimensionListener;
import app.log.LocalDataStore;
import app.log.PendingChanges;
import app.log.ProviderEditor;
import app.log.ProviderPreferences;

import app.handlers.GroupStats;
import app.handlers.ItemList;
import app.handlers.SplitStore;

import app.drive.model.DriveFileEntry;

import app.billing.model.MatDbProviderUtils;

import app.drive.backup.DriveBackupManager;
import app.drive.backup.DriveConnection;
import app.drive.backup.ErrorLogUploader;

import app.oauth.BackupProvider;
import app.oauth.ServiceSelector;

import app.tracking.HttpResult;
import app.tracking.WeatherFetcher;
import app.tracking.WeatherListener;

import app.health.WeatherInfo;

import androidx.core.content.ContextCompat;

import app.ui.GoalHistoryAdapter;

import app.goals.DataHolder;
import app.workout.model.GoalItem;
import app.badges.BadgeItem;
import app.goalhistory.HistoryEntry;


import syncmodel.SyncResult;

import app.map.MapProjection;

import app.storage.Storage;

import workout.list.OptionsListener;
import workout.list.WorkoutListAdapter;
import workout.list.WorkoutListFragment;

import filemanager.FileEntry;
import filemanager.FileListAdapter;

import keys.StringUtils2;

import androidx.fragment.app.Fragment;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.activity.BadgeActivity;
import com.mivatec.activity.DeveloperRemoteFileManagerActivity;
import com.mivatec.fragments.badge.BadgeFragment;
import com.mivatec.fragments.reports.globalgoals.GlobalGoalEditorFragment;
import com.mivatec.services.DataCollectorService;
import com.mivatec.services.backup.BackupWorker;
import com.mivatec.share.presentation.ShareActivity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several background jobs, chosen by {@code taskType}. {@code owner} holds the
 * object the job works for, as a weak reference except for the weather request.
 */
public final class BackgroundTask
extends AsyncTask {
    /**
     * Selects the job. Values 0 to 16 have their own branch in doInBackground, and any other
     * value, such as 17 from the WeatherFetcher constructor, runs the weather request in the
     * default branch. The field is final, so one instance always runs the same job in all three
     * callbacks.
     */
    public final int taskType;
    /**
     * Public and untyped. The typed constructors fill it, but the goal editor (2), tile (6),
     * thumbnail (7), workout list (9) and badge (16) branches cast it to a WeakReference of their
     * own owner class. A caller that uses the int-only constructor must therefore assign such a
     * reference before execute, or those branches fail on a null owner. Only task 17 keeps a
     * strong reference here.
     */
    public Object owner;

    /**
     * Leaves owner null, so owner must be assigned afterwards for any branch that reads it.
     */
    public BackgroundTask(int taskType) {
        this.taskType = taskType;
    }

    /**
     * Both paths of the switch store the same weak reference, so the number only decides which
     * branch runs. Tasks 12 and 13 read this owner back, in places as a plain Context, which the
     * activity is.
     */
    public BackgroundTask(DeveloperRemoteFileManagerActivity developerRemoteFileManagerActivity, int n) {
        this.taskType = n;
        switch (n) {
            case 13: {
                this.owner = new WeakReference<DeveloperRemoteFileManagerActivity>(developerRemoteFileManagerActivity);
                return;
            }
        }
        this.owner = new WeakReference<DeveloperRemoteFileManagerActivity>(developerRemoteFileManagerActivity);
    }

    /**
     * Fixes task 4, the goal progress job. The DataHolder supplies the Context for the queries and
     * the adapter that receives the finished rows.
     */
    public BackgroundTask(DataHolder dataHolder) {
        this.taskType = 4;
        this.owner = new WeakReference<DataHolder>(dataHolder);
    }

    /**
     * Fixes task 0, the directory listing whose result the dialog displays.
     */
    public BackgroundTask(FileBrowserDialog fileBrowserDialog) {
        this.taskType = 0;
        this.owner = new WeakReference<FileBrowserDialog>(fileBrowserDialog);
    }

    /**
     * Fixes task 17 and keeps the fetcher by strong reference. The weather callback reaches it
     * without a null check, and the fetcher stays reachable until the task finishes.
     */
    public BackgroundTask(WeatherFetcher weatherFetcher) {
        this.taskType = 17;
        this.owner = weatherFetcher;
    }

    /**
     * Every path stores the same weak reference. Task 10 loads the provider-backed preferences
     * into a map, and task 11 writes pending edits back and notifies listeners.
     */
    public BackgroundTask(ProviderPreferences providerPreferences, int n) {
        this.taskType = n;
        switch (n) {
            case 11: {
                this.owner = new WeakReference<ProviderPreferences>(providerPreferences);
                return;
            }
        }
        this.owner = new WeakReference<ProviderPreferences>(providerPreferences);
    }

    /**
     * Every path stores the same weak reference. The Context owner serves jobs that only need a
     * ContentResolver or app services, such as tasks 1, 3, 5, 8, 14 and 15.
     */
    public BackgroundTask(Context context, int n) {
        this.taskType = n;
        switch (n) {
            case 3: {
                this.owner = new WeakReference<Context>(context);
                return;
            }
            case 14: {
                this.owner = new WeakReference<Context>(context);
                return;
            }
        }
        this.owner = new WeakReference<Context>(context);
    }

    /**
     * Task 6: params are the tile key and the tile URL. It fetches the URL into the app's private
     * maptiles directory and returns a CachedTile whose responseCode tells onPostExecute the
     * outcome. 200 means saved. 404 means a non-200 answer or a failed rename. 504 means a failure
     * after the final tile file existed. 0 means nothing was fetched or an exception came before
     * any file existed. The key is always set, so the callback can clear it from
     * TileDownloader.pending.
     */
    private Object downloadTile(Object[] params) {
        // Casting the whole params array requires the caller to pass an actual String[] as the
        // varargs array. Separate String arguments to the raw execute arrive as an Object[] and
        // fail this cast.
        String[] args = (String[]) params;
        // Tags sockets opened by this thread with 161, so their traffic is attributed to that tag
        // in network statistics.
        TrafficStats.setThreadStatsTag(161);
        CachedTile tile = new CachedTile();
        // responseCode starts at 0, which onPostExecute reports like any other code that is
        // neither 200 nor 504.
        tile.key = args[0];
        tile.responseCode = 0;
        TileDownloader downloader = (TileDownloader) ((WeakReference) this.owner).get();
        // Without a live downloader and Context nothing is fetched, and the tile returns with code
        // 0 so the callback still clears its key.
        if (downloader != null) {
            Context context = (Context) downloader.contextRef.get();
            if (context != null) {
                // getDir with mode 0 (MODE_PRIVATE) creates the directory on first use and returns
                // it.
                File dir = context.getDir("maptiles", 0);
                InputStream input = null;
                HttpsURLConnection connection = null;
                OutputStream output = null;
                try {
                    connection = (HttpsURLConnection) new URL(args[1]).openConnection();
                    // Referer and User-Agent are picked at random for each request from
                    // TileDownloader's static lists. When a list is null, the header is simply not
                    // sent.
                    String referer = randomReferer();
                    if (referer != null) {
                        connection.setRequestProperty("REFERER", referer);
                    }
                    String userAgent = randomUserAgent();
                    if (userAgent != null) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }
                    // Allows 5 s to connect and 6 s between reads. Exceeding either throws, and
                    // the catch below handles it with the code still at 0.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(6000);
                    connection.connect();
                    if (connection.getResponseCode() == 200) {
                        // the tile is written to a temporary file first and then renamed
                        File tempFile = new File(dir.getAbsolutePath(), "temp_" + tile.key);
                        // A temp file left from an earlier failed write is reused. createNewFile
                        // just returns false for it, and FileOutputStream then truncates it.
                        tempFile.createNewFile();
                        input = connection.getInputStream();
                        output = new FileOutputStream(tempFile);
                        // Copies in 9216-byte chunks until read returns -1 at the end of the
                        // stream.
                        byte[] buffer = new byte[9216];
                        while (true) {
                            int read = input.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                        // The code becomes 200 only after the whole body has been written and
                        // flushed. An exception during the copy leaves it at 0.
                        output.flush();
                        tile.responseCode = 200;
                        (tile.file = new File(dir.getAbsolutePath(), "" + tile.key)).createNewFile();
                        // The final file is named by the key alone and created empty before the
                        // rename. When the rename fails while both files exist, both are removed,
                        // tile.file is cleared and the code becomes 404, so the callback treats
                        // the tile as failed. If either file is missing, this check is skipped and
                        // the 200 result stands.
                        if (tempFile.exists() && (tile.file.exists() && !tempFile.renameTo(tile.file))) {
                            tile.responseCode = 404;
                            if (tile.file.exists()) {
                                tile.file.delete();
                            }
                            tile.file = null;
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                        }
                    } else {
                        // A fresh CachedTile is created here with the same key, so on a non-200
                        // answer onPostExecute reports the failure and removes the key from
                        // pending.
                        tile = new CachedTile();
                        tile.key = args[0];
                        tile.responseCode = 404;
                    }
                } catch (Exception exception) {
                    // Failures during connect, copy or rename end here. If the final tile file
                    // exists, it is deleted and the code set to 504, which the map view receives
                    // as status 2. Otherwise the code keeps whatever value it had reached.
                    CrashReporter.report(exception);
                    try {
                        File file = tile.file;
                        if (file != null && file.exists()) {
                            tile.file.delete();
                            tile.responseCode = 504;
                        }
                    } catch (Exception deleteException) {
                        CrashReporter.report(deleteException);
                        deleteException.printStackTrace();
                    }
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException closeException) {
                            CrashReporter.report(closeException);
                            closeException.printStackTrace();
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception closeException) {
                            CrashReporter.report(closeException);
                            closeException.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception disconnectException) {
                            CrashReporter.report(disconnectException);
                            disconnectException.printStackTrace();
                        }
                    }
                }
            }
        }
        return tile;
    }

    /**
     * Task 12: signs in to the Drive backup account, lists the remote files and indexes them by
     * group and by type. The store starts with an empty entries array and empty maps.
     * onPostExecute therefore receives a usable store even when sign-in does not return status 1
     * or any step throws.
     */
    private Object listRemoteFiles(Object[] params) {
        SplitStore store = new SplitStore();
        store.entries = new DriveFileEntry[0];
        store.indexById = new HashMap<>();
        store.filesByType = new HashMap<>();
        Context context = (Context) ((WeakReference) this.owner).get();
        try {
            // An ErrorLogUploader built from the install id and the account's email and user id is
            // shared by the DriveConnection and the DriveBackupManager. Without an account, both
            // ids are null.
            String installId = InstallIdProvider.getInstance(context).getInstallId();
            BackupProvider account = new ServiceSelector(context, "GoogleDriveBackup").service;
            String email;
            String userId;
            if (account != null) {
                email = account.getEmail();
                userId = account.getUserId();
            } else {
                email = null;
                userId = null;
            }
            ErrorLogUploader connection = new ErrorLogUploader(context, installId, userId, email);
            DriveConnection fileService = new DriveConnection(context, connection);
            // Only a login status of 1 leads to the listing. Any other status returns the empty
            // store.
            if (new DriveBackupManager(context, fileService, connection).login().status == 1) {
                List files = (List) fileService.listFiles().data;
                // Every listed file lands in entries, including names that do not split into three
                // parts. Only names with at least three dot-separated parts are grouped below.
                files.toArray(store.entries = new DriveFileEntry[files.size()]);
                for (DriveFileEntry file : (List<DriveFileEntry>) files) {
                    long size = file.size;
                    // file names have the form <name>.<group>.<type>
                    String[] parts = file.name.split("\\.");
                    // Example: "log.main.json" splits into three parts, so it counts toward group
                    // "main" and is filed under type "json". Parts past the third are ignored, so
                    // "a.b.c.d" goes to group "b" and type "c".
                    if (parts.length >= 3) {
                        String group = parts[1];
                        // indexById keeps running totals for each group: count, summed size, and
                        // the newest and oldest modifiedTime. All four are seeded from the group's
                        // first file.
                        if (store.indexById.containsKey(group)) {
                            GroupStats stats = (GroupStats) store.indexById.get(group);
                            if (stats != null) {
                                stats.totalSize += file.size;
                                stats.count++;
                                long modifiedTime = file.modifiedTime;
                                if (modifiedTime > stats.newest) {
                                    stats.newest = modifiedTime;
                                }
                                if (modifiedTime < stats.oldest) {
                                    stats.oldest = modifiedTime;
                                }
                            }
                        } else {
                            GroupStats stats = new GroupStats();
                            stats.count = 1;
                            stats.totalSize = file.size;
                            stats.oldest = stats.newest = file.modifiedTime;
                            store.indexById.put(group, stats);
                        }
                        String type = parts[2];
                        // filesByType maps the third name part to the files that carry it, in
                        // listing order.
                        if (store.filesByType.containsKey(type)) {
                            ItemList itemList = (ItemList) store.filesByType.get(type);
                            if (itemList != null) {
                                itemList.items.add(file);
                            }
                            continue;
                        }
                        ItemList itemList = new ItemList();
                        (itemList.items = new ArrayList<>()).add(file);
                        store.filesByType.put(type, itemList);
                    }
                }
            }
        } catch (Exception exception) {
            CrashReporter.report(exception);
            exception.printStackTrace();
        }
        return store;
    }

    /**
     * Task 14: gives each stored row of type 8 (parsed as a Workout) or type 9 (parsed as a
     * GoalItem) that lacks a uuid a uuid and a sync uuid. Returns Boolean true once the query ran,
     * even if some rows failed. Returns false when the Context is gone, the install id is null or
     * empty, or the query itself threw.
     */
    private Object assignMissingUuids(Object[] params) {
        String[] args = (String[]) params;
        boolean success = false;
        String installId = args[0];
        Context context = (Context) ((WeakReference) this.owner).get();
        if (context != null && installId != null && !installId.isEmpty()) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MatDbProvider.itemsUri;
            String[] types = {"8", "9"};
            Cursor cursor = null;
            try {
                // Matches rows of either type whose uuid is NULL or the empty string. The two type
                // values are passed as selection arguments.
                cursor = contentResolver.query(uri, null,
                        "(type=? OR type=?) AND (uuid IS NULL OR uuid='' )", types, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Columns are read by position: 0 is the row id, 2 the JSON body, 5 the
                        // type and 8 the version. This depends on the column order of the items
                        // table.
                        long id = cursor.getLong(0);
                        int type = cursor.getInt(5);
                        String json = cursor.getString(2);
                        long version = cursor.getLong(8);
                        // A version of 0 is replaced by the current time, so each updated row gets
                        // a non-zero version string.
                        if (version == 0L) {
                            version = LocalDataStore.getInstance().now();
                        }
                        try {
                            // The sync uuid is derived from the parsed object: toMd5Json of the
                            // Workout for type 8, toMd5Key of the GoalItem for type 9.
                            JSONObject object = new JSONObject(json);
                            if (type == 8) {
                                String syncUuid = new app.workout.model.Workout(object).toMd5Json();
                                String versionText = Long.toString(version);
                                updateUuid(contentResolver, id, syncUuid, versionText, installId);
                                continue;
                            }
                            if (type == 9) {
                                String syncUuid = new GoalItem(object).toMd5Key();
                                String versionText = Long.toString(version);
                                updateUuid(contentResolver, id, syncUuid, versionText, installId);
                            }
                        } catch (Exception exception) {
                            CrashReporter.report(exception);
                            exception.printStackTrace();
                        } catch (StackOverflowError error) {
                            error.printStackTrace();
                        }
                    }
                }
                success = true;
            } catch (Exception exception) {
                CrashReporter.report(exception);
                exception.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return success;
    }

    /**
     * Task 15: sends the push token, the signed-in Drive account's email and user id, and the
     * install id to the server URL stored under preference "sfbm" plus "/set". Every check must
     * pass: Context present, logged in, server URL, account, and non-empty email, user id, token
     * and install id. Otherwise the empty SyncResult is returned without any request.
     * onPostExecute does nothing with the result beyond the base call.
     */
    private Object registerFcmToken(Object[] params) {
        String[] args = (String[]) params;
        SyncResult syncResult = new SyncResult();
        Context context = (Context) ((WeakReference) this.owner).get();
        String token = args[0];
        if (context != null) {
            ServiceSelector provider = new ServiceSelector(context, "GoogleDriveBackup");
            if (provider.isLoggedIn()) {
                String serverUrl = ProviderPreferences.getInstance(context).getString("sfbm", "");
                if (serverUrl != null && !serverUrl.isEmpty()) {
                    BackupProvider account = provider.service;
                    if (account != null) {
                        String email = account.getEmail();
                        String userId = account.getUserId();
                        if (email != null && !email.isEmpty() && userId != null && !userId.isEmpty() && token != null && !token.isEmpty()) {
                            String installId = InstallIdProvider.getInstance(context).getInstallId();
                            if (installId != null && !installId.isEmpty()) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("fcmToken", token);
                                    object.put("email", email);
                                    object.put("userId", userId);
                                    object.put("instId", installId);
                                    object.put("provider", "google");
                                    // postSyncRequest fills syncResult. A JSONException from this
                                    // block only prints a stack trace and leaves the result as it
                                    // stands.
                                    BackupWorker.postSyncRequest(syncResult, serverUrl.concat("/set"), object, installId);
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return syncResult;
    }

    /**
     * Returns one of TileDownloader.referrers, chosen uniformly with a new Random, or null when
     * the array is null, in which case downloadTile sends no Referer header. An empty array makes
     * nextInt(0) throw IllegalArgumentException, which downloadTile's catch receives.
     */
    public static String randomReferer() {
        String referer;
        if (TileDownloader.referrers != null) {
            int index = new Random().nextInt(TileDownloader.referrers.length);
            referer = TileDownloader.referrers[index];
        } else {
            referer = null;
        }
        return referer;
    }

    /**
     * Works like randomReferer on TileDownloader.userAgents. A null array yields null and no
     * User-Agent header.
     */
    public static String randomUserAgent() {
        String userAgent;
        if (TileDownloader.userAgents != null) {
            int index = new Random().nextInt(TileDownloader.userAgents.length);
            userAgent = TileDownloader.userAgents[index];
        } else {
            userAgent = null;
        }
        return userAgent;
    }

    /**
     * Writes version, syncuuid and uuid to the items row with this _id. The uuid joins install id
     * and row id with an underscore, so install id "abc" and id 42 give "abc_42", and equal row
     * ids on different installs get different uuids. Failures are reported and swallowed, so the
     * caller cannot tell whether the row changed.
     */
    public static void updateUuid(ContentResolver resolver, long id, String syncUuid, String version, String installId) {
        String uuid = installId + "_" + id;
        try {
            Uri uri = MatDbProvider.itemsUri;
            ContentValues values = new ContentValues();
            values.put("version", version);
            values.put("syncuuid", syncUuid);
            values.put("uuid", uuid);
            resolver.update(uri, values, "_id=?", new String[]{Long.toString(id)});
        } catch (Exception exception) {
            CrashReporter.report(exception);
            exception.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncTask worker thread and must not touch views. Each branch returns the value
     * that the matching onPostExecute branch casts back, or null or Boolean.FALSE where the
     * callback uses nothing. The params array is cast per branch to the element type the caller
     * passed.
     */
    @Override
    public final Object doInBackground(Object[] os) {
        switch (this.taskType) {
            case 0: {
                // execute(path, filter) hands its arguments on as an Object[].
                Object[] args = os;
                // With no arguments the branch returns null. With a path only it lists every
                // entry, and with a second argument it lists only the names that a NameFilter
                // built from that pattern accepts. File.listFiles itself returns null when the
                // path is not a readable directory.
                try {
                    if (args.length > 0) {
                        String path = (String) args[0];
                        if (args.length > 1) {
                            String pattern = (String) args[1];
                            NameFilter filter = new NameFilter(pattern);
                            return new File(path).listFiles(filter);
                        }
                        return new File(path).listFiles();
                    }
                } catch (Exception exception) {
                    CrashReporter.report(exception);
                    exception.printStackTrace();
                }
                return null;
            }
            // Tasks 1 and 8 do the same work: store the first measurement through
            // MatDbProviderUtils.saveZalretec with the argument 5, skipping a null measurement or
            // a collected Context. Neither has an onPostExecute branch.
            case 1: {
                BodyMeasurement[] measurements = (BodyMeasurement[]) os;
                Context context = (Context) ((WeakReference) this.owner).get();
                if (context != null && measurements[0] != null) {
                    new MatDbProviderUtils(context).saveZalretec(measurements[0], 5);
                }
                return null;
            }
            // Soft-deletes a global goal. The row keeps its id but gets deleted=1, position and
            // type 0, fresh JSON and a new version timestamp. A goal with a negative id is not
            // written at all, yet the result is still FALSE and onPostExecute still closes the
            // editor.
            case 2: {
                BadgeItem[] goals = (BadgeItem[]) os;
                GlobalGoalEditorFragment fragment = (GlobalGoalEditorFragment) ((WeakReference) this.owner).get();
                Integer zero = 0;
                BadgeItem goal = goals[0];
                if (fragment != null && goal != null) {
                    Context context = fragment.context;
                    if (context != null) {
                        ContentResolver contentResolver = context.getContentResolver();
                        if (goal.id >= 0L) {
                            String[] selectionArgs = {"" + goal.id};
                            ContentValues values = new ContentValues();
                            values.put("position", zero);
                            values.put("json", goal.toJson().toString());
                            values.put("version", Long.valueOf(LocalDataStore.getInstance().now()));
                            values.put("type", zero);
                            values.put("deleted", Integer.valueOf(1));
                            contentResolver.update(MatDbProvider.globalGoalsItemUri, values, "_id=?", selectionArgs);
                        }
                    }
                }
                return Boolean.FALSE;
            }
            // Saves a goal history row's goal. A negative id marks a goal not yet in the table, so
            // it is inserted; otherwise the row with that _id is overwritten. Both paths store the
            // row's position, the current JSON and a version time, and set type and deleted to 0,
            // which also clears an earlier soft delete.
            case 3: {
                HistoryEntry[] rows = (HistoryEntry[]) os;
                Context context = (Context) ((WeakReference) this.owner).get();
                Integer zero = 0;
                HistoryEntry row = rows[0];
                if (context != null && row != null) {
                    ContentResolver contentResolver = context.getContentResolver();
                    BadgeItem goal = row.goal;
                    if (goal.id < 0L) {
                        ContentValues values = new ContentValues();
                        values.put("position", Integer.valueOf(row.position));
                        values.put("json", goal.toJson().toString());
                        values.put("version", Long.valueOf(LocalDataStore.getInstance().now()));
                        values.put("type", zero);
                        values.put("deleted", zero);
                        contentResolver.insert(MatDbProvider.globalGoalsItemUri, values);
                    } else {
                        String[] selectionArgs = {"" + goal.id};
                        ContentValues values = new ContentValues();
                        values.put("position", Integer.valueOf(row.position));
                        values.put("json", goal.toJson().toString());
                        values.put("version", Long.valueOf(LocalDataStore.getInstance().now()));
                        values.put("type", zero);
                        values.put("deleted", zero);
                        contentResolver.update(MatDbProvider.globalGoalsItemUri, values, "_id=?", selectionArgs);
                    }
                }
                return Boolean.FALSE;
            }
            // Builds one HistoryEntry per goal in lists[0], in list order, with the current
            // period's progress triple and the totals of the last twelve periods. position numbers
            // the entries 0, 1, 2 and so on. The returned list is empty when the DataHolder, its
            // Context or the input list is missing.
            case 4: {
                List[] lists = (List[]) os;
                ArrayList list = new ArrayList<>();
                DataHolder dataHolder = (DataHolder) ((WeakReference) this.owner).get();
                if (dataHolder != null) {
                    Context context = dataHolder.context;
                    if (context != null && lists[0] != null) {
                        // The current time is read once, so every goal is measured against the
                        // same instant.
                        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                        int position = 0;
                        for (Iterator iterator = lists[0].iterator(); iterator.hasNext();) {
                            BadgeItem goal = (BadgeItem) iterator.next();
                            double target = goal.value;
                            int[] sportIds = goal.sportIds;
                            int dataType = goal.goalType;
                            int period = goal.period;
                            // [0] achieved, [1] expected by today, [2] target
                            Double[] current = new Double[3];
                            current[1] = current[0] = 0.0;
                            current[2] = target;
                            ContentResolver contentResolver = context.getContentResolver();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(currentTimeMillis);
                            long end;
                            long start;
                            // Period 0 is the week, 1 the month and 2 the year containing now. Any
                            // other value leaves start and end at 0, an empty range that matches
                            // no workouts, and the expected value stays 0.
                            switch (period) {
                                case 0: {
                                    // The time is set to local midnight before moving to the start
                                    // of the period.
                                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                                    calendar.clear(Calendar.MINUTE);
                                    calendar.clear(Calendar.SECOND);
                                    calendar.clear(Calendar.MILLISECOND);
                                    calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                                    start = calendar.getTimeInMillis();
                                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                                    end = calendar.getTimeInMillis();
                                    // Expected progress grows linearly through the period,
                                    // counting today as elapsed. Example: a weekly target of 70 on
                                    // the third day of a 7-day week gives elapsedDays 3 and an
                                    // expected value of 70 * 3 / 7 = 30. totalDays uses integer
                                    // division, so a week that loses an hour to a daylight-saving
                                    // change counts as 6 days.
                                    int totalDays = (int) ((end - start) / 86400000L);
                                    int elapsedDays = (int) ((currentTimeMillis - start) / 86400000L) + 1;
                                    if (totalDays > 0) {
                                        current[1] = target * elapsedDays / totalDays;
                                    }
                                    break;
                                }
                                case 1: {
                                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                                    calendar.clear(Calendar.MINUTE);
                                    calendar.clear(Calendar.SECOND);
                                    calendar.clear(Calendar.MILLISECOND);
                                    // The month starts on the 1st at local midnight, and adding
                                    // one month reaches the next 1st, so totalDays is the month's
                                    // length, for example 31 for January.
                                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                                    start = calendar.getTimeInMillis();
                                    calendar.add(Calendar.MONTH, 1);
                                    end = calendar.getTimeInMillis();
                                    int totalDays = (int) ((end - start) / 86400000L);
                                    int elapsedDays = (int) ((currentTimeMillis - start) / 86400000L) + 1;
                                    if (totalDays > 0) {
                                        current[1] = target * elapsedDays / totalDays;
                                    }
                                    break;
                                }
                                case 2: {
                                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                                    calendar.clear(Calendar.MINUTE);
                                    calendar.clear(Calendar.SECOND);
                                    calendar.clear(Calendar.MILLISECOND);
                                    // The year starts on 1 January, so totalDays is 365 or 366.
                                    calendar.set(Calendar.DAY_OF_YEAR, 1);
                                    start = calendar.getTimeInMillis();
                                    calendar.add(Calendar.YEAR, 1);
                                    end = calendar.getTimeInMillis();
                                    int totalDays = (int) ((end - start) / 86400000L);
                                    int elapsedDays = (int) ((currentTimeMillis - start) / 86400000L) + 1;
                                    if (totalDays > 0) {
                                        current[1] = target * elapsedDays / totalDays;
                                    }
                                    break;
                                }
                                default: {
                                    end = 0L;
                                    start = 0L;
                                }
                            }
                            String sportClause = DataHolder.buildSportClause(sportIds);
                            String[] projection = new String[1];
                            // goalType selects the aggregate: 0 to 4 sum the distance, duration,
                            // energy, climbing and descent columns, and 5 counts workouts.
                            switch (dataType) {
                                case 0: {
                                    projection[0] = "SUM(distsegments)";
                                    break;
                                }
                                case 1: {
                                    projection[0] = "SUM(segmentsduration)";
                                    break;
                                }
                                case 2: {
                                    projection[0] = "SUM(energy)";
                                    break;
                                }
                                case 3: {
                                    projection[0] = "SUM(ele_threshold_climbing)";
                                    break;
                                }
                                case 4: {
                                    projection[0] = "SUM(ele_threshold_descent)";
                                    break;
                                }
                                case 5: {
                                    projection[0] = "COUNT(_id)";
                                }
                            }
                            // Counts only workouts whose starttime lies in [start, end), with
                            // status 1, not deleted, and matching the sport clause built from the
                            // goal's sport ids.
                            String selection = StringUtils2.join("starttime >= ? AND starttime < ? ", sportClause,
                                    " AND status = 1 AND deleted = 0");
                            String[] selectionArgs = {Long.toString(start), Long.toString(end)};
                            Cursor cursor = contentResolver.query(DataHolder.workoutsUri, projection, selection, selectionArgs, null);
                            if (cursor != null) {
                                // The aggregate query yields a single row, and its value becomes
                                // the achieved amount in current[0].
                                cursor.moveToFirst();
                                current[0] = cursor.getDouble(0);
                                cursor.close();
                            }
                            HistoryEntry row = new HistoryEntry();
                            row.goal = goal;
                            row.progress = current;
                            // totals of the last 12 periods, oldest first
                            Double[] history = new Double[12];
                            new UnitFormatter(context);
                            // History is computed only for goals already stored (id >= 0). For
                            // other goals, every slot stays null and becomes 0 below.
                            if (goal.id >= 0L) {
                                Calendar periodCalendar = Calendar.getInstance();
                                long now = LocalDataStore.getInstance().now();
                                // Slot i is the period shifted by i - 11 from now, so i = 11 is
                                // the current period and i = 0 lies eleven periods back. For a
                                // monthly goal, i = 9 shifts back two months and totals that whole
                                // calendar month.
                                for (int i = 0; i < 12; i++) {
                                    periodCalendar.setTimeInMillis(now);
                                    switch (goal.period) {
                                        case 0: {
                                            periodCalendar.add(Calendar.WEEK_OF_YEAR, i - 11);
                                            break;
                                        }
                                        case 1: {
                                            periodCalendar.add(Calendar.MONTH, i - 11);
                                            break;
                                        }
                                        case 2: {
                                            periodCalendar.add(Calendar.YEAR, i - 11);
                                        }
                                    }
                                    // The shifted instant is snapped to its period bounds exactly
                                    // as for the current period above. This loop, however, starts
                                    // from LocalDataStore's now rather than the Calendar time used
                                    // there.
                                    long periodTime = periodCalendar.getTimeInMillis();
                                    int historyPeriod = goal.period;
                                    Calendar bounds = Calendar.getInstance();
                                    bounds.setTimeInMillis(periodTime);
                                    long[] range = {0L, 0L};
                                    switch (historyPeriod) {
                                        case 0: {
                                            bounds.set(Calendar.HOUR_OF_DAY, 0);
                                            bounds.clear(Calendar.MINUTE);
                                            bounds.clear(Calendar.SECOND);
                                            bounds.clear(Calendar.MILLISECOND);
                                            bounds.set(Calendar.DAY_OF_WEEK, bounds.getFirstDayOfWeek());
                                            range[0] = bounds.getTimeInMillis();
                                            bounds.add(Calendar.WEEK_OF_YEAR, 1);
                                            range[1] = bounds.getTimeInMillis();
                                            break;
                                        }
                                        case 1: {
                                            bounds.set(Calendar.HOUR_OF_DAY, 0);
                                            bounds.clear(Calendar.MINUTE);
                                            bounds.clear(Calendar.SECOND);
                                            bounds.clear(Calendar.MILLISECOND);
                                            bounds.set(Calendar.DAY_OF_MONTH, 1);
                                            range[0] = bounds.getTimeInMillis();
                                            bounds.add(Calendar.MONTH, 1);
                                            range[1] = bounds.getTimeInMillis();
                                            break;
                                        }
                                        case 2: {
                                            bounds.set(Calendar.HOUR_OF_DAY, 0);
                                            bounds.clear(Calendar.MINUTE);
                                            bounds.clear(Calendar.SECOND);
                                            bounds.clear(Calendar.MILLISECOND);
                                            bounds.set(Calendar.DAY_OF_YEAR, 1);
                                            range[0] = bounds.getTimeInMillis();
                                            bounds.add(Calendar.YEAR, 1);
                                            range[1] = bounds.getTimeInMillis();
                                        }
                                    }
                                    long rangeStart = range[0];
                                    long rangeEnd = range[1];
                                    double historyTarget = goal.value;
                                    int[] historySportIds = goal.sportIds;
                                    int historyDataType = goal.goalType;
                                    Double[] sums = new Double[3];
                                    sums[1] = sums[0] = 0.0;
                                    sums[2] = historyTarget;
                                    ContentResolver historyResolver = context.getContentResolver();
                                    String historySportClause = DataHolder.buildSportClause(historySportIds);
                                    String[] historyProjection = new String[1];
                                    switch (historyDataType) {
                                        case 0: {
                                            historyProjection[0] = "SUM(distsegments)";
                                            break;
                                        }
                                        case 1: {
                                            historyProjection[0] = "SUM(segmentsduration)";
                                            break;
                                        }
                                        case 2: {
                                            historyProjection[0] = "SUM(energy)";
                                            break;
                                        }
                                        case 3: {
                                            historyProjection[0] = "SUM(ele_threshold_climbing)";
                                            break;
                                        }
                                        case 4: {
                                            historyProjection[0] = "SUM(ele_threshold_descent)";
                                            break;
                                        }
                                        case 5: {
                                            historyProjection[0] = "COUNT(_id)";
                                        }
                                    }
                                    String historySelection = StringUtils2.join("starttime >= ? AND starttime < ? ", historySportClause,
                                            " AND status = 1 AND deleted = 0");
                                    String[] historyArgs = {Long.toString(rangeStart), Long.toString(rangeEnd)};
                                    // Each period runs its own aggregate query with the same
                                    // filter as the current-period query, and its total goes into
                                    // history[i].
                                    Cursor historyCursor = historyResolver.query(DataHolder.workoutsUri, historyProjection, historySelection, historyArgs, null);
                                    if (historyCursor != null) {
                                        historyCursor.moveToFirst();
                                        sums[0] = historyCursor.getDouble(0);
                                        historyCursor.close();
                                    }
                                    history[i] = sums[0];
                                }
                            }
                            // History slots left unset by the branch above count as 0.
                            double[] historyValues = new double[12];
                            for (int i = 0; i < 12; i++) {
                                historyValues[i] = history[i] != null ? history[i] : 0.0;
                            }
                            row.history = historyValues;
                            row.position = position;
                            list.add(row);
                            position++;
                        }
                    }
                }
                // onPostExecute hands this list to the DataHolder's GoalHistoryAdapter.
                return list;
            }
            // Persists a new order. The entry at index i gets position i in the global goals
            // table, matched by its goal's id, with one update per entry. The list must be
            // non-null, because its size is read without a check. Nothing is returned.
            case 5: {
                List list = ((List[]) os)[0];
                Context context = (Context) ((WeakReference) this.owner).get();
                if (context != null) {
                    ContentResolver contentResolver = context.getContentResolver();
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        String[] selectionArgs = {"" + ((HistoryEntry) list.get(i)).goal.id};
                        ContentValues values = new ContentValues();
                        values.put("position", Integer.valueOf(i));
                        contentResolver.update(MatDbProvider.globalGoalsItemUri, values, "_id=?", selectionArgs);
                    }
                }
                return null;
            }
            // Task 6 delegates to downloadTile, and its CachedTile goes to onPostExecute.
            case 6:
                return downloadTile(os);
            // Renders a workout's track as a square thumbnail whose side is the renderer's
            // thumbnailSize in pixels. A null workout yields the blank, transparent bitmap. The
            // bitmap returns to onPostExecute, which hands it to the ShareActivity.
            case 7: {
                Workout[] workouts = (Workout[]) os;
                ThumbnailRenderer renderer = (ThumbnailRenderer) ((WeakReference) this.owner).get();
                if (renderer != null) {
                    Context context = renderer.context;
                    if (context != null) {
                        Workout workout = workouts[0];
                        // Sets the stroke to opaque white (-1 is 0xFFFFFFFF), 8 px wide, with
                        // round joins and caps.
                        Paint paint = new Paint();
                        paint.setColor(-1);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setAntiAlias(true);
                        paint.setStrokeJoin(Paint.Join.ROUND);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setStrokeWidth(8.0F);
                        float size = renderer.thumbnailSize;
                        int sizePx = (int) size;
                        // sizePx truncates the float size. createBitmap throws for a side below 1
                        // pixel.
                        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        if (workout != null) {
                            Path path = new Path();
                            MapProjection projection = new MapProjection(4);
                            // The corners of the workout's bounding box are projected with the
                            // same MapProjection as the points, so every point maps inside that
                            // box.
                            double[] min = MapProjection.toPixels(projection, workout.minLat, workout.minLon);
                            double[] max = MapProjection.toPixels(projection, workout.maxLat, workout.maxLon);
                            // The larger projected side of the box is scaled to the canvas size,
                            // which keeps the aspect ratio. Example: a box of 200 by 100 projected
                            // units on a 100 px canvas gives scale 0.5, so the track fills the
                            // width and half the height.
                            double extent = Math.max(max[0] - min[0], max[1] - min[1]);
                            double canvasSize = size;
                            double scale = canvasSize / extent;
                            MatDbProviderUtils dbUtils = new MatDbProviderUtils(context);
                            long workoutId = workout.rowId;
                            RowIterator rows = new RowIterator(dbUtils, -1L, workoutId, 0);
                            TrackPoint previous = null;
                            while (rows.hasNext()) {
                                TrackPoint point = (TrackPoint) rows.next();
                                double[] xy = MapProjection.toPixels(projection, point.lat, point.lon);
                                // x is measured from the box's left edge. y is measured from
                                // min[1] and subtracted from canvasSize, which flips the axis
                                // because canvas y grows downward.
                                double x = (xy[0] - min[0]) * scale;
                                xy[0] = x;
                                double y = canvasSize - (xy[1] - min[1]) * scale;
                                xy[1] = y;
                                // The first point opens the path with a zero-length line to
                                // itself. Later points in the same segment extend the path.
                                if (previous == null) {
                                    path.moveTo((float) x, (float) y);
                                    path.lineTo((float) xy[0], (float) xy[1]);
                                } else if (point.segment == previous.segment) {
                                    path.lineTo((float) x, (float) y);
                                } else {
                                    // a new segment starts a new path
                                    canvas.drawPath(path, paint);
                                    path.reset();
                                    path.moveTo((float) xy[0], (float) xy[1]);
                                }
                                previous = point;
                            }
                            // The row cursor is closed after the loop. The last segment's path is
                            // painted only here, because inside the loop a path is drawn only when
                            // a new segment begins.
                            rows.closeCursor();
                            canvas.drawPath(path, paint);
                        }
                        return bitmap;
                    }
                }
                return null;
            }
            // Does the same work as task 1.
            case 8: {
                BodyMeasurement[] measurements = (BodyMeasurement[]) os;
                Context context = (Context) ((WeakReference) this.owner).get();
                if (context != null && measurements[0] != null) {
                    new MatDbProviderUtils(context).saveZalretec(measurements[0], 5);
                }
                return null;
            }
            // Marks the row with the given id in the adds table as canceled. The id is returned
            // whether or not the update ran, and the callback then refreshes the list.
            case 9: {
                Long[] ids = (Long[]) os;
                WorkoutListAdapter adapter = (WorkoutListAdapter) ((WeakReference) this.owner).get();
                Long id = ids[0];
                long idValue = id;
                if (adapter != null) {
                    Context context = adapter.appContext;
                    if (context != null) {
                        ContentResolver contentResolver = context.getContentResolver();
                        Uri uri = MatDbProvider.addsUri;
                        String[] selectionArgs = {Long.toString(idValue)};
                        ContentValues values = new ContentValues();
                        values.put("canceled", Integer.valueOf(1));
                        contentResolver.update(uri, values, "_id=?", selectionArgs);
                    }
                }
                return id;
            }
            // Reads every stored preference row into a map. Columns 0 and 1 hold the encrypted key
            // and value, which AppUtils.decrypt turns back into strings. Rows whose key or value
            // decrypts to null are skipped. Returns null when the owner or its resolver is gone.
            case 10: {
                ProviderPreferences providerPreferences = (ProviderPreferences) ((WeakReference) this.owner).get();
                HashMap map;
                if (providerPreferences != null && providerPreferences.resolver != null) {
                    map = new HashMap<>();
                    try (Cursor cursor = providerPreferences.resolver.query(MatDbProvider.sharedPreferencesUri, null, null, null, null)) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String key = AppUtils.decrypt(cursor.getString(0));
                                String value = AppUtils.decrypt(cursor.getString(1));
                                Object typedValue = value;
                                if (key != null && typedValue != null) {
                                    // column 2 holds the stored value type
                                    switch (cursor.getInt(2)) {
                                        // Type 0 keeps the string, and types 1 to 4 parse it as
                                        // boolean, float, int and long. Boolean.valueOf gives true
                                        // only for "true" in any letter case, so "yes" becomes
                                        // false. An unknown type stores the key with a null value.
                                        case 0: {
                                            break;
                                        }
                                        case 1: {
                                            typedValue = Boolean.valueOf(value);
                                            break;
                                        }
                                        case 2: {
                                            typedValue = Float.valueOf(value);
                                            break;
                                        }
                                        case 3: {
                                            typedValue = Integer.valueOf(value);
                                            break;
                                        }
                                        case 4: {
                                            typedValue = Long.valueOf(value);
                                            break;
                                        }
                                        default: {
                                            typedValue = null;
                                        }
                                    }
                                    map.put(key, typedValue);
                                }
                            }
                        }
                    } catch (Exception exception) {
                        // A parse failure, such as a non-numeric value for type 3, ends the whole
                        // loop here. The map keeps the rows already read and is still returned.
                        Log.e("X4.c", "LoadFromDatabaseAsync Exception");
                        exception.printStackTrace();
                    }
                } else {
                    map = null;
                }
                return map;
            }
            // Writes a batch of preference edits. Inserts go through one bulkInsert. Removed keys
            // go through one delete whose selection has one key=? per key, so three keys give
            // "key=? OR key=? OR key=?" with the keys as arguments. Each call runs only for a
            // non-empty array. The changed keys are returned even when the owner is gone, so
            // changes[0] and its arrays must be non-null.
            case 11: {
                PendingChanges[] changes = (PendingChanges[]) os;
                ProviderPreferences providerPreferences = (ProviderPreferences) ((WeakReference) this.owner).get();
                PendingChanges pending = changes[0];
                if (providerPreferences != null) {
                    ContentResolver resolver = providerPreferences.resolver;
                    if (resolver != null) {
                        ContentValues[] inserts = pending.inserts;
                        if (inserts.length > 0) {
                            resolver.bulkInsert(MatDbProvider.sharedPreferencesUri, inserts);
                        }
                        String[] removedKeys = pending.removedKeys;
                        if (removedKeys.length > 0) {
                            String selection = "";
                            boolean first = true;
                            for (String key : removedKeys) {
                                if (first) {
                                    selection = "key=?";
                                    first = false;
                                } else {
                                    selection = StringUtils2.append(selection, " OR key=?");
                                }
                            }
                            resolver.delete(MatDbProvider.sharedPreferencesUri, selection, removedKeys);
                        }
                    }
                }
                return pending.changedKeys;
            }
            case 12:
                return listRemoteFiles(os);
            // Downloads one remote Drive file into DeveloperRemoteFileManagerActivity.downloadDir
            // under its remote name, first deleting any local file of that name. The path is plain
            // string concatenation, so downloadDir must end with a separator. Download failures
            // are only printed, while setup errors are also reported. Either way the result is
            // null, and the callback just ends the loading state.
            case 13: {
                DriveFileEntry[] entries = (DriveFileEntry[]) os;
                Context context = (Context) ((WeakReference) this.owner).get();
                try {
                    String installId = InstallIdProvider.getInstance(context).getInstallId();
                    BackupProvider account = new ServiceSelector(context, "GoogleDriveBackup").service;
                    String email;
                    String userId;
                    if (account != null) {
                        email = account.getEmail();
                        userId = account.getUserId();
                    } else {
                        userId = null;
                        email = null;
                    }
                    ErrorLogUploader connection = new ErrorLogUploader(context, installId, userId, email);
                    DriveConnection fileService = new DriveConnection(context, connection);
                    DriveBackupManager backupManager = new DriveBackupManager(context, fileService, connection);
                    DriveFileEntry entry = entries[0];
                    try {
                        File file = new File(DeveloperRemoteFileManagerActivity.downloadDir + entry.name);
                        if (file.exists()) {
                            file.delete();
                        }
                        backupManager.downloadRemoteFile(file, entry.id);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } catch (Exception exception) {
                    CrashReporter.report(exception);
                    exception.printStackTrace();
                }
                return null;
            }
            case 14:
                return assignMissingUuids(os);
            case 15:
                return registerFcmToken(os);
            // Soft-deletes the badge with the given id by setting deleted=1, and returns the
            // number of rows the update touched. A negative id, a collected fragment or a missing
            // Context gives 0, which the callback treats as failure.
            case 16: {
                Long[] ids = (Long[]) os;
                Integer count = 0;
                long id = ids[0];
                // getContext returns null once the fragment is detached, and then no update is
                // made.
                Fragment fragment = (BadgeFragment) ((WeakReference) this.owner).get();
                if (fragment != null) {
                    Context context = fragment.getContext();
                    if (context != null && id >= 0L) {
                        ContentResolver contentResolver = context.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("deleted", Integer.valueOf(1));
                        String[] selectionArgs = {Long.toString(id)};
                        count = contentResolver.update(MatDbProvider.badgesItemUri, values, "_id=?", selectionArgs);
                    }
                }
                return count;
            }
            // Runs the weather request for task 17 and for any type without its own branch. Params
            // are the base URL, lat, lon, install id, version code and an optional JSON body; the
            // first five are concatenated into the query string as given. Returns an HttpResult
            // holding the HTTP code, the parsed WeatherInfo on 200, the validid flag, or the
            // exception that stopped the request.
            default: {
                String[] args = (String[]) os;
                String baseUrl = args[0];
                String lat = args[1];
                String lon = args[2];
                String installId = args[3];
                String versionCode = args[4];
                String body = args[5];
                String url = baseUrl + "?lat=" + lat + "&lon=" + lon + "&instid=" + installId + "&versioncode=" + versionCode;
                TrafficStats.setThreadStatsTag(120);
                HttpResult httpResult = new HttpResult();
                // httpCode stays 0 when the request fails before a response code is read. The
                // callback then classifies the failure by the stored exception instead.
                httpResult.httpCode = 0;
                InputStream stream = null;
                JsonReader reader = null;
                try {
                    Thread.currentThread().setName("Weather Request");
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(url)
                            .openConnection();
                    // Sets a 15 s connect timeout and a 20 s read timeout. Exceeding either throws
                    // a SocketTimeoutException, an IOException that the callback maps to status 4.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(20000);
                    // Every request carries an HTTP Basic Authorization header: the Base64 of the
                    // fixed user:password string, encoded as UTF-8 without line wrapping.
                    connection.setRequestProperty("Authorization",
                            "Basic " + Base64.encodeToString("WEATHER_API_USER:WEATHER_API_PASSWORD"
                            .getBytes("UTF-8"), Base64.NO_WRAP));
                    // A non-empty body puts the connection into output mode, which
                    // HttpURLConnection sends as a POST with a JSON content type. Otherwise the
                    // request goes out as a plain GET.
                    if (body != null && !body.isEmpty()) {
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/json");
                    }
                    connection.connect();
                    // The body is written after connect and before the response code is read,
                    // because getResponseCode completes the request and no more output can follow
                    // it.
                    if (body != null && !body.isEmpty()) {
                        DataOutputStream output = new DataOutputStream(connection.getOutputStream());
                        output.writeBytes(body);
                        output.close();
                    }
                    // The code is stored before the check, so a non-200 answer reaches the
                    // callback as status 8.
                    if ((httpResult.httpCode = connection.getResponseCode()) == 200) {
                        WeatherInfo weather = new WeatherInfo();
                        stream = connection.getInputStream();
                        reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
                        // Only the members named below are read from the top-level object, and any
                        // other member is skipped with skipValue. A value of the wrong JSON type
                        // makes JsonReader throw, for example IllegalStateException or
                        // NumberFormatException, which the callback maps to status 5.
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            if (name.equals("provider")) {
                                weather.provider = reader.nextString();
                                continue;
                            }
                            if (name.equals("temperature")) {
                                weather.temperature = reader.nextDouble();
                                continue;
                            }
                            if (name.equals("weatherid")) {
                                weather.weatherId = reader.nextInt();
                                continue;
                            }
                            if (name.equals("lat")) {
                                weather.lat = reader.nextDouble();
                                continue;
                            }
                            if (name.equals("lon")) {
                                weather.lon = reader.nextDouble();
                                continue;
                            }
                            if (name.equals("validid")) {
                                httpResult.validId = reader.nextBoolean();
                                continue;
                            }
                            reader.skipValue();
                        }
                        reader.endObject();
                        // result is set only after the whole object has been read, so a parse that
                        // stops partway leaves it null.
                        httpResult.result = weather;
                    }
                } catch (Exception exception) {
                    // Every failure is reported and kept in httpResult.exception for the callback
                    // to classify.
                    CrashReporter.report(exception);
                    httpResult.exception = exception;
                } finally {
                    // The stream and the reader are closed separately, each in its own try, so a
                    // failing close does not skip the other.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException closeException) {
                            CrashReporter.report(closeException);
                            closeException.printStackTrace();
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException closeException) {
                            CrashReporter.report(closeException);
                            closeException.printStackTrace();
                        }
                    }
                }
                return httpResult;
            }
        }
    }

    /**
     * Runs on the main thread with the value doInBackground returned, and each branch casts it to
     * that branch's result type. Tasks 1, 3, 5, 8 and 14 have no branch and fall through to the
     * base method.
     */
    @Override
    public void onPostExecute(Object object) {
        switch (this.taskType) {
            case 0: {
                File[] files = (File[]) object;
                FileBrowserDialog fileBrowserDialog = (FileBrowserDialog) ((WeakReference) this.owner).get();
                if (fileBrowserDialog != null) {
                    if (files != null) {
                        fileBrowserDialog.showFiles(files);
                    } else {
                        fileBrowserDialog.showFiles(new File[0]);
                    }
                    // The progress bar keeps its space after listing ends, and a null result is
                    // shown as an empty list.
                    fileBrowserDialog.progressBar.setVisibility(View.INVISIBLE);
                }
                return;
            }
            case 2: {
                GlobalGoalEditorFragment fragment = (GlobalGoalEditorFragment) ((WeakReference) this.owner).get();
                if (fragment != null) {
                    fragment.busy = false;
                    // The fragment is marked not busy before its activity is finished.
                    fragment.progressBar.setVisibility(View.GONE);
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                return;
            }
            // The adapter is first emptied and notified, then given the new list and notified
            // again. The second read of dataHolder.adapter returns the same field.
            case 4: {
                List list = (List) object;
                DataHolder dataHolder = (DataHolder) ((WeakReference) this.owner).get();
                if (dataHolder != null) {
                    GoalHistoryAdapter goalHistoryAdapter = dataHolder.adapter;
                    if (goalHistoryAdapter != null) {
                        goalHistoryAdapter.entries = null;
                        goalHistoryAdapter.notifyDataSetChanged();
                        GoalHistoryAdapter currentAdapter = dataHolder.adapter;
                        currentAdapter.entries = list;
                        currentAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            // Maps the response code to a view status: 200 gives 1, 504 gives 2, and any other
            // code, including the initial 0, gives 3. For any non-null tile, the key leaves
            // TileDownloader.pending even when the downloader or view is gone or the key is empty.
            case 6: {
                CachedTile tile = (CachedTile) object;
                if (tile != null) {
                    TileDownloader tileDownloader = (TileDownloader) ((WeakReference) this.owner).get();
                    if (tileDownloader != null) {
                        ShareMapView view = tileDownloader.view;
                        String key = tile.key;
                        if (key != null && !key.isEmpty()) {
                            int responseCode = tile.responseCode;
                            if (responseCode != 200) {
                                if (responseCode == 504) {
                                    if (view != null) {
                                        view.updateTileStatus(2, tile.key);
                                    }
                                } else if (view != null) {
                                    view.updateTileStatus(3, tile.key);
                                }
                            } else if (view != null) {
                                view.updateTileStatus(1, tile.key);
                            }
                        }
                    }
                    TileDownloader.pending.remove(tile.key);
                }
                return;
            }
            case 7: {
                Bitmap bitmap = (Bitmap) object;
                ThumbnailRenderer renderer = (ThumbnailRenderer) ((WeakReference) this.owner).get();
                if (renderer != null) {
                    StatsOwner callback = renderer.settings;
                    if (callback != null) {
                        // The callback is cast to ShareActivity, so the bitmap reaches only a
                        // ShareActivity; any other StatsOwner implementation would throw
                        // ClassCastException here.
                        ShareActivity activity = (ShareActivity) callback;
                        activity.viewModel.thumbnailBitmap = bitmap;
                        activity.refreshUi();
                    }
                }
                return;
            }
            // After the cancel, the adapter's listener is cast to WorkoutListFragment and asked to
            // reload its summary. A listener of any other type would throw ClassCastException.
            case 9: {
                Long id = (Long) object;
                super.onPostExecute(id);
                WorkoutListAdapter adapter = (WorkoutListAdapter) ((WeakReference) this.owner).get();
                if (adapter != null) {
                    OptionsListener callback = adapter.listener;
                    if (callback != null) {
                        ((WorkoutListFragment) callback).refreshSummaryLoader();
                    }
                }
                return;
            }
            // state is 1 for a loaded map and 2 for null. The map is stored in values, and the
            // listener is told, only when a change listener is registered. The empty synchronized
            // block acquires and releases ProviderPreferences.lock, so it waits for any thread
            // that holds it.
            case 10: {
                Map map = (Map) object;
                super.onPostExecute(map);
                ProviderPreferences providerPreferences = (ProviderPreferences) ((WeakReference) this.owner).get();
                if (providerPreferences != null) {
                    DimensionListener changeListener = providerPreferences.changeListener;
                    if (changeListener != null) {
                        int state = map == null ? 2 : 1;
                        providerPreferences.values = map;
                        changeListener.onDimensionsChanged(2, state);
                        synchronized (ProviderPreferences.lock) {}
                    }
                }
                return;
            }
            // Each changed key is announced to every registered listener, so two keys and three
            // listeners make six calls. Listeners are the keys of the listeners map, and null
            // entries are skipped.
            case 11: {
                String[] keys = (String[]) object;
                super.onPostExecute(keys);
                ProviderPreferences providerPreferences = (ProviderPreferences) ((WeakReference) this.owner).get();
                if (providerPreferences != null) {
                    for (String key : keys) {
                        for (SharedPreferences.OnSharedPreferenceChangeListener listener : (Set<SharedPreferences.OnSharedPreferenceChangeListener>) providerPreferences.listeners.keySet()) {
                            if (listener != null) {
                                listener.onSharedPreferenceChanged(providerPreferences, key);
                            }
                        }
                    }
                }
                return;
            }
            // Stores the new index on the activity even when it is null. For a non-null store it
            // builds the file list adapter from the entries, fills the group spinner and shows the
            // first group's details. setLoading(false) runs on both paths.
            case 12: {
                SplitStore store = (SplitStore) object;
                DeveloperRemoteFileManagerActivity activity = (DeveloperRemoteFileManagerActivity) ((WeakReference) this.owner)
                        .get();
                if (activity != null) {
                    activity.fileIndex = store;
                    if (store != null) {
                        activity.fileItems = store.entries;
                        FileListAdapter fileAdapter = new FileListAdapter(activity, activity.fileItems, activity, activity);
                        activity.fileAdapter = fileAdapter;
                        // clear the selection of every entry
                        int n = 0;
                        while (true) {
                            ArrayList items = fileAdapter.items;
                            if (n >= items.size()) {
                                break;
                            }
                            FileEntry fileEntry = (FileEntry) items.get(n);
                            if (n == -1) {
                                fileEntry.checked ^= true;
                            } else {
                                fileEntry.checked = false;
                            }
                            n++;
                        }
                        fileAdapter.notifyDataSetChanged();
                        activity.fileListView.setAdapter(activity.fileAdapter);
                        // Spinner labels come from the group names in HashMap iteration order,
                        // which is unspecified. Each label carries its index, and the first label
                        // is selected and shown when at least one group exists.
                        HashMap groups = store.indexById;
                        int size = groups.size();
                        LabeledCount[] labels = new LabeledCount[size];
                        int index = 0;
                        for (Map.Entry group : (Set<Map.Entry>) groups.entrySet()) {
                            labels[index] = new LabeledCount((String) group.getKey(), index);
                            index++;
                        }
                        (activity.spinnerAdapter = new SelectableArrayAdapter(activity, 2131558637, labels, true))
                                .setDropDownViewResource(2131558636);
                        activity.spinner.setAdapter(activity.spinnerAdapter);
                        activity.spinnerAdapter.setSelectedPosition(0);
                        if (size > 0) {
                            activity.showFileInfo(labels[0].label);
                        }
                    } else {
                        activity.fileItems = new DriveFileEntry[0];
                    }
                    activity.setLoading(false);
                }
                return;
            }
            // Ends the loading state begun in onPreExecute. The downloaded file is not otherwise
            // reported.
            case 13: {
                DeveloperRemoteFileManagerActivity activity = (DeveloperRemoteFileManagerActivity) ((WeakReference) this.owner)
                        .get();
                if (activity != null) {
                    activity.setLoading(false);
                }
                return;
            }
            case 15:
                super.onPostExecute((SyncResult) object);
                return;
            // A positive count means the badge row was marked deleted, and the hosting activity
            // closes. Otherwise, and only when the host is a BadgeActivity, a long Snackbar on one
            // of its views shows a resource message with resource colors for background and text.
            case 16: {
                Integer count = (Integer) object;
                Fragment fragment = (BadgeFragment) ((WeakReference) this.owner).get();
                if (fragment != null) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        if (count.intValue() > 0) {
                            activity.finish();
                        } else if (activity instanceof BadgeActivity) {
                            BadgeActivity badgeActivity = (BadgeActivity) activity;
                            Snackbar messageBar = Snackbar.make(badgeActivity.findViewById(2131362504), 2131951814, Snackbar.LENGTH_LONG);
                            int color = ContextCompat.getColor(badgeActivity, 2131100608);
                            View view = messageBar.getView();
                            view.setBackgroundColor(color);
                            ((TextView) view.findViewById(2131363389)).setTextColor(ContextCompat.getColor(badgeActivity, 2131100625));
                            messageBar.show();
                        }
                    }
                }
                return;
            }
            // Uses the strong owner directly, with no null check. A parsed result is stamped with
            // the local time, marked valid and stored in weatherData. It is also passed to the
            // service's status notifier when a service callback exists, and status 2 is set.
            case 17: {
                HttpResult httpResult = (HttpResult) object;
                WeatherFetcher weatherFetcher = (WeatherFetcher) this.owner;
                WeatherInfo weather = httpResult.result;
                if (weather != null) {
                    weather.localTime = LocalDataStore.getInstance().now();
                    weather.valid = true;
                    weatherFetcher.weatherData = weather;
                    WeatherListener serviceCallback = weatherFetcher.serviceCallback;
                    if (serviceCallback != null) {
                        WeatherInfo weatherData = weatherFetcher.weatherData;
                        ((DataCollectorService) serviceCallback).statusNotifier.updateWeather(weatherData);
                    }
                    weatherFetcher.setStatus(2);
                    if (!httpResult.validId) {
                        // the server did not accept the install id, so it is dropped from both stores
                        InstallIdProvider installIdProvider = InstallIdProvider.getInstance(weatherFetcher.context);
                        Context context = installIdProvider.appContext;
                        // The key named by a string resource is removed from both the plain
                        // preferences and the id store, and only when the Storage mode is 1. In
                        // any other mode the id stays in place.
                        if (Storage.getInstance(context).mode == 1) {
                            SharedPreferences.Editor editor = installIdProvider.prefs.edit();
                            editor.remove(context.getResources().getString(2131952684));
                            editor.commit();
                            SharedPreferences.Editor editor2 = installIdProvider.idStore.edit();
                            String key = context.getResources().getString(2131952684);
                            ProviderEditor providerEditor = (ProviderEditor) editor2;
                            providerEditor.remove(key);
                            providerEditor.commit();
                        }
                    }
                } else {
                    // On failure the request time is recorded. A successful result does not update
                    // lastRequestTime here.
                    weatherFetcher.lastRequestTime = LocalDataStore.getInstance().now();
                    Exception exception = httpResult.exception;
                    if (exception != null) {
                        // Status by cause: 5 for parse errors (NumberFormatException or
                        // IllegalStateException from JsonReader), 7 for an unknown host, 4 for
                        // other I/O errors and 3 for anything else. UnknownHostException must be
                        // tested before its superclass IOException, or it would map to 4.
                        if (exception instanceof NumberFormatException) {
                            weatherFetcher.setStatus(5);
                        } else if (exception instanceof IllegalStateException) {
                            weatherFetcher.setStatus(5);
                        } else if (exception instanceof UnknownHostException) {
                            weatherFetcher.setStatus(7);
                        } else if (exception instanceof IOException) {
                            weatherFetcher.setStatus(4);
                        } else {
                            weatherFetcher.setStatus(3);
                        }
                    } else if (httpResult.httpCode != 200) {
                        // No exception but a non-200 code gives status 8. A 200 without a parsed
                        // result falls back to status 3.
                        weatherFetcher.setStatus(8);
                    } else {
                        weatherFetcher.setStatus(3);
                    }
                }
                // requestPending is cleared under the fetcher's lock on every path through this
                // branch, after the status has been set.
                synchronized (weatherFetcher.lock) {
                    weatherFetcher.requestPending = false;
                    return;
                }
            }
            default:
                super.onPostExecute(object);
                return;
        }
    }

    /**
     * Runs on the main thread before doInBackground. Task 0 shows the dialog's progress bar, and
     * tasks 12 and 13 put the activity into its loading state. Other tasks get only the base
     * behaviour.
     */
    @Override
    public void onPreExecute() {
        switch (this.taskType) {
            case 0: {
                FileBrowserDialog fileBrowserDialog = (FileBrowserDialog) ((WeakReference) this.owner).get();
                if (fileBrowserDialog != null) {
                    fileBrowserDialog.progressBar.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 12: {
                DeveloperRemoteFileManagerActivity activity = (DeveloperRemoteFileManagerActivity) ((WeakReference) this.owner)
                        .get();
                if (activity != null) {
                    activity.setLoading(true);
                }
                return;
            }
            case 13: {
                DeveloperRemoteFileManagerActivity activity = (DeveloperRemoteFileManagerActivity) ((WeakReference) this.owner)
                        .get();
                if (activity != null) {
                    activity.setLoading(true);
                }
                return;
            }
            default:
                super.onPreExecute();
                return;
        }
    }
}
