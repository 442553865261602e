/*
 * Reads and writes the transport event database through one SQLiteOpenHelper. loadEvents turns
 * rows of the events table into PersistedEvents for one backend and priority, and inClause turns
 * such a list back into an SQL id list. recordDropped keeps a running count per log source and
 * reason. Each method works on the writable database that database() returns, and every cursor is
 * closed in a finally block.
 */
package persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * SQLite store of transport events: the table "events" (one row per event, keyed by _id), its
 * "event_metadata" rows, and the counts of dropped events per log source and reason in
 * "log_event_dropped". TaggedDispatcher loads batches from it and deletes and counts events.
 */
public final class DailyDataStorer {

    /**
     * Owns the database file; database() asks it for a writable handle on every call.
     */
    public final SQLiteOpenHelper helper;
    public final StoreConfig config;

    public DailyDataStorer(SQLiteOpenHelper helper, StoreConfig config) {
        this.helper = helper;
        this.config = config;
    }

    public SQLiteDatabase database() {
        // getWritableDatabase opens or creates the file on first use and throws if it cannot;
        // later calls return the same open handle.
        return helper.getWritableDatabase();
    }

    /**
     * The ids of the events as an SQL list, for example "(1,2,3)".
     */
    public static String inClause(Iterable events) {
        StringBuilder ids = new StringBuilder("(");
        Iterator iterator = events.iterator();
        while (iterator.hasNext()) {
            ids.append(((PersistedEvent) iterator.next()).getId());
            // A comma goes in only while more ids follow, so ids 4 and 9 give "(4,9)", a single id
            // 7 gives "(7)" and an empty iterable gives "()". Every element must be a
            // PersistedEvent, or the cast throws ClassCastException.
            if (iterator.hasNext()) {
                ids.append(',');
            }
        }
        return ids.append(')').toString();
    }

    /**
     * Up to limit events of the context's backend and priority, oldest first, without their
     * metadata.
     */
    public ArrayList loadEvents(SQLiteDatabase database, TransportContext context, int limit) {
        ArrayList events = new ArrayList();
        // Rows are matched on backend name and on the priority's ordinal, sorted by ascending _id
        // and capped by limit as the LIMIT clause. The column order fixes the indexes 0 to 6 read
        // below.
        Cursor cursor = database.query("events",
                new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code"},
                "backend_name = ? AND priority = ?",
                new String[]{context.getBackendName(), String.valueOf(context.getPriority().ordinal())},
                null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                // The stored payload_encoding string is turned back into an Encoding and paired
                // with the payload blob.
                EventInternal.Builder event = EventInternal.builder()
                        .setTransportName(cursor.getString(1))
                        .setEventMillis(cursor.getLong(2))
                        .setUptimeMillis(cursor.getLong(3))
                        .setEncodedPayload(new EncodedPayload(Encoding.of(cursor.getString(4)), cursor.getBlob(5)));
                // A null code column leaves the builder's code unset instead of reading it as a
                // number.
                if (!cursor.isNull(6)) {
                    event.setCode(cursor.getInt(6));
                }
                // The row's _id becomes the PersistedEvent id, which inClause later writes out.
                events.add(PersistedEvent.create(cursor.getLong(0), context, event.build()));
            }
        } finally {
            // Closing in finally releases the cursor even when building an event throws.
            cursor.close();
        }
        return events;
    }

    /**
     * Adds count to the events of the log source dropped for the reason.
     */
    public void recordDropped(long count, LogEventDropped.Reason reason, String logSource) {
        SQLiteDatabase database = database();
        // The reason is keyed by its protobuf number, and both key parts are passed as strings to
        // the selection.
        String[] key = {logSource, String.valueOf(reason.getNumber())};
        Cursor cursor = database.query("log_event_dropped", new String[]{"events_dropped_count"},
                "log_source = ? AND reason = ?", key, null, null, null);
        try {
            ContentValues values = new ContentValues();
            // An existing row gets count added, so 5 stored plus a count of 3 writes 8. Without a
            // row, a new one starts at count.
            if (cursor.moveToFirst()) {
                values.put("events_dropped_count", cursor.getLong(0) + count);
                database.update("log_event_dropped", values, "log_source = ? AND reason = ?", key);
            } else {
                values.put("log_source", logSource);
                values.put("reason", reason.getNumber());
                values.put("events_dropped_count", count);
                database.insert("log_event_dropped", null, values);
            }
        } finally {
            cursor.close();
        }
    }
}
