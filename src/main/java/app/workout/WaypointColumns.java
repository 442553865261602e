/*
 * Caches, for one waypoints cursor, the position of each column so rows are read by index rather
 * than by name; RowIterator builds one in its waypoint mode and reads rows through it.
 */
package app.workout;

import android.database.Cursor;

public final class WaypointColumns
{
		public final int idIndex;
		public final int workoutIdIndex;
		public final int latIndex;
		public final int lonIndex;
		public final int altitudeIndex;
		public final int durationIndex;
		public final int distanceIndex;
		public final int speedIndex;
		public final int segmentIndex;
		/**
		 * Maps to the typenumber column.
		 */
		public final int typeIndex;
		public final int accuracyIndex;
		public final int bearingIndex;
		public final int gpsTimeIndex;
		public final int hasWebAltitudeIndex;
		public final int gpsAltitudeIndex;

		/**
		 * Each index is -1 when the cursor lacks that column, and the indices fit only cursors
		 * with the same column layout.
		 */
		public WaypointColumns(Cursor c)
		{
			idIndex = c.getColumnIndex("_id");
			workoutIdIndex = c.getColumnIndex("workoutid");
			latIndex = c.getColumnIndex("lat");
			lonIndex = c.getColumnIndex("lon");
			altitudeIndex = c.getColumnIndex("altitude");
			c.getColumnIndex("webaltitude");
			durationIndex = c.getColumnIndex("duration");
			distanceIndex = c.getColumnIndex("distance");
			segmentIndex = c.getColumnIndex("segment");
			speedIndex = c.getColumnIndex("speed");
			typeIndex = c.getColumnIndex("typenumber");
			accuracyIndex = c.getColumnIndex("accuracy");
			bearingIndex = c.getColumnIndex("bearing");
			gpsTimeIndex = c.getColumnIndex("gpstime");
			hasWebAltitudeIndex = c.getColumnIndex("haswebaltitude");
			gpsAltitudeIndex = c.getColumnIndex("gpsaltitude");
		}
}
