/*
 * Streams a workout's waypoint rows (mode 0) or datapoint rows (mode 1) from the content provider
 * in pages of 40000, turning each row into a TrackPoint or a WorkoutSegment. The constructor opens
 * the first page; next moves the cursor, and when a page runs out, advancePage closes it and
 * queries again from the row after lastId. The last page's cursor stays open until the caller
 * calls closeCursor.
 */
package app.workout;

import android.content.ContentResolver;
import android.database.Cursor;

import app.billing.model.MatDbProviderUtils;

import com.jalsarix.db.MatDbProvider;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class RowIterator implements Iterator
{
	/**
	 * Replaced on every page change and set to null by closeCursor.
	 */
	public Cursor cursor;
	// 1 iterates datapoints, any other value iterates waypoints
	public final int mode;
	public final MatDbProviderUtils accessor;
	public final long workoutId;
	public final Object columns;
	/**
	 * Both constructor branches set this false, so pages run in ascending _id order.
	 */
	public final boolean descending;
	/**
	 * _id of the last row read, -1 before any row; advancePage resumes right after it.
	 */
	public long lastId;

	@Override
	public final boolean hasNext() {
		switch ( mode ) {
		case 0:
			if ( cursor != null && !cursor.isAfterLast() )
			{
				if ( !cursor.isLast() )
				{
					return true;
				}
				// Only on the last row of a full page is another page fetched; a shorter page
				// means the query has no more rows.
				if ( cursor.getCount() == 40000 && advancePage() && !cursor.isAfterLast() )
				{
					return true;
				}
			}
			return false;
		default:
			if ( cursor != null && !cursor.isAfterLast() )
			{
				if ( !cursor.isLast() )
				{
					return true;
				}
				if ( cursor.getCount() == 40000 && advancePage() && !cursor.isAfterLast() )
				{
					return true;
				}
			}
			return false;
		}
	}

	public final boolean advancePage()
	{
		switch ( mode )
		{
		case 0:
			// Example: lastId 39999 ascending gives id 40000, so the next page starts just past
			// it; with lastId -1 the query has no _id bound and starts over.
			long id = (lastId == -1 ? -1L : lastId + (long) (descending ? -1 : 1));
			cursor.close();
			cursor = queryFrom(id);
			return cursor != null;
		default:
			id = (lastId == -1 ? -1L : lastId + (long) (descending ? -1 : 1));
			cursor.close();
			cursor = accessor.querySegments(workoutId, 40000, id, descending);
			return cursor != null;
		}
	}

	/**
	 * Returns null for a negative workoutId; a negative id drops the _id bound, so the page starts
	 * at the workout's first waypoint.
	 */
	public Cursor queryFrom(long id)
	{
		Cursor currentCursor = null;
		if ( workoutId >= 0 )
		{
			String selection = "workoutid=?";
			String[] selectionArgs;
			if ( id >= 0 )
			{
				selection += " AND _id" + (descending ? "<=" : ">=") + "?";
				selectionArgs = new String[] { Long.toString(workoutId), Long.toString(id) };
			}
			else
			{
				selectionArgs = new String[] { Long.toString(workoutId) };
			}

			String sort = descending ? "_id DESC" : "_id";
			// The row limit rides in the sort string, after the ORDER BY terms.
			sort += " LIMIT 40000";
			
			ContentResolver contentResolver = (ContentResolver) accessor.contentResolver;
			currentCursor = contentResolver.query(MatDbProvider.waypointsUri, null, selection, selectionArgs, sort);
		}
		return currentCursor;
	}

	@Override
	public final void remove() {
		switch ( mode ) {
		case 0:
			throw new UnsupportedOperationException();
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * id is the first _id to read, negative for the start; mode picks both the first query and the
	 * column map that next relies on.
	 */
	public RowIterator(MatDbProviderUtils accessor, long id, long workoutId, int mode)
	{
		this.mode = mode;
		switch ( mode ) {
		default:
			this.lastId = -1L;
			this.accessor = accessor;
			this.workoutId = workoutId;
			this.descending = false;
			cursor = queryFrom(id);
			columns = (cursor != null ? new WaypointColumns(cursor) : null);
			break;
		case 1:
			this.lastId = -1L;
			this.accessor = accessor;
			this.workoutId = workoutId;
			this.descending = false;
			cursor = accessor.querySegments(workoutId, 40000, id, descending);
			columns = (cursor != null ? new DatapointColumns(cursor) : null);
			break;
		}
	}

	/**
	 * Nulling the field makes later hasNext calls return false and next throw.
	 */
	public final void closeCursor()
	{
		switch ( mode )
		{
		case 0:
			if ( cursor != null )
			{
				cursor.close();
				cursor = null;
			}
			break;
		default:
			if ( cursor != null )
			{
				cursor.close();
				cursor = null;
			}
			break;
		}
	}

	/**
	 * Rereads the current row without moving the cursor and still updates lastId; returns null
	 * when there is no cursor or it sits before the first or after the last row.
	 */
	public TrackPoint readRow()
	{
		TrackPoint record = null;
		if ( cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast() )
		{
			WaypointColumns columns = (WaypointColumns) this.columns;
			lastId = cursor.getLong(columns.idIndex);
			record = new TrackPoint();
			MatDbProviderUtils.readTrackpoint(cursor, columns, record);
		}
		return record;
	}

	@Override
	public final Object next()
	{
		switch ( mode ) {
		case 0:
			if ( cursor == null )
			{
				throw new NoSuchElementException();
			}
			// Unlike hasNext, this pages even after a short page; if the new page is null or
			// empty, the call throws.
			if ( !cursor.moveToNext() && (!advancePage() || !cursor.moveToNext()) )
			{
				throw new NoSuchElementException();
			}
			WaypointColumns columns = (WaypointColumns) this.columns;
			lastId = cursor.getLong(columns.idIndex);
			TrackPoint wpRecord = new TrackPoint();
			MatDbProviderUtils.readTrackpoint(cursor, columns, wpRecord);
			return wpRecord;
		default:
			if ( cursor == null )
			{
				throw new NoSuchElementException();
			}
			if ( !cursor.moveToNext() && (!advancePage() || !cursor.moveToNext()) )
			{
				throw new NoSuchElementException();
			}
			
			DatapointColumns datapointcolumns = (DatapointColumns) this.columns;
			lastId = cursor.getLong(datapointcolumns.idIndex);
			WorkoutSegment dpRecord = new WorkoutSegment();
			MatDbProviderUtils.readSegments(cursor, datapointcolumns, dpRecord);
			return dpRecord;
		}
	}
}
