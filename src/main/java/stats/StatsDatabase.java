/*
 * Sums workout distances through the content resolver. Each call runs one aggregate query and
 * closes its cursor, so nothing is cached between calls.
 */
package stats;

import android.content.Context;
import android.database.Cursor;

import com.jalsarix.db.MatDbProvider;

/**
 * Totals over the stored workouts.
 */
public final class StatsDatabase {
    public final Context context;

    public StatsDatabase(Context context) {
        this.context = context;
    }

    /** The distance, in metres, of all workouts that are not deleted. */
    public double getTotal() {
        double total = 0.0d;
        // The query returns a single SUM row. Rows whose deleted column is NULL also count as not
        // deleted, because deleted=0 alone would leave them out.
        Cursor c = this.context.getContentResolver().query(MatDbProvider.workoutUri,
                new String[]{"SUM(distsegments)"}, "deleted=0 OR deleted IS NULL", null, null);
        // A null cursor, or a cursor with no first row, leaves the total at 0. The finally block
        // closes the cursor even when reading it throws.
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    total = c.getDouble(0);
                }
            } finally {
                c.close();
            }
        }
        return total;
    }
}
