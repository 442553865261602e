/*
 * Keeps two untyped slots whose meaning depends on the constructor, and serves several unrelated
 * jobs from them: status counters backed by preferences, work tag queries and inserts, matching
 * child-view bounds, dispatching and logging billing results, and handling a consent failure. Each
 * method casts primary and secondary to the types its job needs, so a holder must only be used
 * through the methods that match how it was built. getInstance lazily builds the one holder that
 * wraps the default preferences, and its preference methods are synchronized on the holder, so
 * counter updates and the status snapshot never interleave. The view-bound methods reuse one
 * mutable zone object in secondary and refill it before every match test.
 */
package app.billing.model;

import app.billing.MenuPresenterCallback;
import app.chart.ViewCallback;
import app.dispatch.BillingParams;
import app.health.HeartRateZones;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.scoping.DelegateProvider;
import consent.ConsentError;
import consent.ConsentInfoFailureListener;
import editor.EditorHolder;
import concurrent.DeferredResult;
import provider.FailureTask;
import provider.FetchResult;
import app.share2.LayoutListener;
import app.transport.BackendRegistry;
import app.transport.SchedulerBackend;
import tracking.TrackedSource;
import recycler.BoundsCallback;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.work.impl.WorkDatabase;

import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.internal.play_billing.zzjz;
import com.google.android.gms.internal.play_billing.zzkd;
import com.google.android.gms.internal.play_billing.zzku;
import com.google.android.gms.internal.play_billing.zzli;
import com.google.android.gms.internal.play_billing.zzlk;
import com.mivatec.activity.SplashscreenActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.inject.Provider;

import org.apache.commons.math3.complex.Complex;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class SharedStateHolder implements ConsentInfoFailureListener, DelegateProvider {

    /**
     * Set by the first getInstance call and returned by every later one, which ignores the context
     * it is given.
     */
    public static SharedStateHolder instance = null;

    /**
     * The type stored here and in secondary depends on the constructor; a method called on a
     * holder built for another job throws ClassCastException at its cast.
     */
    public Object primary;
    public Object secondary;

    public SharedStateHolder(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public SharedStateHolder(final ViewGroup viewGroup, final ViewCallback callback) {
        this.primary = viewGroup;
        this.secondary = callback;

        // The listener is built with this holder, so each global layout pass of the view tree
        // reaches it.
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 2));
    }

    public SharedStateHolder(Complex complex) {
        this.primary = complex;
        // The second value starts at zero.
        this.secondary = new Complex(0.0, 0.0);
    }

    public static SharedStateHolder getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, and the default
            // preference file of that context is used.
            context = context.getApplicationContext();
            instance = new SharedStateHolder(
                    context,
                    PreferenceManager.getDefaultSharedPreferences(context)
            );
        }

        return instance;
    }

    public SharedStateHolder() {
    }

    public SharedStateHolder(BoundsCallback callback) {
        this.primary = callback;
        // Sets up the zone object that findFocusableView and checkViewVisibility overwrite on each
        // test; maxHr starts at 0.
        HeartRateZones zones = new HeartRateZones();
        zones.maxHr = 0;
        this.secondary = zones;
    }

    public SharedStateHolder(TrackedSource secondary) {
        this.secondary = new HashSet();
        // A null argument throws NullPointerException before primary is set.
        Objects.requireNonNull(secondary);
        this.primary = secondary;
    }

    /**
     * Walks child indices from i toward j, excluding j, in whichever direction j lies: i=0 and j=3
     * visits 0, 1 and 2, while i=3 and j=0 visits 3, 2 and 1. When i equals j it visits none and
     * returns null. The first child that matches matchMask is returned at once; otherwise the last
     * child that matches fallbackMask is returned. A mask of 0 skips that test.
     */
    public View findFocusableView(final int i, final int j, final int matchMask, final int fallbackMask) {
        final int parentStart = ((BoundsCallback) (this.primary)).getParentStart();
        final int parentEnd = ((BoundsCallback) (this.primary)).getParentEnd();
        final int step = (j > i) ? 1 : -1;
        View result = null;
        for (int k = i; k != j; k += step) {
            final View child = ((BoundsCallback) (this.primary)).getChildAt(k);
            final int childStart = ((BoundsCallback) (this.primary)).getChildStart(child);
            final int childEnd = ((BoundsCallback) (this.primary)).getChildEnd(child);
            // matchesMask reads the bounds from the zone's fields, so they are refilled for every
            // child before its tests.
            final HeartRateZones secondary = (HeartRateZones) (this.secondary);
            secondary.maxZone = parentStart;
            secondary.hardZone = parentEnd;
            secondary.moderateZone = childStart;
            secondary.lightZone = childEnd;
            if (matchMask != 0) {
                ((HeartRateZones) (this.secondary)).maxHr = matchMask;
                if (((HeartRateZones) (this.secondary)).matchesMask()) {
                    return child;
                }
            }
            if (fallbackMask != 0) {
                ((HeartRateZones) (this.secondary)).maxHr = fallbackMask;
                if (((HeartRateZones) (this.secondary)).matchesMask()) {
                    result = child;
                }
            }
        }
        return result;
    }

    /**
     * Missing keys read as 0, and a missing gde_key reads as an empty array. Synchronization keeps
     * the snapshot from mixing a count with the timestamp of a different update.
     */
    public synchronized JSONObject buildStatusJson() {
        int i = ((SharedPreferences) secondary)
                .getInt("sr_key", 0);
        long l = ((SharedPreferences) secondary)
                .getLong("srt_key", 0L) / 1000;
        int j = ((SharedPreferences) secondary)
                .getInt("su_key", 0);
        long l2 = ((SharedPreferences) secondary)
                .getLong("sut_key", 0L) / 1000;
        int k = ((SharedPreferences) secondary)
                .getInt("gds_key", 0);
        long l3 = ((SharedPreferences) secondary)
                .getLong("gdst_key", 0L) / 1000;
        String s = ((SharedPreferences) secondary)
                .getString("gde_key", "[]");

        JSONObject object = new JSONObject();
        try {
            object.put("version", 1);
            object.put("cc", Locale.getDefault().toString());
            object.put("sr", i);
            object.put("srt", l);
            object.put("su", j);
            object.put("sut", l2);
            object.put("gds", k);
            object.put("gdst", l3);
            // Stored text that is not valid JSON throws here, after every other field has been
            // set, so the returned object then lacks only gde.
            JSONArray array = new JSONArray(s);
            object.put("gde", array);
        } catch (Exception e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Returns each distinct tag of the given work spec id once, and an empty list for an unknown
     * id. The cursor and the pooled statement are released in finally, even when reading fails.
     */
    public ArrayList getTagsForWorkSpec(final String s) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        statement.bindString(1, s);
        final WorkDatabase workDatabase = (WorkDatabase) this.primary;
        workDatabase.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(workDatabase, statement, false);
        try {
            final ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            return list;
        }
        finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Each tag is inserted in its own transaction. If one insert throws, endTransaction rolls back
     * only that row: earlier tags stay committed and later ones are not tried.
     */
    public void insertWorkTags(final String s, final Set set) {
        Intrinsics.checkNotNullParameter(s, "id");
        Intrinsics.checkNotNullParameter(set, "tags");
        final Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            final WorkTag workTag = new WorkTag((String)iterator.next(), s);

            final WorkDatabase workDatabase = (WorkDatabase) this.primary;
            workDatabase.assertNotSuspendingTransaction();
            workDatabase.beginTransaction();
            try {
                ((EntityInsertionAdapter) this.secondary).insert(workTag);
                workDatabase.setTransactionSuccessful();
            }
            finally {
                workDatabase.endTransaction();
            }
        }
    }

    @Override
    public Object get() {
        // Builds a new registry on every call from fresh get() results of both providers.
        return new BackendRegistry(
                (Context) ((Provider) (this.primary)).get(),
                (SchedulerBackend) ((Provider) (this.secondary)).get()
        );
    }

    /**
     * The card adds its shadow padding, which its own drawable sets to these values, to its
     * content padding when the content padding is applied again. Example: left 4 with a content
     * left of 8 gives 12.
     */
    public void setCardPadding(int left, int top, int right, int bottom) {
        CardView cardView = (CardView) this.secondary;
        Rect contentPadding = new Rect(cardView.getContentPaddingLeft(), cardView.getContentPaddingTop(),
                cardView.getContentPaddingRight(), cardView.getContentPaddingBottom());
        cardView.setContentPadding(contentPadding.left, contentPadding.top, contentPadding.right,
                contentPadding.bottom);
    }

    /**
     * The counter goes up and the time is stamped even when entries is empty, and then gde_key
     * keeps its earlier value. Each entry must be an Integer array with at least two elements, and
     * only the first two are stored, as a pair.
     */
    public synchronized void saveGdeEntries(ArrayList entries) {
        int counter = ((SharedPreferences) secondary)
                .getInt("gds_key", 0);
        // Saturates: a stored 16777215 is written back unchanged.
        if (counter < 16777215) {
            ++counter;
        }
        SharedPreferences.Editor editor = ((SharedPreferences) secondary)
                .edit();
        editor.putInt("gds_key", counter);
        editor.putLong("gdst_key", LocalDataStore
                .getInstance().now());
        if (entries.size() > 0) {
            try {
                int maxEntries = entries.size();
                // we report at most 20 entries
                if (maxEntries > 20) {
                    maxEntries = 20;
                }
                // convert encoded ArrayList to JSONArray
                JSONArray eventsArray = new JSONArray();
                // Entries keep their list order, so of 25 entries only indices 0 to 19 are stored.
                for (int i = 0; i < maxEntries; ++i) {
                    Integer[] entry = (Integer[]) entries.get(i);
                    JSONArray array = new JSONArray();
                    array.put(entry[0]);
                    array.put(entry[1]);
                    eventsArray.put(array);
                }

                editor.putString("gde_key", eventsArray.toString());
            } catch (Exception e) {
                CrashReporter.report(e);
                e.printStackTrace();
                // A failed conversion, such as a non-array element or one with fewer than two
                // values, replaces any earlier list with an empty array; the counter and time are
                // still saved.
                editor.putString("gde_key", "[]");
            }
        }

        // The counter, time and list all go through one editor and are applied together.
        editor.apply();
    }

    public synchronized void recordActivityUpdate(JSONObject json) {
        // Null input or input without activityIds changes nothing; otherwise the object is only
        // counted, never read, and the count has the same cap as gds_key.
        if (json == null || !json.has("activityIds")) {
            return;
        }

        int count = ((SharedPreferences) secondary)
                .getInt("su_key", 0);
        if (count < 16777215) {
            ++count;
        }
        SharedPreferences.Editor editor = ((SharedPreferences) secondary)
                .edit();
        editor.putInt("su_key", count);
        editor.putLong("sut_key", LocalDataStore
                .getInstance().now());
        editor.apply();
    }

    /**
     * Fills the zone the same way findFocusableView does, but for one view with the fixed mask
     * 24579; it needs a holder built from a BoundsCallback.
     */
    public boolean checkViewVisibility(View target) {
        int rvTop = ((BoundsCallback) primary).getParentStart();
        int rvBottom = ((BoundsCallback) primary).getParentEnd();
        int viewTop = ((BoundsCallback) primary).getChildStart(target);
        int viewBottom = ((BoundsCallback) primary).getChildEnd(target);

        HeartRateZones zone = (HeartRateZones) secondary;
        zone.maxZone = rvTop;
        zone.hardZone = rvBottom;
        zone.moderateZone = viewTop;
        zone.lightZone = viewBottom;

        zone.maxHr = 24579;
        return zone.matchesMask();
    }

    public void executeCallback(FetchResult backgroundResult) {
        int returnCode = backgroundResult.resultCode;
        Executor executor = ((Executor) secondary);
        BillingParams billingClient = ((BillingParams) primary);
        // The result is handed to the executor, not handled here: code 0 passes the value on in a
        // DeferredResult, and any other code goes to a FailureTask that carries that code.
        if (returnCode == 0) {
            executor.execute(new DeferredResult(14, billingClient,
                    backgroundResult.value));
        } else {
            executor.execute(new FailureTask(returnCode, 0, billingClient));
        }
    }

    /**
     * A null event is ignored. A non-null primary is attached to the record first; any Throwable
     * from building or sending the record is swallowed and logged, so logging never fails the
     * caller.
     */
    public final void logBillingStatus(final zzkd event) {
        if (event == null) {
            return;
        }
        try {
            final zzli builder = zzlk.zzc();
            if (primary != null) {
                builder.zzo((zzku) primary);
            }
            builder.zzm(event);
            ((MenuPresenterCallback) secondary).logBillingEvent((zzlk) builder.zzf());
        } catch (final Throwable t) {
            zze.zzl("BillingLogger", "Unable to log.");
        }
    }

    /**
     * Same flow as logBillingStatus, except the event is set through zza instead of zzm.
     */
    public final void logPurchaseEvent(final zzjz event) {
        if (event == null) {
            return;
        }
        try {
            final zzli builder = zzlk.zzc();
            if (primary != null) {
                builder.zzo((zzku) primary);
            }
            builder.zza(event);
            ((MenuPresenterCallback) secondary).logBillingEvent((zzlk) builder.zzf());
        } catch (final Throwable t) {
            zze.zzl("BillingLogger", "Unable to log.");
        }
    }

    @Override
    public void onConsentInfoUpdateFailure(ConsentError consentError) {
        // The error is never inspected: any failure moves on to the next screen with the int array
        // in secondary, and a null primary makes it a no-op.
        EditorHolder holder = (EditorHolder) primary;
        if (holder != null) {
            SplashscreenActivity.openNextScreen((SplashscreenActivity) holder.owner, (int[]) secondary);
        }
    }
}
