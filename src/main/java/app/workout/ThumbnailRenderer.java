/*
 * Renders a track as a square line thumbnail from points already in memory, with the size and
 * stroke width supplied by the caller. The static method follows the same fit-and-flip steps as
 * the thumbnail task: project the bounding box, scale its larger side to the bitmap, then stroke
 * each segment as its own path.
 */
package app.workout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;

import java.util.List;

import app.map.MapProjection;

public final class ThumbnailRenderer {
	public StatsOwner settings;
	public final Context context;
	public final float	thumbnailSize;
	
	public ThumbnailRenderer(Context context) {
		this.context = context;
		this.thumbnailSize = 196;
	}

	/**
	 * A null workout or a null list returns a blank transparent bitmap; an empty list does too,
	 * since the final drawPath strokes an empty path.
	 */
	public static Bitmap renderTrackBitmap(Workout workout, List<TrackPoint> points, float thumbnailSize, float strokeWidth) {
		final Paint paint = new Paint();
		paint.setColor(0xff373737); // dark grey
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		
		Bitmap workoutThumbnail = Bitmap.createBitmap((int) thumbnailSize, (int) thumbnailSize, Config.ARGB_8888);
		Canvas canvas = new Canvas(workoutThumbnail);
		if (workout == null || points == null) {
			return workoutThumbnail;
		}
		
		Path trackPath = new Path();
		MapProjection stereographicProjection = new MapProjection(4);

		double[] min = MapProjection.toPixels(stereographicProjection, workout.minLat, workout.minLon);
		double[] max = MapProjection.toPixels(stereographicProjection, workout.maxLat, workout.maxLon);
		double x_max_min = max[0] - min[0];
		double y_max_min = max[1] - min[1];
		double scale = Math.max(x_max_min, y_max_min);
		// With thumbnailSize 196 and projected spans of 392 by 98, s is 0.5, so the route fills
		// the full width and a quarter of the height.
		double s = thumbnailSize / scale;

		TrackPoint last = null;
		for (TrackPoint trackPoint : points) {
			double[] xy = MapProjection.toPixels(stereographicProjection, trackPoint.lat, trackPoint.lon);
			xy[0] = (xy[0] - min[0]) * s;
			xy[1] = thumbnailSize - (xy[1] - min[1]) * s;
			
			if (last == null) {
				trackPath.moveTo((float)xy[0], (float)xy[1]);
				trackPath.lineTo((float)xy[0], (float)xy[1]);
			} else {
				if (trackPoint.segment == last.segment) {
					trackPath.lineTo((float)xy[0], (float)xy[1]);
				} else {
					// segment jump in track line. draw current path and start a new one
					canvas.drawPath(trackPath, paint);
					trackPath.reset();
					// Points must arrive in track order, because a change of segment between
					// neighbours is what splits the path.
					trackPath.moveTo((float)xy[0], (float)xy[1]);
				}
			}
			last = trackPoint;
		}
		
		canvas.drawPath(trackPath, paint);
		return workoutThumbnail;
	}
}
