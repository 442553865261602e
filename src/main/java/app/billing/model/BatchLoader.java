/*
 * Sends a chunk of ids to one of two loaders, chosen once by kind at construction, so a given
 * instance always loads the same data.
 */
package app.billing.model;

import java.util.HashMap;

/**
 * Loads one chunk of a work spec id map through the work queries: kind 1 loads the progress
 * blobs, any other kind the tags.
 */
public final class BatchLoader {
    public final Dispatcher queries;
    public final int kind;

    public BatchLoader(Dispatcher queries, int kind) {
        this.queries = queries;
        this.kind = kind;
    }

    public final void load(HashMap chunk) {
        if (this.kind == 1) {
            this.queries.loadWorkProgress(chunk);
        } else {
            this.queries.loadWorkTags(chunk);
        }
    }
}
