/*
 * Adapts one object to many unrelated callback interfaces by forwarding each call to `target`,
 * whose expected type depends on the constructor or `kind` that built the instance. Most methods
 * cast `target` straight to the type they need, so an instance only works for the group of methods
 * that matches what it wraps. The interval methods `updateState`, `updateMode` and
 * `updateFromSession` all work on one shared `IntervalState`: they set up and feed its waypoint
 * totals, and `applyInterpolation` turns those totals into goal progress or a position within the
 * workout's intervals. Other groups run Room queries that fill maps keyed by work spec id, read
 * and write key-value settings through a `ContentResolver`, handle window insets and menu hover
 * timing, format chart values, and sync exercise records with Health Connect.
 */
package app.billing.model;

import app.chart.UnitFormatter;
import app.chart.ViewCallback;
import app.chart.ResultCallback;
import app.chart.view.ValueFormatter;
import app.format.NumberLabelFormatter;
import app.log.CrashReporter;
import app.model.WeightEntry;
import app.reports.ReportsFragment;
import app.scoping.DelegateProvider;
import app.workout.model.GoalItem;
import app.workout.model.IntervalState;
import app.workout.model.Workout;
import app.workout.model.SportItem;
import app.workout.model.WorkoutInterval;
import compat.ContentInfoSource;
import compat.InsetsCompat;
import compat.InsetsListener;
import compat.PlanTaskOwner;
import compat.ServiceHost;
import compat.ViewHelper;
import coordinator.ChildLayoutParams;
import coordinator.InsetsLayout;
import editing.EditableFactoryHolder;
import editing.TextWatcherAdapter;
import healthconnect.HealthConnectMappers;
import health.ContextHolder;
import helpers.JsonParser;
import insets.InsetsControllerImpl;
import insetsview.InsetsHolder;
import menu.DelayedClose;
import menu.MenuEntry;
import menu.MenuHandler;
import menu.MenuNode;
import menu.MenuNodeState;
import popup.MenuCallback;
import popup.ValueSupplier;
import records.RecordHolder;
import strings.ActionType;
import ui.splits.SplitListFragment;
import androidx.core.util.Preconditions;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;
import androidx.health.connect.client.HealthConnectClient;
import androidx.preference.Preference;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.work.Data;
import androidx.work.impl.WorkDatabase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.internal.play_billing.zze;
import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.activity.EquipmentEditorActivity;
import com.mivatec.fragments.preferences.InitialXPreferenceFragment;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;
import com.mivatec.settings.SpXNumeric2Preference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

public final class Dispatcher implements InsetsListener, ActivityResultCallback, Preference.SummaryProvider, ProductDetailsResponseListener, ContentInfoSource, ValueFormatter, ResultCallback, MenuCallback, ViewCallback, DelegateProvider, PopupMenu.OnMenuItemClickListener, ValueSupplier, androidx.appcompat.widget.SearchView.OnSuggestionListener {
    /**
     * Shared instance, null until the first `getInstance` call creates it.
     */
    public static Dispatcher instance;
    // Selects which of the wrapped behaviours this instance provides.
    public final int kind;
    /**
     * The wrapped object each callback acts on; `Dispatcher(int)` leaves it null, and every other
     * constructor assigns it.
     */
    public Object target;

    /**
     * `target` stays null, so the caller must assign it before calling any method that casts it.
     */
    public Dispatcher(int i) {
        this.kind = i;
    }

    /**
     * The first call builds a kind-21 instance wrapping `NumberLabelFormatter(6)`, and every later
     * call returns that same object.
     */
    public static Dispatcher getInstance() {
        if (instance == null) {
            Dispatcher dispatcher = new Dispatcher(21);
            dispatcher.target = new NumberLabelFormatter(6);
            instance = dispatcher;
        }
        return instance;
    }

    /**
     * Advances goal or interval progress from the latest waypoint values; it mutates the given
     * state in place and only acts when item is a GoalItem or an interval Workout.
     */
    public static final void applyInterpolation(IntervalState intervalState) {
        SportItem item = intervalState.item;
        if (item instanceof GoalItem) {
            SportItem item2 = intervalState.item;
            int goalType = ((GoalItem) item2).goalType;
            long time = intervalState.waypointTime;
            double distance = intervalState.waypointDistance;
            double energy = intervalState.energy;
            double ascent = intervalState.ascent;
            // `fromCode` maps the goal type to a case: 1 compares elapsed time, 2 distance, 3
            // energy and 4 ascent. Any other result leaves `progress` as it was, though
            // `isFinished` is still recomputed below.
            switch (ActionType.fromCode(goalType)) {
                case 1:
                    intervalState.progress = time / ((GoalItem) item2).targetValue;
                    if (intervalState.progress > 1.0d) {
                        intervalState.progress = 1.0d;
                        break;
                    }
                    break;
                case 2:
                    // Progress is the measured value divided by the goal's target and capped at
                    // 1.0. For example, a distance of 2500 against a target of 5000 gives 0.5,
                    // while 6000 against 5000 gives 1.2, which is clamped to 1.0.
                    intervalState.progress = distance / ((GoalItem) item2).targetValue;
                    if (intervalState.progress > 1.0d) {
                        intervalState.progress = 1.0d;
                        break;
                    }
                    break;
                case 3:
                    intervalState.progress = energy / ((GoalItem) item2).targetValue;
                    if (intervalState.progress > 1.0d) {
                        intervalState.progress = 1.0d;
                        break;
                    }
                    break;
                case 4:
                    intervalState.progress = ascent / ((GoalItem) item2).targetValue;
                    if (intervalState.progress > 1.0d) {
                        intervalState.progress = 1.0d;
                        break;
                    }
                    break;
            }
            double progress = intervalState.progress;
            boolean finished = true;
            if (progress < 1.0d) {
                finished = false;
            }
            intervalState.isFinished = finished;
            // State 3 moves to 4 only once progress has reached the target; any other state code
            // is left unchanged.
            if (intervalState.stateCode == 3 && progress >= 1.0d) {
                intervalState.stateCode = 4;
            }
        } else if (item instanceof Workout) {
            // Starting at `intervalCounter`, one call can pass several interval boundaries if the
            // new waypoint jumps past them. The loop stops when the current interval is not yet
            // finished, or when it ends exactly on the waypoint but is not the last interval.
            while (intervalState.intervalCounter < ((Workout) intervalState.item).intervals.size()) {
                WorkoutInterval workoutInterval = (WorkoutInterval) ((Workout) intervalState.item).intervals.get(intervalState.intervalCounter);
                // When an interval is entered, it starts at the accumulated sums. A type 1
                // (distance) interval ends `size` further along in distance, with start and end
                // time both equal to `sumTime`. A type 2 (time) interval ends `size` later in
                // time, with start and end distance both equal to `sumDistance`.
                if (intervalState.newInterval) {
                    intervalState.newInterval = false;
                    int intervalType = workoutInterval.intervalType;
                    if (intervalType == 1) {
                        intervalState.intervalEndTime = intervalState.sumTime;
                        intervalState.intervalStartTime = intervalState.sumTime;
                        double startDistance = intervalState.sumDistance;
                        intervalState.intervalStartDistance = startDistance;
                        intervalState.intervalEndDistance = startDistance + workoutInterval.size;
                    } else if (intervalType == 2) {
                        long startTime = intervalState.sumTime;
                        intervalState.intervalStartTime = startTime;
                        intervalState.intervalEndTime = startTime + ((long) workoutInterval.size);
                        intervalState.intervalEndDistance = intervalState.sumDistance;
                        intervalState.intervalStartDistance = intervalState.sumDistance;
                    }
                }
                int intervalType = workoutInterval.intervalType;
                if (intervalType == 1) {
                    double distance = intervalState.waypointDistance;
                    double endDistance = intervalState.intervalEndDistance;
                    if (distance >= endDistance) {
                        // On an exact hit, the sums take the waypoint values. Only the last
                        // interval advances the counter here; any other interval stays current
                        // until a later waypoint overshoots its end.
                        if (distance == endDistance) {
                            intervalState.sumDistance = distance;
                            intervalState.sumTime = intervalState.waypointTime;
                            if (intervalState.intervalCounter == ((Workout) intervalState.item).intervals.size() - 1) {
                                intervalState.intervalCounter++;
                                intervalState.newInterval = true;
                            } else {
                                break;
                            }
                        } else {
                            // On an overshoot, the distance total is clamped to the boundary and
                            // the time total is interpolated linearly. For example, with start
                            // 1000 at time 0, end 2000, and a waypoint of 2500 at time 300000, the
                            // fraction is 1000/1500, so `sumTime` becomes 200000 before the next
                            // interval is entered.
                            intervalState.sumDistance = endDistance;
                            double startDistance = intervalState.intervalStartDistance;
                            long time = intervalState.waypointTime;
                            long startTime = intervalState.intervalStartTime;
                            intervalState.sumTime = ((long) ((time - startTime) * ((endDistance - startDistance) / (distance - startDistance)))) + startTime;
                            intervalState.intervalCounter++;
                            intervalState.newInterval = true;
                        }
                    } else {
                        // The boundary is not yet reached, so the sums follow the waypoint and the
                        // loop stops.
                        intervalState.sumDistance = distance;
                        intervalState.sumTime = intervalState.waypointTime;
                        break;
                    }
                } else if (intervalType == 2) {
                    // The waypoint time is rounded to the nearest multiple of 1000 before it is
                    // compared, so 59600 counts as 60000 and reaches an end time of 60000 exactly.
                    if ((long) (double) Math.round(intervalState.waypointTime / 1000.0d) * 1000L >= intervalState.intervalEndTime) {
                        long roundedTime = (long) (double) Math.round(intervalState.waypointTime / 1000.0d) * 1000L;
                        long endTime = intervalState.intervalEndTime;
                        if (roundedTime == endTime) {
                            intervalState.sumDistance = intervalState.waypointDistance;
                            intervalState.sumTime = intervalState.waypointTime;
                            if (intervalState.intervalCounter == ((Workout) intervalState.item).intervals.size() - 1) {
                                intervalState.intervalCounter++;
                                intervalState.newInterval = true;
                            } else {
                                break;
                            }
                        } else {
                            // On an overshoot, the distance is interpolated at the end time. For
                            // example, with start 0 ms and distance 0, end 60000, and a waypoint
                            // at 90000 with distance 300, the fraction is 60000/90000, so
                            // `sumDistance` becomes 200 and `sumTime` becomes 60000.
                            long startTime = intervalState.intervalStartTime;
                            double fraction = (double) (endTime - startTime) / (intervalState.waypointTime - startTime);
                            double distance = intervalState.waypointDistance;
                            double startDistance = intervalState.intervalStartDistance;
                            intervalState.sumDistance = ((distance - startDistance) * fraction) + startDistance;
                            intervalState.sumTime = endTime;
                            intervalState.intervalCounter++;
                            intervalState.newInterval = true;
                        }
                    } else {
                        // The end is not yet reached, so the sums follow the waypoint and the loop
                        // stops.
                        intervalState.sumDistance = intervalState.waypointDistance;
                        intervalState.sumTime = intervalState.waypointTime;
                        break;
                    }
                }
            }
            boolean finished;
            // The workout counts as finished once the counter has moved past the last interval;
            // with an empty interval list that is true at once.
            if (intervalState.intervalCounter >= ((Workout) intervalState.item).intervals.size()) {
                finished = true;
            } else {
                finished = false;
            }
            intervalState.isFinished = finished;
            // As with goals, state 3 becomes 4 only on completion.
            if (intervalState.stateCode == 3 && intervalState.intervalCounter >= ((Workout) intervalState.item).intervals.size()) {
                intervalState.stateCode = 4;
            }
        }
    }

    @Override // compat.ContentInfoSource
    public final ClipData getClip2() {
        // Kind 10 only: reads the clip from the wrapped `ContentInfo`.
        return ((ContentInfo) this.target).getClip();
    }

    @Override // app.chart.ResultCallback
    public final void onResult(app.workout.Workout workout) {
        // The `workout` argument is ignored; the call just finishes the wrapped editor fragment.
        WorkoutEditortFragmentV7.finishWorkout((WorkoutEditortFragmentV7) this.target);
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        ProxyBillingActivity proxyBillingActivity = (ProxyBillingActivity) this.target;
        // Throws `NullPointerException` here if `target` was never set.
        proxyBillingActivity.getClass();
        Intent intent = activityResult.getData();
        // `zzc` is derived by `zze.zza` from the result intent; it is both sent to the receiver
        // and used in the log below.
        int zzc = zze.zza(intent, "ProxyBillingActivity");
        ResultReceiver resultReceiver = proxyBillingActivity.getIntent().getParcelableExtra("alternative_billing_only_dialog_result_receiver");
        // The receiver comes from the launching intent's extras. It gets the value together with
        // the result's extras, or a null bundle when the result carries no intent.
        if (resultReceiver != null) {
            Bundle bundle;
            if (intent == null) {
                bundle = null;
            } else {
                bundle = intent.getExtras();
            }
            resultReceiver.send(zzc, bundle);
        }
        int i = activityResult.getResultCode();
        // Logs unless the activity result is -1 (`RESULT_OK`) and `zzc` is 0.
        if (i != -1 || zzc != 0) {
            String str = "ProxyBillingActivity";
            zze.zzl(str, "Alternative billing only dialog finished with resultCode " + i + " and billing's responseCode: " + zzc);
        }
        // The proxy activity finishes in every case, after the receiver has been notified.
        proxyBillingActivity.finish();
    }

    @Override // popup.MenuCallback
    public final void onMenuAction(MenuNode entry, MenuItem item) {
        ((MenuHandler) this.target).handler.removeCallbacksAndMessages(entry);
    }

    @Override // compat.ContentInfoSource
    public final int getFlags2() {
        return ((ContentInfo) this.target).getFlags();
    }

    /**
     * For each work spec id key, appends to that key's `ArrayList` a `Data` decoded from each
     * matching `progress` blob. Rows whose id is not a key are skipped, and an empty map returns
     * without querying.
     */
    public final void loadWorkProgress(HashMap map) {
        Set keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        // Above 999 keys, one `IN` list would exceed SQLite's traditional bound-parameter limit.
        // The map is therefore handed to `processInChunks` with a `BatchLoader` in mode 1, and
        // this call runs no query itself; `loadWorkTags` uses mode 0.
        if (map.size() > 999) {
            BatchLoader batchLoader = new BatchLoader(this, 1);
            JsonParser.processInChunks(map, batchLoader);
            return;
        }
        StringBuilder begin = new StringBuilder("SELECT `progress`,`work_spec_id` FROM `WorkProgress` WHERE `work_spec_id` IN (");
        int size = keySet.size();
        // Adds one `?` per key. Bind indexes start at 1 because SQLite parameters are 1-based.
        StringUtil.appendPlaceholders(begin, size);
        begin.append(")");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(begin.toString(), size);
        int i = 1;
        Iterator it = keySet.iterator();
        while (it.hasNext()) {
            statement.bindString(i, (String) it.next());
            i++;
        }
        Cursor query = DBUtil.query((WorkDatabase) this.target, statement, false);
        try {
            int columnIndex = CursorUtil.getColumnIndex(query, "work_spec_id");
            // If the id column is missing, the method returns with no rows added; the `finally`
            // block still closes the cursor.
            if (columnIndex == -1) {
                return;
            }
            while (query.moveToNext()) {
                ArrayList arrayList = (ArrayList) map.get(query.getString(columnIndex));
                if (arrayList != null) {
                    // Column 0 is `progress` because it is selected first.
                    arrayList.add(Data.fromByteArray(query.getBlob(0)));
                }
            }
        } finally {
            query.close();
        }
    }

    /**
     * Same flow as `loadWorkProgress`, but it appends each matching `tag` string to the key's
     * list.
     */
    public final void loadWorkTags(HashMap map) {
        Set keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        // Large maps go through the chunked path with `BatchLoader` mode 0.
        if (map.size() > 999) {
            BatchLoader batchLoader = new BatchLoader(this, 0);
            JsonParser.processInChunks(map, batchLoader);
            return;
        }
        StringBuilder begin = new StringBuilder("SELECT `tag`,`work_spec_id` FROM `WorkTag` WHERE `work_spec_id` IN (");
        int size = keySet.size();
        StringUtil.appendPlaceholders(begin, size);
        begin.append(")");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(begin.toString(), size);
        int i = 1;
        Iterator it = keySet.iterator();
        while (it.hasNext()) {
            statement.bindString(i, (String) it.next());
            i++;
        }
        Cursor query = DBUtil.query((WorkDatabase) this.target, statement, false);
        try {
            int columnIndex = CursorUtil.getColumnIndex(query, "work_spec_id");
            if (columnIndex == -1) {
                return;
            }
            while (query.moveToNext()) {
                ArrayList arrayList = (ArrayList) map.get(query.getString(columnIndex));
                if (arrayList != null) {
                    // Column 0 is `tag`, as it is selected first.
                    arrayList.add(query.getString(0));
                }
            }
        } finally {
            query.close();
        }
    }

    @Override // app.scoping.DelegateProvider
    public final Object get() {
        // Returns `target` as stored, whatever `kind` it was built with.
        return this.target;
    }

    @Override // compat.ContentInfoSource
    public final ContentInfo getContentInfo() {
        return (ContentInfo) this.target;
    }

    @Override // app.chart.ViewCallback
    public final void onViewChanged(View view) {
        int i = EquipmentEditorActivity.DEFAULT_FLAG;
        // The `view` argument is not used; the call refreshes the target activity's photo
        // thumbnails.
        EquipmentEditorActivity equipmentEditorActivity = (EquipmentEditorActivity) this.target;
        equipmentEditorActivity.updatePhotoThumbnails();
    }

    @Override // app.chart.view.ValueFormatter
    public final String format(float f) {
        String str;
        // Kind 12 picks a formatter for the reports chart. Every other kind treats `target` as a
        // `UnitFormatter` and formats a distance with argument 1.
        switch (this.kind) {
            case 12:
                ReportsFragment reportsFragment = (ReportsFragment) this.target;
                // Each `getPartSize` code selects a unit; any unlisted code gives an empty label.
                switch (reportsFragment.fieldState.getPartSize()) {
                    case 32:
                        str = reportsFragment.unitFormatter.formatDistancePrecise(f, false);
                        break;
                    case 39:
                        reportsFragment.unitFormatter.getClass();
                        // The float is truncated to a `long` before it is formatted as a duration.
                        str = UnitFormatter.formatDuration((long) f);
                        break;
                    case 48:
                        str = reportsFragment.unitFormatter.formatSpeed(f, false);
                        break;
                    case 54:
                        str = reportsFragment.unitFormatter.formatRounded(f, false);
                        break;
                    case 56:
                        str = reportsFragment.unitFormatter.formatEnergy(f, false);
                        break;
                    case 79:
                        // Codes 79 and 80 both format as altitude.
                        str = reportsFragment.unitFormatter.formatAltitude(f, false, false);
                        break;
                    case 80:
                        str = reportsFragment.unitFormatter.formatAltitude(f, false, false);
                        break;
                    case 100:
                        str = reportsFragment.unitFormatter.formatPace(f, false);
                        break;
                    case 101:
                        // The value is truncated toward zero, so 7.9 shows as "7".
                        str = (int) f + "";
                        break;
                    default:
                        str = "";
                        break;
                }
                break;
            default:
                return ((UnitFormatter) this.target).formatDistance(f, 1, false);
        }
        return str;
    }

    @Override // compat.ContentInfoSource
    public final int getSource2() {
        // Kind 10 only: the source reported by the wrapped `ContentInfo`.
        return ((ContentInfo) this.target).getSource();
    }

    @Override // compat.InsetsListener
    public final PlanTaskOwner onApplyWindowInsets(View v, PlanTaskOwner insets) {
        switch (this.kind) {
            case 1:
                InsetsLayout coordinatorLayout = (InsetsLayout) this.target;
                // Kind 1 only acts when the insets differ from the last ones stored, so repeated
                // identical dispatches do not request a new layout.
                if (!Objects.equals(coordinatorLayout.lastInsets, insets)) {
                    coordinatorLayout.lastInsets = insets;
                    boolean z = true;
                    if (insets.getInsetTop() <= 0) {
                        z = false;
                    }
                    coordinatorLayout.drawBehindTopInset = z;
                    // The layout skips drawing only when there is no top inset to paint behind and
                    // no background.
                    coordinatorLayout.setWillNotDraw(!z && coordinatorLayout.getBackground() == null);
                    InsetsCompat insetsCompat = insets.impl;
                    if (!insetsCompat.isConsumed()) {
                        int childCount = coordinatorLayout.getChildCount();
                        int i = 0;
                        while (true) {
                            if (i >= childCount) {
                                break;
                            }
                            WeakHashMap weakHashMap = ViewHelper.viewMap;
                            View childAt = coordinatorLayout.getChildAt(i);
                            if (childAt.getFitsSystemWindows()) {
                                if (((ChildLayoutParams) childAt.getLayoutParams()).behavior != null && insetsCompat.isConsumed()) {
                                    break;
                                }
                            }
                            i++;
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                // The insets are returned unconsumed, so later listeners see the same values.
                return insets;
            default:
                InsetsHolder insetsHolder = (InsetsHolder) this.target;
                // Only the left, right and bottom insets are copied; the top inset is not applied
                // through this path.
                insetsHolder.insetLeft = insets.getInsetLeft();
                insetsHolder.insetRight = insets.getInsetRight();
                insetsHolder.insetBottom = insets.getInsetBottom();
                insetsHolder.applyInsets();
                return insets;
        }
    }

    /**
     * Copies every listed tracking field into a new `IntervalState`. `item` and `recorder` are
     * shared by reference, not duplicated.
     */
    public final IntervalState copyState() {
        IntervalState intervalState = (IntervalState) this.target;
        intervalState.getClass();
        IntervalState intervalState2 = new IntervalState();
        intervalState2.item = intervalState.item;
        intervalState2.recorder = intervalState.recorder;
        intervalState2.intervalCounter = intervalState.intervalCounter;
        intervalState2.newInterval = intervalState.newInterval;
        intervalState2.intervalStartTime = intervalState.intervalStartTime;
        intervalState2.intervalStartDistance = intervalState.intervalStartDistance;
        intervalState2.intervalEndTime = intervalState.intervalEndTime;
        intervalState2.intervalEndDistance = intervalState.intervalEndDistance;
        intervalState2.waypointTime = intervalState.waypointTime;
        intervalState2.waypointDistance = intervalState.waypointDistance;
        intervalState2.sumTime = intervalState.sumTime;
        intervalState2.sumDistance = intervalState.sumDistance;
        intervalState2.recordingState = intervalState.recordingState;
        intervalState2.isRecovered = intervalState.isRecovered;
        intervalState2.isFinished = intervalState.isFinished;
        intervalState2.stateCode = intervalState.stateCode;
        intervalState2.progress = intervalState.progress;
        intervalState2.energy = intervalState.energy;
        intervalState2.ascent = intervalState.ascent;
        // Clears `isRecovered` on the source after copying, so the flag travels with the copy and
        // a second call returns false unless it is set again.
        intervalState.isRecovered = false;
        return intervalState2;
    }

    @Override // com.android.billingclient.api.ProductDetailsResponseListener
    public final void onProductDetailsResponse(BillingResult billingResult, List arrayList) {
        ((ProductDetailsResponseListener) this.target).onProductDetailsResponse(billingResult, arrayList);
    }

    @Override // popup.MenuCallback
    public final void onItemEntered(MenuNode entry, MenuNodeState state) {
        MenuHandler menuHandler = (MenuHandler) this.target;
        // A null token removes every pending callback on the handler, cancelling closes scheduled
        // for any menu.
        menuHandler.handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = menuHandler.entries;
        int size = arrayList.size();
        // Finds the entry's index by identity; if it is not found, nothing is scheduled.
        int i2 = 0;
        while (true) {
            if (i2 >= size) {
                i2 = -1;
                break;
            } else if (entry == ((MenuEntry) arrayList.get(i2)).menu) {
                break;
            } else {
                i2++;
            }
        }
        if (i2 == -1) {
            return;
        }
        // Schedules a `DelayedClose` 200 ms from now, with the following entry, or null when this
        // entry is the last. The runnable uses `entry` as its token so that `onMenuAction` can
        // cancel it.
        int i3 = i2 + 1;
        if (i3 < arrayList.size()) {
            DelayedClose runnable = new DelayedClose(this, (MenuEntry) arrayList.get(i3), state, entry);
            long uptimeMillis = SystemClock.uptimeMillis() + 200 + 0;
            menuHandler.handler.postAtTime(runnable, entry, uptimeMillis);
            return;
        }
        DelayedClose runnable2 = new DelayedClose(this, null, state, entry);
        long uptimeMillis2 = SystemClock.uptimeMillis() + 200 + 0;
        menuHandler.handler.postAtTime(runnable2, entry, uptimeMillis2);
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        SplitListFragment fragment = (SplitListFragment) this.target;
        // `distanceOption` keeps the raw id, even when the stored value is clamped below.
        fragment.distanceOption = itemId;
        SharedPreferences.Editor edit = fragment.preferences.edit();
        // Long-range lists save to the training key, with ids outside 0–5 stored as 5. Other lists
        // save to the lap key, with ids outside 0–4 stored as 4; for example, -1 becomes 4.
        if (fragment.isLongRange) {
            if (itemId < 0 || itemId > 5) {
                edit.putInt("laptimelist_training_key", 5);
            } else {
                edit.putInt("laptimelist_training_key", itemId);
            }
        } else if (itemId < 0 || itemId > 4) {
            edit.putInt("laptimelist_lap_key", 4);
        } else {
            edit.putInt("laptimelist_lap_key", itemId);
        }
        // `apply` writes asynchronously; the refresh below reads the fragment's field and does not
        // wait for the write.
        edit.apply();
        fragment.refreshSplits();
        return true;
    }

    @Override // androidx.appcompat.widget.SearchView.OnSuggestionListener
    public final boolean onSuggestionSelect(int position) {
        // Returning false leaves suggestion selection to the search view's default handling.
        return false;
    }

    /**
     * Kind 18, the workout list's search: a chosen suggestion's title becomes the query and is
     * submitted.
     */
    @Override // androidx.appcompat.widget.SearchView.OnSuggestionListener
    public final boolean onSuggestionClick(int position) {
        androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) this.target;
        androidx.cursoradapter.widget.CursorAdapter adapter = searchView.getSuggestionsAdapter();
        searchView.setQuery(adapter.convertToString((android.database.Cursor) adapter.getItem(position)), true);
        return true;
    }

    /**
     * Reads the `GOALID` entry from the key-value provider. Column 1 holds the value as text and
     * column 2 a type code that chooses how it is parsed. Type 2 yields a `Long`, which is
     * returned; a null cursor, no row, an empty value or an unlisted type yields -1.
     */
    public final long readGoalId() {
        Object obj = null;
        Cursor query = ((ContentResolver) this.target).query(MatDbProvider.keyValueUri, null, "key=?", new String[]{"GOALID"}, null, null);
        if (query != null) {
            try {
                if (query.getCount() > 0) {
                    query.moveToFirst();
                    String string = query.getString(0);
                    String string2 = query.getString(1);
                    // Both the key column and the value column must be non-empty before the value
                    // is parsed.
                    if (!(string == null || string.isEmpty() || string2 == null || string2.isEmpty())) {
                        switch (query.getInt(2)) {
                            case 0:
                                obj = string2;
                                break;
                            case 1:
                                obj = Integer.valueOf(string2);
                                break;
                            case 2:
                                // A value that is not a valid number throws
                                // `NumberFormatException`, which passes through the catch below
                                // after the cursor is closed.
                                obj = Long.valueOf(string2);
                                break;
                            case 3:
                                obj = Float.valueOf(string2);
                                break;
                            case 4:
                                obj = Double.valueOf(string2);
                                break;
                            case 5:
                                obj = Boolean.valueOf(string2);
                                break;
                        }
                    }
                }
            } catch (Throwable th) {
                // On failure, the cursor is closed and the original exception is rethrown; a
                // failure during close is attached as suppressed.
                try {
                    query.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        }
        if (query != null) {
            query.close();
        }
        Long l = (Long) obj;
        if (l != null) {
            return l.longValue();
        }
        return -1;
    }

    @Override // androidx.preference.Preference.SummaryProvider
    public final CharSequence provideSummary(Preference preference) {
        float f = ((SpXNumeric2Preference) preference).getCurrentValue();
        // A negative value shows the "off" string; zero or more is formatted as a height.
        return f < 0.0f ? ((InitialXPreferenceFragment) this.target).getString(R.string.off) : ((InitialXPreferenceFragment) this.target).unitFormatter.formatHeight(f);
    }

    /**
     * Upserts `j` under the key `str` as decimal text with type code 2, the same code that
     * `readGoalId` parses as a `Long`. If the provider returns a null cursor, nothing is written.
     */
    public final void writeSetting(long j, String str) {
        String l = Long.toString(j);
        ContentResolver contentResolver = (ContentResolver) this.target;
        Cursor query = ((ContentResolver) this.target).query(MatDbProvider.keyValueUri, null, "key=?", new String[]{str}, null, null);
        if (query != null) {
            try {
                int count = query.getCount();
                // An existing row is updated in place by key; otherwise a new row is inserted with
                // the key included.
                if (count > 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("value", l);
                    contentValues.put("type", 2);
                    contentResolver.update(MatDbProvider.keyValueUri, contentValues, "key=?", new String[]{str});
                } else {
                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("key", str);
                    contentValues2.put("value", l);
                    contentValues2.put("type", 2);
                    contentResolver.insert(MatDbProvider.keyValueUri, contentValues2);
                }
            } catch (Throwable th) {
                // Closes the cursor and rethrows, as in `readGoalId`.
                try {
                    query.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        }
        if (query != null) {
            query.close();
        }
    }

    /**
     * Resets tracking and installs the new item. State 1 means no item, 5 means the item has its
     * own goal, 4 means the workout's `goalUuid` matches the item's `json`, and 2 covers
     * everything else.
     */
    public final void updateState(SportItem sportItem, app.workout.Workout workout) {
        int i;
        IntervalState intervalState = (IntervalState) this.target;
        intervalState.reset();
        intervalState.item = sportItem;
        if (sportItem == null) {
            i = 1;
        } else {
            boolean z = sportItem.hasGoal;
            if (z) {
                i = 5;
            } else if (z || workout == null || !Objects.equals(sportItem.json, workout.goalUuid)) {
                i = 2;
            } else {
                i = 4;
            }
        }
        intervalState.stateCode = i;
    }

    /**
     * Maps workout status 0 to mode 0 and status 2 to mode 2; any other status, or a null workout,
     * maps to mode 1.
     */
    public final void updateMode(app.workout.Workout workout) {
        int i;
        if (workout != null) {
            int i2 = workout.status;
            if (i2 != 0) {
                if (i2 != 1) {
                    if (i2 != 2) {
                        i = 1;
                    } else {
                        i = 2;
                    }
                } else {
                    i = 1;
                }
            } else {
                i = 0;
            }
        } else {
            i = 1;
        }
        IntervalState intervalState = (IntervalState) this.target;
        // Only a switch into mode 0 from a different mode resets tracking and sets state 3, which
        // `applyInterpolation` later raises to 4 on completion. Repeating mode 0 keeps the
        // progress made so far.
        if (i == 0 && intervalState.recordingState != i) {
            intervalState.reset();
            intervalState.stateCode = 3;
        }
        intervalState.recordingState = i;
    }

    public final String toString() {
        switch (this.kind) {
            // Kind 10 wraps the `ContentInfo`'s own text in `ContentInfoCompat{…}`; other kinds
            // use `Object.toString`.
            case 10:
                StringBuilder sb = new StringBuilder();
                sb.append("ContentInfoCompat{");
                sb.append((ContentInfo) this.target);
                sb.append("}");
                return sb.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Runs only with a non-null client, the exercise write permission and API 29 or later. It
     * compares the exported-record file with local exercise data, inserts new or newer records,
     * deletes exported records whose local source is gone, and saves `keptRecords` back to the
     * file. Any failure before the final write is reported, and the file is then left unwritten.
     */
    public final void syncHealthRecords() {
        HashSet set = new HashSet<>();
        set.add("android.permission.health.WRITE_EXERCISE");
        ContextHolder contextHolder = (ContextHolder) this.target;
        if (((HealthConnectClient) contextHolder.client) != null) {
            if (contextHolder.hasPermissions(set)) {
                Context context = (Context) contextHolder.context;
                if (!(((HealthConnectClient) contextHolder.client) == null || Build.VERSION.SDK_INT < 29)) {
                    try {
                        ArrayList<WeightEntry> readWorkoutExportFile = HealthConnectMappers.readWorkoutExportFile(context);
                        JsonParser.ensureConnected((HealthConnectClient) contextHolder.client);
                        WarningAnimatorListener warningAnimatorListener = new WarningAnimatorListener(readWorkoutExportFile);
                        ArrayList arrayList2 = (ArrayList) warningAnimatorListener.keptRecords;
                        List<WeightEntry> readLocalExerciseData = HealthConnectMappers.readLocalExerciseData(context, readWorkoutExportFile);
                        Boolean saveGrantedPermissions = HealthConnectMappers.saveGrantedPermissions(context, (HealthConnectClient) contextHolder.client);
                        for (WeightEntry weightEntry : readLocalExerciseData) {
                            long j = weightEntry.localId;
                            // Previously exported entries with the same `localId` are carried over
                            // into `keptRecords`; a null `existingRecords` list skips this step.
                            List<WeightEntry> list = (List) warningAnimatorListener.existingRecords;
                            if (list != null) {
                                for (WeightEntry weightEntry2 : list) {
                                    if (weightEntry2.localId == j) {
                                        arrayList2.add(weightEntry2);
                                    }
                                }
                            }
                            boolean z = false;
                            // The first export entry with the same `recordId` decides the outcome.
                            // The record is re-inserted only if the local copy is newer, or if the
                            // timestamps are equal and `saveGrantedPermissions` returned true. A
                            // matched record is never inserted twice.
                            for (WeightEntry weightEntry3 : readWorkoutExportFile) {
                                String str = weightEntry.recordId;
                                if (str != null && str.equals(weightEntry3.recordId)) {
                                    long j2 = weightEntry.lastModified;
                                    long j3 = weightEntry3.lastModified;
                                    if (j2 > j3 || (j2 == j3 && saveGrantedPermissions != null && saveGrantedPermissions.booleanValue())) {
                                        warningAnimatorListener.addRecord(HealthConnectMappers.insertRecords(context, (HealthConnectClient) contextHolder.client, ((RecordHolder) weightEntry.holder).record));
                                    }
                                    z = true;
                                    break;
                                }
                            }
                            // A local entry with no exported match is inserted as new.
                            if (!z) {
                                warningAnimatorListener.addRecord(HealthConnectMappers.insertRecords(context, (HealthConnectClient) contextHolder.client, ((RecordHolder) weightEntry.holder).record));
                            }
                        }
                        for (WeightEntry weightEntry4 : readWorkoutExportFile) {
                            // An exported entry is deleted when no local entry still has its
                            // `localId`. Each delete failure is reported on its own, and the loop
                            // goes on with the remaining entries.
                            boolean z2 = true;
                            Iterator it = readLocalExerciseData.iterator();
                            while (it.hasNext()) {
                                if (weightEntry4.localId == ((WeightEntry) it.next()).localId) {
                                    z2 = false;
                                }
                            }
                            if (z2) {
                                try {
                                    JsonParser.deleteRecord((HealthConnectClient) contextHolder.client, weightEntry4.recordType, weightEntry4.recordId);
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("deleteRecord: ");
                                    sb.append(weightEntry4.recordType);
                                    sb.append("; ");
                                    sb.append(weightEntry4.recordId);
                                    Log.v("HealthConnectRepositoryImpl", sb.toString());
                                } catch (Exception e2) {
                                    CrashReporter.report(e2);
                                }
                            }
                        }
                        // Saves the list held in `keptRecords` as the new export file.
                        HealthConnectMappers.writeWorkoutExportFile(context, arrayList2);
                    } catch (Exception e2) {
                        CrashReporter.report(e2);
                    }
                }
            }
        }
    }

    /**
     * Copies the session's totals into the waypoint fields and interpolates. A null workout sets
     * state 2 and still interpolates using the previous waypoint values.
     */
    public final void updateFromSession(app.workout.Workout workout) {
        IntervalState intervalState = (IntervalState) this.target;
        if (workout != null) {
            intervalState.waypointDistance = workout.distanceSegments;
            intervalState.waypointTime = workout.segmentsDuration;
            intervalState.energy = workout.energy;
            intervalState.ascent = workout.thresholdClimbing;
        } else {
            intervalState.stateCode = 2;
        }
        applyInterpolation(intervalState);
    }

    /**
     * General form: stores any target with the given kind, and the caller must match the two.
     */
    public Dispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Kind 7: owns a fresh `IntervalState` for the interval-tracking methods.
     */
    public Dispatcher() {
        this.kind = 7;
        this.target = new IntervalState();
    }

    /**
     * Kind 19: keeps only the application context's `ContentResolver`, not the given context, for
     * the key-value settings methods.
     */
    public Dispatcher(Context context) {
        this.kind = 19;
        this.target = context.getApplicationContext().getContentResolver();
    }

    /**
     * Kind 11: on API 30 or later, where `WindowInsetsController` exists, it wraps the view in a
     * `ServiceHost`; older versions use `InsetsControllerImpl`.
     */
    public Dispatcher(View view) {
        this.kind = 11;
        if (Build.VERSION.SDK_INT >= 30) {
            ServiceHost host = new ServiceHost(view, 11);
            host.view = view;
            this.target = host;
            return;
        }
        this.target = new InsetsControllerImpl(view, 11);
    }

    /**
     * Kind 11 built from an existing controller, with no view attached.
     */
    public Dispatcher(WindowInsetsController windowInsetsController) {
        this.kind = 11;
        ServiceHost host = new ServiceHost(null, 11);
        host.controller = windowInsetsController;
        this.target = host;
    }

    /**
     * Kind 23: attaches a `TextWatcherAdapter` to the field and installs a shared editable
     * factory. The factory singleton is created once, using double-checked locking on
     * `EditableFactoryHolder.lock`. If loading the `ChangeWatcher` class fails, the error is
     * ignored and `changeWatcherClass` is not assigned.
     */
    public Dispatcher(EditText editText) {
        this.kind = 23;
        Preconditions.checkNotNull(editText, "editText cannot be null");
        DeleteWarningListener deleteWarningListener = new DeleteWarningListener();
        deleteWarningListener.editText = editText;
        TextWatcherAdapter textWatcherAdapter = new TextWatcherAdapter(editText);
        deleteWarningListener.textWatcher = textWatcherAdapter;
        editText.addTextChangedListener(textWatcherAdapter);
        if (EditableFactoryHolder.instance == null) {
            synchronized (EditableFactoryHolder.lock) {
                if (EditableFactoryHolder.instance == null) {
                    EditableFactoryHolder holder = new EditableFactoryHolder();
                    try {
                        EditableFactoryHolder.changeWatcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, EditableFactoryHolder.class.getClassLoader());
                    } catch (Throwable ignored) {
                    }
                    EditableFactoryHolder.instance = holder;
                }
            }
        }
        editText.setEditableFactory(EditableFactoryHolder.instance);
        this.target = deleteWarningListener;
    }

    public Dispatcher(ContentInfo contentInfo) {
        this.kind = 10;
        // Throws `NullPointerException` at once if `contentInfo` is null, rather than on first
        // use.
        contentInfo.getClass();
        this.target = contentInfo;
    }
}
