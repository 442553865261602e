/*
 * Cannot be instantiated; initialize has an empty body, so a call only loads the class.
 */
package records;

/**
 * Registry of the record types that the annotation processor knows; initialize() loads it before
 * the processor's first round.
 */
public final class WaypointRecord {

    private WaypointRecord() {
    }

    public static void initialize() {
    }
}
