/*
 * Builds a route overlay off the main thread and hands it to a ShareMapView. The caller sets
 * viewRef and the projection fields before execute. doInBackground queries the waypoint rows for
 * the workout id passed as the first parameter. It projects each latitude and longitude to canvas
 * pixels with a Mercator formula, starts a new Path whenever the segment number changes, and
 * records start and end markers. onPostExecute stores the result in view.route and redraws, unless
 * the view has been collected or destroyed.
 */
package share.tiles;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Path;
import android.os.AsyncTask;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.log.CrashReporter;

public final class RouteLoadTask
  extends AsyncTask<Long, Void, RouteOverlay> {
  public WeakReference<ShareMapView> viewRef;

  public double zoom;
  public double originX;
  public double originY;
  public double scaleX;
  public double scaleY;
  public double offsetX;
  public double offsetY;

  @Override
  public final RouteOverlay doInBackground(Long... params) {

    ShareMapView view = viewRef.get();

    // A null result still reaches onPostExecute, which clears view.route if the view is still
    // alive.
    if (view == null || view.context == null) {
      return null;
    }

    long routeId = params[0];
    double tileZoom = zoom;
    double offY = originY;
    double yScale = scaleY;
    double oX = offsetX;
    double oY = offsetY;

    RouteOverlay overlay = new RouteOverlay();

    overlay.paths = new ArrayList<Path>();
    overlay.markers = new ArrayList<RoutePoint>();

    Cursor cursor = null;
    Object pathLine = null;

    float[] lastPoint = null;
    float[] pixel = null;
    int lastSegmentNum = -1;

    String[] querySelectionArgs = new String[1];
    querySelectionArgs[0] = String.valueOf(routeId);
    try {

      String selection = "workoutid=?";

      ContentResolver resolver = view.context.getContentResolver();

      cursor = resolver.query(MatDbProvider.waypointsUri, null, selection, querySelectionArgs, null);

      while (true) {

        if (cursor == null) {
          break;
        }

        if (!cursor.moveToNext()) {
          break;
        }

        double lat;
        double lng;
        int segmentNum;

        try {
          // Columns 2 and 3 hold coordinates scaled by one million, so a stored 52500000 becomes
          // 52.5 degrees; column 8 gives the segment number.
          lat = cursor.getDouble(2) / 1E6;
          lng = cursor.getDouble(3) / 1E6;
          segmentNum = cursor.getInt(8);
        } catch (Exception e) {
          CrashReporter.report(e);
          e.printStackTrace();
          break;
        }

        // Mercator projection: x is linear in longitude, and y is 0.5·ln((1+sin φ)/(1−sin φ))
        // scaled by −scaleY. The sine is capped at 0.9999 so the logarithm stays finite near the
        // pole. At the equator sin is 0, so ty equals originY.
        double tx = lng * scaleX + originX;
        double sinLat = Math.min(Math.sin(lat * 0.017453292519943295D), 0.9999D);
        double ty = Math.log((sinLat + 1.0D) / (1.0D - sinLat)) * 0.5D * -yScale + offY;
        pixel = new float[2];
        // The scale factor is 2 to the power of the integer part of zoom, so a zoom of 12.7 gives
        // 4096. The offsets are subtracted after scaling.
        double dim = 1 << (int) tileZoom;
        pixel[0] = (float) (tx * dim - oX);
        pixel[1] = (float) (ty * dim - oY);

        // A change of segment marks the previous point with the highlight colour as the end of the
        // old segment, marks this point as a start, and begins a new Path here.
        if (lastSegmentNum != segmentNum) {

          if (lastPoint != null) {
            overlay.markers.add(new RoutePoint(lastPoint[0], lastPoint[1], R.color.MapMarkerHighlight));
          }
          overlay.markers.add(new RoutePoint(pixel[0], pixel[1], R.color.MapMarkerStart));

          pathLine = new Path();
          ((Path) pathLine).moveTo(pixel[0], pixel[1]);
          overlay.paths.add((Path) pathLine);

          lastSegmentNum = segmentNum;

        } else {
          // Reached only when the first rows share the initial segment value of -1. The Path is
          // then created here without a moveTo.
          if (pathLine == null) {
            pathLine = new Path();
            overlay.paths.add((Path) pathLine);
          }

          ((Path) pathLine).lineTo(pixel[0], pixel[1]);
        }
        // The previous pixel is kept so that the next change of segment can mark where this
        // segment ended.
        lastPoint = pixel;
      }
    } catch (Exception e) {
      CrashReporter.report(e);
      e.printStackTrace();
    } finally {
      // The cursor is closed even after an exception, and a failure to close is only reported.
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e2) {
          CrashReporter.report(e2);
          e2.printStackTrace();
        }
      }
    }
    // The final point gets a highlight marker. An empty cursor gives empty lists and no markers.
    if (pixel != null) {
      overlay.markers.add(new RoutePoint(pixel[0], pixel[1], R.color.MapMarkerHighlight));
    }
    return overlay;
  }

  @Override
  public final void onPostExecute(RouteOverlay overlay) {

    ShareMapView view = viewRef.get();

    // Nothing is stored if the view was collected or already destroyed.
    if (view == null || view.destroyed) {
      return;
    }

    view.route = overlay;

    view.redraw();
  }
}
