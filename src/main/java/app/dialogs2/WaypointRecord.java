package app.dialogs2;

/**
 * The adapter that a CheckableRowHolder reports its checkbox clicks to: CheckableCursorAdapter,
 * whose check map keeps the state of each equipment row.
 */
public interface WaypointRecord {
}
