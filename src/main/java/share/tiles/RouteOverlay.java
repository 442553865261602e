/*
 * The result of RouteLoadTask: one Path per route segment and the coloured markers that
 * ShareMapView draws, both in canvas pixels.
 */
package share.tiles;

import android.graphics.Path;

import java.util.ArrayList;

public final class RouteOverlay {
  public ArrayList<Path> paths;
  public ArrayList<RoutePoint> markers;
}
