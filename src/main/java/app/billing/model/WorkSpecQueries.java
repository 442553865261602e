package app.billing.model;

import androidx.work.impl.WorkDatabase;

/**
 * The work spec queries of the work database: the database they run on.
 */
public final class WorkSpecQueries {
    public final WorkDatabase database;

    public WorkSpecQueries(WorkDatabase database) {
        this.database = database;
    }
}
