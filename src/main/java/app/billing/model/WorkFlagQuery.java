/*
 * Runs a prepared query against the work database and reads the first column of its first row as a
 * flag: nonzero gives true, and zero or no row gives false. The cursor is closed after every call,
 * but the query is released only on finalization, so it can be used for repeated calls.
 */
package app.billing.model;

import android.database.Cursor;

import androidx.work.impl.WorkDatabase;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class WorkFlagQuery implements Callable {
    public final WorkSpecQueries holder;
    public final RoomSQLiteQuery query;

    public WorkFlagQuery(WorkSpecQueries holder, RoomSQLiteQuery query) {
        this.holder = holder;
        this.query = query;
    }

    @Override
    public final Object call() {
        Boolean result;
        final WorkDatabase workDatabase = holder.database;
        final Cursor cursor = DBUtil.query(workDatabase, query, false);
        try {
            if (cursor.moveToFirst()) {
                final int flag = cursor.getInt(0);
                boolean nonZero = true;
                if (flag == 0) {
                    nonZero = false;
                }
                result = Boolean.valueOf(nonZero);
            }
            else {
                result = Boolean.FALSE;
            }
            return result;
        }
        finally {
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        this.query.release();
    }
}
