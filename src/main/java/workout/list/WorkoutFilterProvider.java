/*
 * Supplies the workout list's filter with a database cursor of rows whose title contains the typed
 * text, excluding deleted rows and keeping one row per title.
 */
package workout.list;

import android.database.Cursor;
import android.net.Uri;
import android.widget.FilterQueryProvider;

import com.jalsarix.db.MatDbProvider;

/**
 * Search constraint provider. Filters the workout list by title.
 */
public final class WorkoutFilterProvider implements FilterQueryProvider {

    public final WorkoutListFragment fragment;

    public WorkoutFilterProvider(WorkoutListFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public Cursor runQuery(CharSequence charSequence) {
        WorkoutListFragment fragment = this.fragment;
        // The text is wrapped in % wildcards for a substring match; for example "run" becomes
        // "%run%". It is bound as an argument, so quotes in it do not change the SQL.
        String sqlQuery = "%" + charSequence + "%";
        // GROUP BY is appended inside the selection, so each distinct title yields a single row.
        String selection = "title LIKE ? AND deleted=0 GROUP BY title";
        Uri contentUri = MatDbProvider.workoutUri;
        Cursor dbCursor = fragment.activity.getContentResolver().
            query(contentUri, null, selection, new String[]{sqlQuery}, null);
        return dbCursor;
    }
}
