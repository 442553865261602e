/*
 * Looks up, once per cursor, where each datapoints column sits, so rows can be read by position;
 * RowIterator builds one in its datapoint mode.
 */
package app.workout;

import android.database.Cursor;

public final class DatapointColumns 
{
	public final int idIndex;
	public final int workoutIdIndex;
	public final int heartRateIndex;
	public final int durationIndex;
	public final int distanceIndex;
	public final int segmentIndex;

	/**
	 * getColumnIndex yields -1 for any column the cursor lacks.
	 */
	public DatapointColumns(Cursor c)
	{
		idIndex = c.getColumnIndex("_id");
		workoutIdIndex = c.getColumnIndex("workoutid");
		heartRateIndex = c.getColumnIndex("heartrate");
		durationIndex = c.getColumnIndex("duration");
		distanceIndex = c.getColumnIndex("distance");
		segmentIndex = c.getColumnIndex("segment");
	}
}
