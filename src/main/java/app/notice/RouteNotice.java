/*
 * Immutable record of one route notice: twelve public final fields that the constructor sets once
 * and callers read directly, with no accessors or other logic.
 */
package app.notice;

public final class RouteNotice {
    public final long timestamp;
    public final String title;
    public final String subtitle;
    public final FixedBand fixedBand;
    public final BaseAuthProvider location;
    public final String routeId;
    public final DatapointRecord tracker;
    public final String startName;
    public final String endName;
    public final int count;
    public final String address;
    public final String note;

    /**
     * The parameter order differs from the field layout: tracker comes before fixedBand, and
     * location and routeId come after address. Callers must follow this signature, not the field
     * order.
     */
    public RouteNotice(long timestamp, String title, String subtitle, DatapointRecord tracker,
            FixedBand fixedBand, String startName, String endName, int count, String address,
            BaseAuthProvider location, String routeId, String note
    ) {
        this.timestamp = timestamp;
        this.title = title;
        this.subtitle = subtitle;
        this.tracker = tracker;
        this.fixedBand = fixedBand;
        this.startName = startName;
        this.endName = endName;
        this.count = count;
        this.address = address;
        this.location = location;
        this.routeId = routeId;
        this.note = note;
    }
}
