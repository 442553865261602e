/*
 * Gathers unrelated helpers into one class that holds a single target object and a kind number;
 * each method casts target to the type it needs, so an instance serves only the methods that match
 * how it was built, and any other call fails with a ClassCastException. The largest group reads
 * notification data from a copied Bundle: getRawValue resolves a key in its short "gcm.n." or long
 * "gcm.notification." form, and the typed getters, localized strings, light settings and vibration
 * timings all build on it. Other groups keep a Room migration registry, answer action bar queries
 * that split on kind 26 (platform bar) versus the support delegate, measure RecyclerView children,
 * and run a two-way body fat sync with Health Connect. The callback overrides forward each event
 * to the fragment, activity, manager or receiver stored in target.
 */
package app.dispatch;

import app.chart.UnitFormatter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputContentInfo;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.R;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.util.Preconditions;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;
import androidx.preference.Preference;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.migration.Migration;
import androidx.work.impl.WorkDatabase;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.BodyFatRecord;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.mivatec.fragments.preferences.InitialXPreferenceFragment;
import com.mivatec.fragments.reports.globalgoals.GlobalGoalEditorFragment;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;
import com.mivatec.presentation.healthconnect.HealthConnectSettingsActivity;
import com.mivatec.settings.SpXZalreTecPreference;

import app.chart.StateListener;
import app.chart.ViewCallback;
import app.chart.view.ValueFormatter;
import app.workout.BodyMeasurement;
import app.workout.Workout;
import app.chart.ResultCallback;
import app.log.CrashReporter;
import app.io.Diagnostics;
import app.model.WeightEntry;
import app.billing.task.BillingTask;
import app.billing3.BillingManager;
import app.reports.ReportsFragment;
import app.billing.model.MatDbProviderUtils;
import app.sort.SpeedComparator;
import health.ContextHolder;
import app.storage.FolderSettingsFragment;
import app.billing2.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlinx.coroutines.BuildersKt;

/**
 * Each interface override reads target as its own owner type and forwards the event there, so an
 * instance registered for one interface must have been built with that owner as target.
 */
public final class BillingParams implements Preference.SummaryProvider, ViewCallback, PurchasesResponseListener, ValueFormatter, ResultCallback, ActivityResultCallback, ProfileInstaller.DiagnosticsCallback, StateListener {
    // selects which of the merged behaviours this instance provides
    public final int kind;
    /**
     * Holds the single object every method works on; methods cast it without checking, so its
     * runtime type must match the constructor or kind that was used.
     */
    public Object target;

    /**
     * The byte parameter is never read; it only keeps this overload apart from the single int
     * buffer constructor, and target stays null here.
     */
    public BillingParams(int kind, byte flag) {
        this.kind = kind;
    }

    /**
     * Kind 17 stores the context read by listApprovedFiles; a null context fails the Kotlin check
     * before anything is stored.
     */
    public BillingParams(Context context) {
        this.kind = 17;
        Intrinsics.checkNotNullParameter(context, "context");
        target = context;
    }

    /**
     * Kind 0 stores the database; the null check throws before target is set, so the instance is
     * never built half filled.
     */
    public BillingParams(WorkDatabase workDatabase) {
        this.kind = 0;
        Intrinsics.checkNotNullParameter(workDatabase, "workDatabase");
        this.target = workDatabase;
    }

    /**
     * True only when the short key "gcm.n.e" or its long form "gcm.notification.e" holds exactly
     * the string "1"; a value such as "true" or a missing key gives false.
     */
    public static boolean hasEventFlag(Bundle data) {
        return "1".equals(data.getString("gcm.n.e"))
                || "1".equals(data.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * Kind 23 wraps the view in an EmojiTextViewHelper; a null view throws with the given message
     * before the helper is built.
     */
    public BillingParams(TextView textView) {
        this.kind = 23;
        Preconditions.checkNotNull(textView, "textView cannot be null");
        this.target = new EmojiTextViewHelper(textView);
    }

    // The Handler constructor (Volley's ExecutorDelivery, its private poster): moved to BillingParamsParts.java.

    public BillingParams(int i) {
        this.kind = 19;
        // Values below 1 are rejected, so the smallest buffer holds one float; for example i = 4
        // gives four zeros that toString prints.
        if (i < 1) {
            throw new IllegalArgumentException("The buffer size must be greater than 1.");
        }
        this.target = new float[i];
    }

    /**
     * Casts at construction, so a wrong argument type fails here rather than later in
     * requestPermission; kind 13.
     */
    public BillingParams(Object target) {
        this.kind = 13;
        this.target = (InputContentInfo) target;
    }

    /**
     * Lets the caller pick the kind, which is how the action bar methods get kind 26 with an
     * Activity and obtainCollectionItem gets kind 11.
     */
    public BillingParams(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 22 starts an empty insertion-ordered map that addMigrations fills, keyed by start
     * version.
     */
    public BillingParams() {
        this.kind = 22;
        this.target = new LinkedHashMap();
    }

    /**
     * Kind 9 wraps a GestureDetector built with a null handler argument for the given listener.
     */
    public BillingParams(Context context, GestureDetector.OnGestureListener listener) {
        this.kind = 9;
        this.target = new GestureDetector(context, listener, null);
    }

    /**
     *
     * @param packageName Package Name
     * @param resources Resources
     * @param key Key Value
     * @return Result String
     */
    public String getLocalizedString(String packageName, Resources resources, String key) {
        // A literal value under the key wins; the resource lookup runs only when that value is
        // null or empty.
        String rawValue = getRawValue(key);
        if (!TextUtils.isEmpty(rawValue)) {
            return rawValue;
        }
        // The resource name sits under key plus "_loc_key", for example "gcm.n.title" becomes
        // "gcm.n.title_loc_key", read in either short or long form by getRawValue.
        String locKey = getLocKey(key);
        if (TextUtils.isEmpty(locKey)) {
            return null;
        }
        // A returned id of 0 means no string resource with that name exists in the given package,
        // so the caller falls back to its default.
        int identifier = resources.getIdentifier(locKey, "string", packageName);
        if (identifier == 0) {
            // The log names the stripped key, so "gcm.n.title" shows as "title_loc_key".
            Log.w("NotificationParams", stripGcmPrefix(key.concat("_loc_key")) + " resource not found: " + key + " Default value will be used.");
            return null;
        }
        // Arguments come from the JSON array under key plus "_loc_args"; when the resource has
        // more placeholders than the array supplies, formatting throws and the method returns null
        // instead of a partly filled string.
        Object[] locArgs = getLocArgs(key);
        if (locArgs != null) {
            try {
                return resources.getString(identifier, locArgs);
            } catch (MissingFormatArgumentException e) {
                Log.w("NotificationParams", "Missing format argument for " + stripGcmPrefix(key) + ": " + Arrays.toString(locArgs) + " Default value will be used.", e);
                return null;
            }
        }
        // Without an arguments array the resource text is returned as stored, placeholders and
        // all.
        return resources.getString(identifier);
    }

    /**
     * Kind 14 keeps its own Bundle copy of the mappings, so later changes to the caller's bundle
     * do not alter what getRawValue reads; a null bundle throws.
     */
    public BillingParams(Bundle data) {
        kind = 14;
        if (data == null) {
            throw new NullPointerException("data");
        }
        target = new Bundle(data);
    }

    /**
     * Keeps only keys starting with "google.c.a." plus the key "from"; for example {"from",
     * "google.c.a.c_id", "gcm.n.title"} yields the first two. Removal happens on the copy while
     * iterating the stored bundle, so the loop never edits the set it walks.
     */
    public Bundle filterBundleKeys() {
        Bundle bundle = (Bundle) target;
        Bundle bundleFiltered = new Bundle(bundle);
        for (String key : bundle.keySet()) {
            if (!key.startsWith("google.c.a.")
                    && !key.equals("from")) {
                bundleFiltered.remove(key);
            }
        }
        return bundleFiltered;
    }

    @Override
    public String toString() {
        // Kind 19 prints the float buffer: a fixed header, the first value in double angle
        // brackets and the rest in square brackets, so three zeros give "Full: false\n<<0.0>>
        // [0.0] [0.0] "; every other kind uses Object.toString.
        switch(this.kind) {
            case 19:
                StringBuffer buff = new StringBuffer("Full: false\n");
                int i = 0;
                while (((float[]) this.target).length > i) {
                    buff.append((i == 0) ? "<<" : "[");
                    buff.append(((float[]) this.target)[i]);
                    buff.append((i == 0) ? ">> " : "] ");
                    i++;
                }
                return buff.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Ignores the changed view and has the goal editor fragment refresh all its views.
     */
    @Override
    public void onViewChanged(View view) {
        ((GlobalGoalEditorFragment) this.target).refreshViews();
    }

    /**
     * Needs kind 13, where target was cast to InputContentInfo at construction.
     */
    public void requestPermission() {
        ((InputContentInfo) this.target).requestPermission();
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
        // Wraps the result and purchase list in task type 3 and hands it to the manager's handler
        // so it runs on that handler's thread; with no handler the response is dropped without
        // running the task.
        BillingTask task = new BillingTask(this, billingResult, purchases, 3);
        Handler handler = (Handler) ((BillingManager) target).handler;
        if (handler != null) {
            handler.post(task);
        }
    }

    // enqueueRequest (Volley's ExecutorDelivery.postResponse, private Request fields): moved to BillingParamsParts.java.

    public static String stripGcmPrefix(String rawKey) {
        // Removes the six characters of "gcm.n.", so "gcm.n.title" becomes "title"; long-form keys
        // such as "gcm.notification.title" come back unchanged.
        if (rawKey.startsWith("gcm.n.")) {
            return rawKey.substring(6);
        }
        return rawKey;
    }

    // removeRecyclerChildAt (RecyclerView's package-private dispatchChildDetached): moved to BillingParamsParts.java.

    /**
     * Add Migrations
     *
     * @param migrationArr Array of {@link Migration} to add
     */
    public void addMigrations(Migration... migrationArr) {
        // Builds a two-level map from start version to a TreeMap of end version to migration, so
        // the end versions for one start stay sorted; for example 1 to 2 and 1 to 3 both land
        // under key 1.
        Intrinsics.checkNotNullParameter(migrationArr, "migrations");
        for (Migration migration : migrationArr) {
            int startVersion = migration.startVersion;

            LinkedHashMap linkedHashMap = (LinkedHashMap) this.target;
            // The inner map is created on first use of a start version and reused for later
            // migrations with the same start.
            Object obj = linkedHashMap.get(Integer.valueOf(startVersion));
            if (obj == null) {
                obj = new TreeMap();
                linkedHashMap.put(Integer.valueOf(startVersion), obj);
            }
            TreeMap treeMap = (TreeMap) obj;
            int endVersion = migration.endVersion;
            // A second migration for the same start and end pair replaces the first, after a
            // warning naming both.
            if (treeMap.containsKey(Integer.valueOf(endVersion))) {
                Log.w("ROOM", "Overriding migration " + ((TreeMap) obj).get(Integer.valueOf(endVersion)) + " with " + migration);
            }
            ((TreeMap) obj).put(Integer.valueOf(endVersion), migration);
        }
    }

    @Override
    public void onPurchasesUpdated() {
        // Re-renders the settings screen from the status the activity already holds; the account
        // change callback below does the same.
        HealthConnectSettingsActivity healthConnectSettingsActivity = (HealthConnectSettingsActivity) this.target;
        healthConnectSettingsActivity.updateViewState(healthConnectSettingsActivity.status);
    }

    @Override
    public void onAccountChanged() {
        HealthConnectSettingsActivity healthConnectSettingsActivity = (HealthConnectSettingsActivity) this.target;
        healthConnectSettingsActivity.updateViewState(healthConnectSettingsActivity.status);
    }

    @Override
    public void onResult(Workout workout) {
        // Ignores the workout and closes the host activity, but only while the fragment is still
        // attached and getActivity returns one.
        Activity activity = ((WorkoutEditortFragmentV7) this.target).getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    // l (NavigationView's private presenter, ScrimInsetsFrameLayout's package-private insets): moved to BillingParamsParts.java.

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        // Logs the same fixed message whatever code and data arrive.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * It prints a log message based on the result of the profile installation.
     *
     * @param resultCode The result code of the profile installation.
     * @param throwable  Throwable, but only received if resultCode represent an error.
     */
    @Override
    public void onResultReceived(int resultCode, Object throwable) {
        String str;

        // Maps codes to log names; 9 and any unlisted code map to an empty message.
        switch (resultCode) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;

            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }

        // Codes 6, 7 and 8 are logged as errors with the passed throwable attached; all other
        // codes go to the debug log, and every code is then passed on to the receiver.
        if ((resultCode != 6) && (resultCode != 7) && (resultCode != 8)) {
            Log.d("ProfileInstaller", str);
        }
        else {
            Log.e("ProfileInstaller", str, (Throwable) throwable);
        }

        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    }

    public Drawable getHomeAsUpIndicator() {
        switch (this.kind) {
            case 26:
            {
                // Kind 26 reads the platform homeAsUpIndicator attribute through the action bar
                // style from the themed context; other kinds read the appcompat attribute through
                // TintTypedArray.
                TypedArray attributes = getThemedContext().obtainStyledAttributes(null, new int[]{
                                android.R.attr.homeAsUpIndicator
                        },
                        android.R.attr.actionBarStyle, 0);
                // Index 0 is the only attribute requested; the drawable stays usable after the
                // array is recycled.
                Drawable drawable = attributes.getDrawable(0);
                attributes.recycle();
                return drawable;
            }
            default:
            {
                TintTypedArray f = TintTypedArray.obtainStyledAttributes(getThemedContext(), null,
                        new int[]{
                                R.attr.homeAsUpIndicator
                        });
                Drawable g = f.getDrawable(0);
                f.recycle();
                return g;
            }
        }
    }

    public int getParentStart() {
        // Target must be the layout manager; its left padding is where the usable area starts.
        return ((RecyclerView.LayoutManager) this.target).getPaddingLeft();
    }

    public static BillingParams obtainCollectionItem(int rowIndex, int rowSpan, int columnIndex, boolean heading, boolean selected, int columnSpan) {
        // Arguments are reordered for the platform call, which takes columnSpan before the heading
        // and selected flags; the result is wrapped with kind 11.
        return new BillingParams(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, selected), 11);
    }

    /**
     * Returns null both when the key is missing or empty and when its text is not valid JSON,
     * logging only the second case.
     */
    public JSONArray getJsonArray(String str) {
        String key = getRawValue(str);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            return new JSONArray(key);
        } catch (JSONException e) {
            Log.w("NotificationParams", "Malformed JSON for key " + stripGcmPrefix(str) + ": " + key + ", falling back to default");
            return null;
        }
    }

    public boolean getBooleanValue(String str) {
        String key = getRawValue(str);
        // True for "1" or any case of "true"; a missing key gives null, which parseBoolean treats
        // as false.
        return "1".equals(key) || Boolean.parseBoolean(key);
    }

    /**
     * For example "12" gives 12, while "1.5" or "abc" logs a warning and gives null, as does a
     * missing key.
     */
    public Integer getIntValue(String str) {
        String key = getRawValue(str);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException unused) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripGcmPrefix(str) + "(" + key + ") into an int");
            return null;
        }
    }

    /**
     * Reads the event time in either key form; a value such as "1700000000000" parses to a Long,
     * and a non-numeric one logs and gives null.
     */
    public Long getEventTime() {
        String value = getRawValue("gcm.n.event_time");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException unused) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripGcmPrefix("gcm.n.event_time") + "(" + value + ") into a long");
            return null;
        }
    }

    /**
     * Appends "_loc_key" to the base key and reads it in either key form through getRawValue.
     */
    public String getLocKey(String str) {
        return getRawValue(str.concat("_loc_key"));
    }

    @Override
    public String format(float value) {
        ReportsFragment reportsFragment = (ReportsFragment) this.target;
        // Picks the unit from the fragment's current field code; codes 79 and 80 share the rounded
        // format, 101 truncates toward zero so 3.9 prints as "3", and unlisted codes give an empty
        // label.
        switch (reportsFragment.fieldState.getPartSize()) {
            case 32:
                return reportsFragment.unitFormatter.formatDistancePrecise(value, true);
            case 39:
                return UnitFormatter.formatDuration((long) value);
            case 48:
                return reportsFragment.unitFormatter.formatSpeed(value, true);
            case 54:
                return reportsFragment.unitFormatter.formatPace(value, true);
            case 56:
                return reportsFragment.unitFormatter.formatAltitude(value, true, false);
            case 79:
                return reportsFragment.unitFormatter.formatRounded(value, true);
            case 80:
                return reportsFragment.unitFormatter.formatRounded(value, true);
            case 100:
                return reportsFragment.unitFormatter.formatEnergy(value, true);
            case 101:
                return (int) value + "";
            default:
                return "";
        }

    }

    /**
     * Runs a read phase and then a write phase, each gated on its own permission and API 29 or
     * higher, and each catching and reporting its own failures so a failed read does not stop the
     * write. The read phase pulls Health Connect entries into the local database; the write phase
     * pushes local entries to Health Connect and removes its records from the last 30 days that no
     * local entry matches.
     */
    public void syncBodyFatHealthData() {
        HashSet permissions = new HashSet<>();
        permissions.add("android.permission.health.READ_BODY_FAT");

        ContextHolder healthHelper = (ContextHolder) this.target;
        boolean healthAvail = healthHelper.client != null;
        Context context = (Context) healthHelper.context;

        if (healthAvail && healthHelper.hasPermissions(permissions)) {
            try {
                if ((healthHelper.client != null) && (Build.VERSION.SDK_INT >= 29)) {
                    MatDbProviderUtils dbHelper = new MatDbProviderUtils(context);
                    // The stored list saved with flag true feeds both readers, which match Health
                    // Connect records and local rows against it.
                    ArrayList<WeightEntry> allEntries = Diagnostics.loadStoredEntries(context, true);
                    ArrayList<WeightEntry> hcEntries = Diagnostics.readHealthConnectEntries(context, (HealthConnectClient) healthHelper.client, allEntries);
                    ArrayList<WeightEntry> localEntries = Diagnostics.readLocalEntries(dbHelper, allEntries, false);

                    // HC Entries
                    for (WeightEntry fileEntry : hcEntries) {
                        long accountId = fileEntry.localId;
                        Object fileBodyMeas = fileEntry.measurement;

                        // A localId of -1 marks a Health Connect entry not yet linked to a local
                        // row.
                        if (accountId != -1) {
                            // look for changes and update local db
                            for (WeightEntry localEntry : localEntries) {
                                if (accountId == localEntry.localId) {
                                    // The Health Connect copy overwrites the local row only when
                                    // strictly newer; for example 2000 against 1500 saves it,
                                    // while equal times keep the local row.
                                    if ((fileEntry.lastModified > localEntry.lastModified) && (fileBodyMeas != null)) {
                                        dbHelper.saveBodyMeasurement((BodyMeasurement) fileBodyMeas, 3);
                                    }
                                    break;
                                }
                            }
                        }
                        else {  // new entry from HC
                            if (fileBodyMeas != null) {
                                dbHelper.saveBodyMeasurement((BodyMeasurement) fileBodyMeas, 3); // insert in local db
                                // Linking the new row's id here must happen before the local loop
                                // below, which would otherwise see the just-inserted row as absent
                                // from Health Connect and delete it.
                                fileEntry.localId = ((BodyMeasurement) fileBodyMeas).localId; // link new entry to local db
                            }
                        }
                    }

                    // local Entries
                    for (WeightEntry localEntry : localEntries) {
                        // A local row whose id no Health Connect entry carries is treated as
                        // removed there and deleted locally.
                        boolean withinHcEntries = false;
                        for (WeightEntry hcEntry : hcEntries) {
                            if (localEntry.localId == hcEntry.localId) {
                                withinHcEntries = true;
                                break;
                            }
                        }
                        if (!withinHcEntries) {
                            Object localBodyMeas = localEntry.measurement;
                            if (localBodyMeas != null) {
                                dbHelper.deleteBodyMeasurement((BodyMeasurement) localBodyMeas);
                            }
                        }
                    }

                    // Saves the Health Connect list, now carrying the new links, as the stored
                    // state for the next read.
                    Diagnostics.storeEntries(context, hcEntries, true);
                }
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }

        HashSet pw = new HashSet<>();
        pw.add("android.permission.health.WRITE_BODY_FAT");

        if ((healthHelper.client != null) && healthHelper.hasPermissions(pw)) {
            if ((healthHelper.client != null) && (Build.VERSION.SDK_INT >= 29)) {
                try {
                    // 30 days in milliseconds is 2,592,000,000, counted back from now.
                    long oneMonthAgo = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000);

                    ArrayList<WeightEntry> hcEntries = Diagnostics.loadStoredEntries(context, false);
                    // keep the entries of the last 30 days, one per time
                    ArrayList<WeightEntry> hcEntries30Days = new ArrayList<>();
                    HashSet<Long> hash = new HashSet<>();
                    for (WeightEntry hcEntry : hcEntries) {
                        long hcTimestamp = hcEntry.startTime;
                        if (hcTimestamp > oneMonthAgo) {
                            // Keeps only the first entry for each start time, so later duplicates
                            // with the same timestamp are skipped.
                            if (!hash.contains(hcTimestamp)) {
                                hcEntries30Days.add(hcEntry);
                                hash.add(hcEntry.startTime);
                            }
                        }
                    }

                    // local Health DB entries
                    MatDbProviderUtils dbHelper = new MatDbProviderUtils(context);
                    ArrayList<WeightEntry> allEntries = Diagnostics.readLocalEntries(dbHelper, hcEntries, true);

                    // write HC entries
                    ArrayList<WeightEntry> updatedEntries = new ArrayList<>();
                    BodyMeasurement bodyMea;
                    for (WeightEntry localEntry : allEntries) {
                        boolean found = false;
                        for (WeightEntry hcEntry : hcEntries30Days) {
                            // Entries are paired by start time alone; the first match ends the
                            // inner search.
                            if (localEntry.startTime != hcEntry.startTime) continue; // same time?
                            found = true;
                            // A strictly newer local entry overwrites the Health Connect record;
                            // the existing record id is kept.
                            if (localEntry.lastModified > hcEntry.lastModified) { // more recent?
                                bodyMea = (BodyMeasurement) localEntry.measurement;
                                // overwrite with the most recent entry
                                Diagnostics.writeHealthConnectEntry(context, (HealthConnectClient) healthHelper.client, bodyMea);
                            }
                            break;
                        }
                        // An entry with no record at that time is written as new and keeps the id
                        // returned by the write, so the next run can match it.
                        if (!found) {
                            bodyMea = (BodyMeasurement) localEntry.measurement;
                            localEntry.recordId = Diagnostics.writeHealthConnectEntry(context, (HealthConnectClient) healthHelper.client, bodyMea).id;
                        }
                        // Every local entry is kept for the stored state, whether it was written,
                        // overwritten or left as is.
                        updatedEntries.add(localEntry);
                    }

                    // remove obsolete HC entries
                    boolean found;
                    for (WeightEntry hcEntry : hcEntries30Days) {
                        found = false;
                        for (WeightEntry unique_id : allEntries) {
                            // Records are matched to local entries by record id; a record in the
                            // 30-day window that no local entry carries is deleted.
                            if (hcEntry.recordId.equals(unique_id.recordId)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            HealthConnectClient client = (HealthConnectClient) healthHelper.client;
                            String recordId = hcEntry.recordId;
                            KClass kClass = Reflection.getOrCreateKotlinClass(BodyFatRecord.class);
                            LinkedList MatDatabase = new LinkedList<>();
                            MatDatabase.add(recordId);
                            try {
                                // runBlocking holds the calling thread until the delete returns;
                                // the record is deleted by id, with an empty client id list.
                                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                                        client.deleteRecords(kClass, MatDatabase, Collections.emptyList(), continuation));
                            } catch (Exception e) {
                                CrashReporter.report(e);
                                Log.e("BodyFatFunctions", "Health Connect deleteHealthConnectData failed", e);
                            }
                        }
                    }

                    // Saves the local entries with their record ids as the stored state read by
                    // the next write phase.
                    Diagnostics.storeEntries(context, updatedEntries, false);
                }
                catch (Exception te) {
                    CrashReporter.report(te);
                }
            }
        }
    }

    public Object[] getLocArgs(String str) {
        // Reads the "_loc_args" array for the key and turns each element into text, so ["5","km"]
        // gives {"5","km"}; a missing or malformed array gives null.
        JSONArray jsonArray = getJsonArray(str.concat("_loc_args"));
        if (jsonArray == null) {
            return null;
        }

        String[] strArr = new String[jsonArray.length()];
        for (int i = 0; i < strArr.length; i++) {
            strArr[i] = jsonArray.optString(i);
        }

        return strArr;
    }

    public int[] getLightSettings() {
        int parseColor;
        JSONArray jsonArray = getJsonArray("gcm.n.light_settings");
        if (jsonArray == null) {
            return null;
        }

        // Expects exactly three elements: a color string then two integers, so ["#FF0000", 100,
        // 200] gives {0xFFFF0000, 100, 200}; non-numeric later elements become 0.
        int[] iArr = new int[3];
        try {
            if (jsonArray.length() != 3) {
                throw new JSONException("lightSettings don't have all three fields");
            }

            // An unknown color name throws IllegalArgumentException, caught below to give null.
            parseColor = Color.parseColor(jsonArray.optString(0));
            // A parsed value equal to Color.BLACK is rejected as well.
            if (parseColor == Color.BLACK) {
                throw new IllegalArgumentException("Transparent color is invalid");
            }

            iArr[0] = parseColor;
            iArr[1] = jsonArray.optInt(1);
            iArr[2] = jsonArray.optInt(2);
            return iArr;
        } catch (IllegalArgumentException e) {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". " + e.getMessage() + ". Skipping setting LightSettings");
            return null;
        } catch (JSONException e2) {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". Skipping setting LightSettings");
            return null;
        }
    }

    public long[] getVibrateTimings() {
        JSONArray jsonArray = getJsonArray("gcm.n.vibrate_timings");
        if (jsonArray == null) {
            return null;
        }

        try {
            // At least two timings are needed, so [0, 500, 200, 500] passes while [500] or [] logs
            // and gives null; non-numeric elements become 0.
            if (jsonArray.length() <= 1) {
                throw new JSONException("vibrateTimings have invalid length");
            }

            int length = jsonArray.length();
            long[] jArr = new long[length];
            for (int i = 0; i < length; i++) {
                jArr[i] = jsonArray.optLong(i);
            }

            return jArr;
        } catch (JSONException | NumberFormatException e) {
            Log.w("NotificationParams", "User defined vibrateTimings is invalid: " + jsonArray + ". Skipping setting vibrateTimings.");
            return null;
        }
    }

    public String getRawValue(String key) {
        // Needs kind 14, where target is the copied Bundle.
        BaseBundle baseBundle = (Bundle) this.target;
        // The exact key wins; only when it is absent and starts with "gcm.n." is the long
        // "gcm.notification." form tried, and if neither exists getString returns null.
        if (!baseBundle.containsKey(key)) {
            if (key.startsWith("gcm.n.")) {
                String longKey = !key.startsWith("gcm.n.") ? key : key.replace("gcm.n.", "gcm.notification.");
                if (baseBundle.containsKey(longKey)) {
                    key = longKey;
                }
            }
        }
        return baseBundle.getString(key);
    }

    /**
     * Kind 26 uses the platform action bar; every other kind uses the support delegate, whose bar
     * is set up before it is read. A missing bar gives false.
     */
    public boolean isHomeAsUpEnabled() {
        switch (this.kind) {
            case 26:
            {
                ActionBar actionBar = ((Activity) this.target).getActionBar();
                // Bit 4 is ActionBar.DISPLAY_HOME_AS_UP; a missing platform bar gives false.
                return (actionBar != null) && ((actionBar.getDisplayOptions() & 4) != 0);
            }
            default:
            {
                AppCompatDelegate delegate = (AppCompatDelegate) this.target;
                androidx.appcompat.app.ActionBar supportActionBar = delegate.getSupportActionBar();
                return (supportActionBar != null) && ((supportActionBar.getDisplayOptions() & 4) != 0);
            }
        }
    }

    // hideViewAndReset (Snackbar's protected dispatchDismiss): moved to BillingParamsParts.java.

    public File[] listApprovedFiles() {
        // getDir creates the private directory if needed; listFiles returns null when it cannot be
        // read, which ends in an empty array.
        File listFiles = ((Context) this.target).getDir("ACRA-approved", 0);
        Intrinsics.checkNotNullExpressionValue(listFiles, "context.getDir(APPROVED_\u2026ME, Context.MODE_PRIVATE)");

        File[] fileArr = listFiles.listFiles();
        if (fileArr != null) {
            // The copy is sorted with comparator mode 3, and only when there are two or more
            // files; zero or one file keep their listing order.
            SpeedComparator speedComparator = new SpeedComparator(3);
            if (fileArr.length != 0) {
                fileArr = (File[]) Arrays.copyOf(fileArr, fileArr.length);
                Intrinsics.checkNotNullExpressionValue(fileArr, "copyOf(this, size)");
                if (fileArr.length > 1) {
                    Arrays.sort(fileArr, speedComparator);
                }
            }

            // Round-trips the sorted array through a list into a fresh array, so the caller gets
            // its own array.
            Object mutableList = Arrays.asList(fileArr);
            Object result = ((Collection) mutableList).toArray(new File[0]);
            if (result != null) {
                return (File[]) result;
            }
        }

        return new File[0];
    }

    @Override
    public void onActivityResult(Object activityResult) {
        ActivityResult activityResult2 = (ActivityResult) activityResult;
        // Only RESULT_OK (-1) is handled; a cancelled pick leaves settings untouched.
        if (activityResult2.getResultCode() == -1) {
            Intent intent = activityResult2.getData();
            Uri data = intent.getData();
            FolderSettingsFragment settingsFragment = (FolderSettingsFragment) this.target;

            SharedPreferences.Editor edit = settingsFragment.preferences.edit();
            // The chosen folder URI is saved as text before access is taken, then the fragment is
            // told of the choice.
            edit.putString(settingsFragment.getString(2131952947), data.toString());
            edit.apply();

            // Keeps only the read and write grant bits of the result intent; taking them as
            // persistable keeps folder access across restarts.
            int flags = (intent.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

            settingsFragment.getActivity().getContentResolver().takePersistableUriPermission(data, flags);
            settingsFragment.onFolderSelected(data);
        }

    }

    public void setHomeAsUpIndicatorAndDescription(Drawable iconPlay, int descRes) {
        // Kind 26 sets icon and description on the platform bar, other kinds on the support bar; a
        // missing bar leaves nothing changed.
        switch (this.kind) {
            case 26:
            {
                ActionBar actionBar = ((Activity) this.target).getActionBar();
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(iconPlay);
                    actionBar.setHomeActionContentDescription(descRes);
                }
                break;
            }
            default:
            {
                AppCompatDelegate delegate = (AppCompatDelegate) this.target;
                androidx.appcompat.app.ActionBar supportActionBar = delegate.getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setHomeAsUpIndicator(iconPlay);
                    supportActionBar.setHomeActionContentDescription(descRes);
                }
            }
        }
    }

    public Context getThemedContext() {
        // Kind 26 falls back to the activity itself when it has no action bar; other kinds take
        // the themed context from the delegate's drawer toggle support.
        switch (this.kind) {
            case 26:
            {
                Activity activity = (Activity) this.target;
                ActionBar actionBar = activity.getActionBar();
                return actionBar != null ? actionBar.getThemedContext() : activity;
            }
            default:
                return ((AppCompatDelegate) this.target).getDrawerToggleDelegate().getActionBarThemedContext();
        }
    }

    public int getChildEnd(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

        // Adds the right margin to the decorated right edge, so 300 with an 8 margin gives 308.
        return ((RecyclerView.LayoutManager) this.target).getDecoratedRight(view) + layoutParams.rightMargin;
    }

    public int getChildStart(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

        // Subtracts the left margin from the decorated left edge, so 20 with an 8 margin gives 12.
        return ((RecyclerView.LayoutManager) this.target).getDecoratedLeft(view) - layoutParams.leftMargin;
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        SpXZalreTecPreference zalreTecPreference = (SpXZalreTecPreference) preference;

        // Reads the weight under the profile's read lock and caches it in the preference before
        // building the summary.
        UserProfile settings = zalreTecPreference.measureHelper;
        ReentrantReadWriteLock lock = settings.weightLock;
        lock.readLock().lock();
        float f;
        try {
            f = settings.weight;
        } finally {
            lock.readLock().unlock();
        }
        zalreTecPreference.value = f;

        // A negative weight means none is set and shows a fixed string resource; otherwise the
        // weight is formatted with its unit.
        return f < 0.0f ? ((InitialXPreferenceFragment) this.target).getString(2131953030) : ((InitialXPreferenceFragment) this.target).unitFormatter.formatWeight(f, true);
    }

    public int getParentEnd() {
        RecyclerView.LayoutManager linearLayoutManager = (RecyclerView.LayoutManager) this.target;
        // The usable right edge is width minus right padding, so 1080 with 16 padding gives 1064.
        return linearLayoutManager.getWidth() - linearLayoutManager.getPaddingRight();
    }

    public View getChildAt(int index) {
        // Indexes the layout manager's attached children, counted from 0.
        return ((RecyclerView.LayoutManager) this.target).getChildAt(index);
    }

    /**
     * On State Changed
     * <p>
     * The callback for state listener implementation.
     */
    @Override
    public void onStateChanged() {
    }
}
