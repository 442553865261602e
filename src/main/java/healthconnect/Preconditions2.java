/*
 * Three unrelated static helpers. checkPositionIndex passes straight to Guava. toFuture bridges a
 * coroutine Deferred to a ListenableFuture through CallbackToFutureAdapter. checkData fetches the
 * "getAdds" list through WorkSpecUtil and stores each entry in the adds table by uuid, updating or
 * inserting.
 */
package healthconnect;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;
import com.jalsarix.db.MatDbProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import app.log.ProviderPreferences;
import kotlin.Unit;
import kotlinx.coroutines.Deferred;
import work.WorkSpecUtil;

/**
 * Checks and adapters that the library copies call (a coroutine's Deferred as a ListenableFuture,
 * Guava's position check), and the data worker's "dat" task: the announcement cards (type 0) and
 * training plan offers (type 1) of the "adds" table, as the vendor server gives them.
 */
public final class Preconditions2 {
    /** The adds columns that the server sets; views, clicks and canceled stay the app's own. */
    private static final String[] ADD_COLUMNS = {"uuid", "type", "initial_date", "last_change_date", "active",
            "button_text", "button_link", "data", "language", "from_date", "to_date", "sport_category", "gps_errors",
            "kill_errors", "bt_sensor", "nr_outd_workouts", "nr_indo_workouts", "active_subscription", "position",
            "cancelable"};

    private Preconditions2() {
    }

    public static int checkPositionIndex(int index, int size) {
        // Returns index when 0 <= index <= size and throws IndexOutOfBoundsException otherwise;
        // for size 3, index 3 passes and 4 throws.
        return Preconditions.checkPositionIndex(index, size);
    }

    /** The deferred result as a future: completed, failed or cancelled as the coroutine ends. */
    public static <T> ListenableFuture<T> toFuture(Deferred<? extends T> deferred) {
        return CallbackToFutureAdapter.getFuture(completer -> {
            // The handler runs once, when the coroutine ends. A CancellationException cancels the
            // future, any other cause fails it, and no cause means a normal finish, so
            // getCompleted returns the value without waiting.
            deferred.invokeOnCompletion(cause -> {
                if (cause instanceof CancellationException) {
                    completer.setCancelled();
                } else if (cause != null) {
                    completer.setException(cause);
                } else {
                    completer.set(deferred.getCompleted());
                }
                return Unit.INSTANCE;
            });
            // The returned string only labels the future in its toString.
            return "Deferred.asListenableFuture";
        });
    }

    /**
     * Fetches the announcement cards and plan offers for this install in the language and stores
     * them by uuid: a new one starts with no views, clicks or cancel.
     */
    public static void checkData(Context context, ProviderPreferences storage, String instanceId, int appVersionCode,
                                 String language) throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("instid", instanceId == null ? "" : instanceId);
        query.put("version", Integer.toString(appVersionCode));
        query.put("language", language);
        String answer = WorkSpecUtil.request(context, "getAdds", query, null, null);
        // A null answer stores nothing.
        if (answer == null) {
            return;
        }
        JSONArray adds = new JSONArray(answer);
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < adds.length(); i++) {
            JSONObject add = adds.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (String column : ADD_COLUMNS) {
                // Absent and null fields are left out of the values, so an update keeps what the
                // row already holds for them.
                if (add.has(column) && !add.isNull(column)) {
                    Object value = add.get(column);
                    // Numbers are stored as long, booleans as 1 or 0 and anything else as its
                    // string form; for example, active true becomes 1.
                    if (value instanceof Number) {
                        values.put(column, ((Number) value).longValue());
                    } else if (value instanceof Boolean) {
                        values.put(column, (Boolean) value ? 1 : 0);
                    } else {
                        values.put(column, value.toString());
                    }
                }
            }
            if (add.has("bitmap") && !add.isNull("bitmap")) {
                // The bitmap arrives as Base64 text and is stored as the decoded bytes.
                values.put("bitmap", Base64.decode(add.getString("bitmap"), Base64.DEFAULT));
            }
            // An entry without a uuid throws here, and the entries stored before it stay stored.
            String uuid = add.getString("uuid");
            // The update comes first, and a new row is inserted only when no row has this uuid.
            // Its views, clicks and canceled start at 0, so existing counters survive a refresh.
            if (resolver.update(MatDbProvider.addsUri, values, "uuid=?", new String[]{uuid}) == 0) {
                values.put("views", 0);
                values.put("clicks", 0);
                values.put("canceled", 0);
                resolver.insert(MatDbProvider.addsUri, values);
            }
        }
    }
}
