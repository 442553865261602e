/*
 * Each filter run becomes one content-provider query, and its cursor feeds the suggestion list.
 */
package editor;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

/**
 * Suggests titles for the workout editor's title input: each title of a workout not deleted that
 * contains the typed text, once.
 */
public final class TitleQueryProvider implements FilterQueryProvider {
    public final WorkoutEditortFragmentV7 fragment;

    public TitleQueryProvider(WorkoutEditortFragmentV7 fragment) {
        this.fragment = fragment;
    }

    /**
     * The typed text is wrapped in % on both sides, so "run" matches "Morning run" as well as
     * "Running"; it goes in as a bound argument, not into the SQL text.
     */
    @Override
    public Cursor runQuery(CharSequence constraint) {
        // The GROUP BY sits in the selection, as in the workout list's title search.
        return this.fragment.activity.getContentResolver().query(MatDbProvider.workoutUri, null,
                "title LIKE ? AND deleted=0 GROUP BY title", new String[]{"%" + constraint + "%"}, null);
    }
}
