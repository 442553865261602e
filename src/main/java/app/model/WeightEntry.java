/*
 * Plain holder pairing a Health Connect record with local data; everything except recordId and
 * localId is fixed at construction.
 */
package app.model;

/**
 * One record shared with Health Connect, as the sync files keep it: the Health Connect record id
 * and type, the local row it belongs to (-1 while it is linked to none), its time span and the time
 * it last changed. measurement holds the local body measurement read for it, holder the Health
 * Connect record built from a local workout, when there is one.
 */
public final class WeightEntry {
    public final Object measurement;
    /**
     * recordId and localId are not final and can change after construction, e.g. localId going
     * from -1 to a row id once the record is linked.
     */
    public String recordId;
    public long localId;
    public final Object holder;
    public final long startTime;
    public final long endTime;
    public final long lastModified;
    public final String recordType;

    public WeightEntry(Object measurement, String recordId, long localId, Object holder, long startTime,
                       long endTime, long lastModified, String recordType) {
        this.measurement = measurement;
        this.recordId = recordId;
        this.localId = localId;
        this.holder = holder;
        this.startTime = startTime;
        this.endTime = endTime;
        this.lastModified = lastModified;
        this.recordType = recordType;
    }
}
