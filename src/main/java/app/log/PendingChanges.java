package app.log;

import android.content.ContentValues;

/**
 * One batch of edits of the provider preferences, as ProviderEditor hands it to the writing task:
 * the rows to insert and the keys to delete, both encoded, and the plain keys that changed, for the
 * listeners.
 */
public final class PendingChanges {

    public final ContentValues[] inserts;
    public final String[] removedKeys;
    public final String[] changedKeys;

    public PendingChanges(ContentValues[] inserts, String[] removedKeys, String[] changedKeys) {
        this.inserts = inserts;
        this.removedKeys = removedKeys;
        this.changedKeys = changedKeys;
    }
}
