/*
 * An immutable wrapper around one Health Connect Record, set once in the constructor.
 */
package records;

import androidx.health.connect.client.records.Record;

/**
 * A Health Connect record built from a local entry, ready to be written.
 */
public final class RecordHolder {
    public final Record record;

    public RecordHolder(Record record) {
        this.record = record;
    }
}
