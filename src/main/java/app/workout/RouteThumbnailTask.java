/*
 * Renders a recorded route as a small square line thumbnail off the UI thread and hands the bitmap
 * to the fragment. The constructor fixes the stroke style and converts the dp sizes to pixels
 * once. doInBackground renders the first TripRecorder through renderActivity, and onPostExecute
 * stores the result. Both render methods project the bounding box and fit its larger side to the
 * bitmap. They then read track points through a RowIterator, whose cursor is closed afterwards,
 * and stroke each segment separately. renderTrack differs only in reading the bounds and row id
 * from a Workout.
 */
package app.workout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.AsyncTask;

import app.billing.model.MatDbProviderUtils;
import app.map.MapProjection;

import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

public final class RouteThumbnailTask extends AsyncTask<TripRecorder, Void, Bitmap> {
	
	public static final int NO_FLAGS = 0;
	public static final MapProjection PROJECTION = new MapProjection(4);
	public final Context appContext;
	public final WorkoutEditortFragmentV7 fragment;
	public final Paint paint;
	/**
	 * Replaced in the constructor by 32 dp in pixels, for example 64 at a display density of 2.0,
	 * which also gives a 4 px stroke.
	 */
	public float sizePx = 32;
	
	public RouteThumbnailTask(Context context, WorkoutEditortFragmentV7 fragment) {
		this.appContext = context.getApplicationContext();
		this.fragment = fragment;
		paint = new Paint();
		paint.setColor(0xff373737); // dark grey
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		Resources resources = context.getResources();
		float scaleFactor = resources.getDisplayMetrics().density;
		float strokeWidthDp = 2;
		int sizeDp = 32;
		final float sizePx = sizeDp * scaleFactor;
		this.sizePx = sizePx;
		paint.setStrokeWidth(strokeWidthDp * scaleFactor);
	}

	@Override
	public final Bitmap doInBackground(TripRecorder... params) {
		return renderActivity(params[0]);
	}

	public final Bitmap renderActivity(TripRecorder workout) {
		final float sizePx = this.sizePx;
		// The bitmap is created before the null check, so a null workout yields a blank
		// transparent bitmap of full size rather than null.
		Bitmap bitmap = Bitmap.createBitmap((int) sizePx, (int) sizePx, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (workout == null) {
			return bitmap;
		}
		
		Path path = new Path();

		double[] min = MapProjection.toPixels(PROJECTION, workout.getTrip().minLat, workout.getTrip().minLon);
		double[] max = MapProjection.toPixels(PROJECTION, workout.getTrip().maxLat, workout.getTrip().maxLon);
		double xScaleFactor = max[0] - min[0];
		double yScaleFactor = max[1] - min[1];
		// The larger projected span sets the scale, so the whole box fits and keeps its aspect
		// ratio; spans of 200 by 100 on a 64 px bitmap give s = 64 / 200 = 0.32.
		double scale = xScaleFactor >= yScaleFactor ? xScaleFactor : yScaleFactor;
		double s = sizePx / scale;
		
		TrackPoint last = null;
		final MatDbProviderUtils matDbProviderUtils = new MatDbProviderUtils(appContext);
		final long workoutId = workout.getTrip().rowId;
		final RowIterator trackPointIterator = new RowIterator(matDbProviderUtils, -1, workoutId, 0);
		while (trackPointIterator.hasNext()) {
			TrackPoint trackPoint = (TrackPoint) trackPointIterator.next();
			
			double[] xy = MapProjection.toPixels(PROJECTION, trackPoint.lat, trackPoint.lon);
			xy[0] = (xy[0] - min[0]) * s;
			// Offsets from the minimum corner are scaled, and y is subtracted from sizePx to flip
			// the vertical axis; in the example, an offset of (100, 50) lands at (32, 48).
			xy[1] = sizePx - (xy[1] - min[1]) * s;
			
			if (last == null) {
				// The zero-length line gives the path a stroke from the very first point.
				path.moveTo((float)xy[0], (float)xy[1]);
				path.lineTo((float)xy[0], (float)xy[1]);
			} else {
				if (trackPoint.segment == last.segment) {
					path.lineTo((float)xy[0], (float)xy[1]);
				} else {
					// segment jump in track line. draw current path and start a new one
					canvas.drawPath(path, paint);
					path.reset();
					// A new segment starts with a bare moveTo, so no line joins it to the last
					// point of the previous segment.
					path.moveTo((float)xy[0], (float)xy[1]);
				}
			}
			last = trackPoint;
		}
		// The final drawPath strokes the last segment, which the loop itself never draws.
		trackPointIterator.closeCursor();
		
		canvas.drawPath(path, paint);
		return bitmap;
	}
	
	public final Bitmap renderTrack(Workout workout) {
		final float sizePx = this.sizePx;
		Bitmap bitmap = Bitmap.createBitmap((int) sizePx, (int) sizePx, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (workout == null) {
			return bitmap;
		}
		
		Path path = new Path();

		double[] min = MapProjection.toPixels(PROJECTION, workout.minLat, workout.minLon);
		double[] max = MapProjection.toPixels(PROJECTION, workout.maxLat, workout.maxLon);
		double xScaleFactor = max[0] - min[0];
		double yScaleFactor = max[1] - min[1];
		double scale = xScaleFactor >= yScaleFactor ? xScaleFactor : yScaleFactor;
		double s = sizePx / scale;
		
		TrackPoint last = null;
		final MatDbProviderUtils matDbProviderUtils = new MatDbProviderUtils(appContext);
		final long workoutId = workout.rowId;
		final RowIterator trackPointIterator = new RowIterator(matDbProviderUtils, -1, workoutId, 0);
		while (trackPointIterator.hasNext()) {
			TrackPoint trackPoint = (TrackPoint) trackPointIterator.next();
			
			double[] xy = MapProjection.toPixels(PROJECTION, trackPoint.lat, trackPoint.lon);
			xy[0] = (xy[0] - min[0]) * s;
			xy[1] = sizePx - (xy[1] - min[1]) * s;
			
			if (last == null) {
				path.moveTo((float)xy[0], (float)xy[1]);
				path.lineTo((float)xy[0], (float)xy[1]);
			} else {
				if (trackPoint.segment == last.segment) {
					path.lineTo((float)xy[0], (float)xy[1]);
				} else {
					// segment jump in track line. draw current path and start a new one
					canvas.drawPath(path, paint);
					path.reset();
					path.moveTo((float)xy[0], (float)xy[1]);
				}
			}
			last = trackPoint;
		}
		trackPointIterator.closeCursor();
		
		canvas.drawPath(path, paint);
		return bitmap;
	}
	
	@Override
	public final void onPostExecute(Bitmap thumbnail) {
		if (fragment != null) {
			this.fragment.thumbnail = thumbnail;
		}
	}
}
