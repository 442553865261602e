/*
 * Bundles a context and a list adapter for one loading task, and builds the sport filter that task
 * appends to its workout selection. Because buildSportClause returns text that starts with " AND
 * ", it must follow an existing condition in the selection.
 */
package app.goals;

import android.content.Context;
import android.net.Uri;

import app.ui.GoalHistoryAdapter;

import com.jalsarix.db.MatDbProvider;

/**
 * What the long-term goals list hands to its loading task (BackgroundTask kind 4): the context to
 * query with and the adapter that shows the computed rows. The task counts the workouts of each
 * goal's sports and period in workoutsUri.
 */
public final class DataHolder {
    public static final Uri workoutsUri = MatDbProvider.workoutUri;

    public final Context context;
    public GoalHistoryAdapter adapter;

    public DataHolder(Context context, GoalHistoryAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * The selection part that keeps the given sports, e.g. {1, 4} gives " AND (sport = 1 OR sport =
     * 4)". No sports keeps only the workouts stored with sport -1, that is none.
     */
    public static String buildSportClause(int[] sportIds) {
        if (sportIds == null || sportIds.length == 0) {
            return " AND sport = -1";
        }
        StringBuilder clause = new StringBuilder(" AND (");
        for (int i = 0; i < sportIds.length; i++) {
            if (i > 0) {
                clause.append(" OR ");
            }
            // The ids are ints written straight into the SQL text in array order, so no selection
            // arguments or quoting are needed.
            clause.append("sport = ").append(sportIds[i]);
        }
        return clause.append(")").toString();
    }
}
