/*
 * Renders map tiles, an attribution label and a route overlay onto a canvas, then pushes the
 * bitmap to a ShareActivity listener. tiles maps each tile key to {zoom, x, y, status}. loadTiles
 * fills the map with status 0. notifyChanged decodes cached files or asks the downloader for
 * missing ones. updateTileStatus records download results, redraws, and schedules a DeferredResult
 * seven seconds later for each tile at status 2 or 3. The context, canvas, bitmap, tiles, handler,
 * downloader, origin and center fields must be set before use, and redraw does nothing until
 * initialized is true.
 */
package share.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.mivatec.R;
import com.mivatec.share.presentation.ShareActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import androidx.core.content.ContextCompat;

import app.tracking.ConnectivityListener;
import app.tracking.NetworkReceiver;

import storage.WorkSpecUtil;

import tasks.DeferredResult;

public final class ShareMapView implements ConnectivityListener {
  /**
   * Keys come from WorkSpecUtil.tileKey. The int arrays are changed in place, so each put after a
   * change stores the same array again.
   */
  public HashMap<String, int[]> tiles;
  public int tileLeft;
  public int tileRight;
  public int tileBottom;
  public int tileTop;
  public int zoom;
  public Paint secondaryStrokePaint;
  public Paint thickLinePaint;
  public Paint accentStrokePaint;
  public Paint markerPaint;
  public double worldScale;
  public double mercatorScale;
  public Paint linePaint;
  public int viewWidth;
  public int viewHeight;
  public Paint lineFillPaint;
  public PixelPoint origin;
  public PixelPoint center;
  public Context context;
  public float pointRadius;
  public boolean initialized;
  public boolean networkAvailable;
  public float startPointRadius;
  public float endPointRadius;
  public float midRadius;
  public ShareMapListener listener;
  public RouteLoadTask routeTask;
  public RouteOverlay route;
  public NetworkReceiver networkReceiver;
  public float bottomOffset;
  public Handler handler;
  public TileDownloader downloader;
  public Bitmap bitmap;
  public boolean destroyed;
  public Canvas canvas;

  /**
   * Uses the same Mercator formula as RouteLoadTask, with worldScale, mercatorScale and origin,
   * and then multiplies by 2^tileZoom. For example, lat 0, lon 0, origin (128,128) and zoom 2 give
   * the point (512,512).
   */
  public final PixelPoint projectToPixel(double lat, double lon, int tileZoom) {
    PixelPoint point = new PixelPoint(0.0D, 0.0D);
    point.pixelX = lon * this.worldScale + this.origin.pixelX;
    double sinLat = Math.min(Math.sin(lat * 0.017453292519943295D), 0.9999D);
    double d = Math.log((sinLat + 1.0D) / (1.0D - sinLat)) * 0.5D * -this.mercatorScale + this.origin.pixelY;
    point.pixelX *= (1 << tileZoom);
    point.pixelY = (d * (1 << tileZoom));
    return point;
  }

  public final int[] getTile(String key) {
    // Returns null when the map has not been created or the key is absent.
    if (tiles != null) {
      return (int[]) tiles.get(key);
    }
    return null;
  }

  // Summarizes the states of all tiles into status flags.
  public final boolean[] getLoadState() {
    // Requires a non-null tiles map. Flags 0, 3 and 4 start true; flag 4 is never changed. Status
    // 1 leaves the flags alone. Status 2 clears flag 0 and sets flags 1 and 2. Statuses 3 and 4
    // clear flag 0 and set flag 1. Status 0 clears flags 0 and 3. For example, statuses {1,3} give
    // {false,true,false,true,true}.
    boolean[] flags = {true, false, false, true, true};
    Iterator<int[]> iterator = tiles.values().iterator();
    int[] tile;
    while (iterator.hasNext()) {
      tile = iterator.next();
      switch (tile[3]) {
        case 1:
          continue;
        case 2:
          flags[0] = false;
          flags[1] = true;
          flags[2] = true;
          continue;
        case 3:
          flags[0] = false;
          flags[1] = true;
          continue;
        case 4:
          flags[0] = false;
          flags[1] = true;
          continue;
        case 0:
          flags[0] = false;
          flags[3] = false;
      }
    }

    for (String key : tiles.keySet()) {
      tile = (int[]) tiles.get(key);
    }

    return flags;
  }

  public final void redraw() {
    if (destroyed) {
      return;
    }

    if (!initialized) {
      return;
    }

    // The canvas is first filled with light grey, so tiles that are not drawn show as grey.
    canvas.drawColor(Color.LTGRAY);

    for (int[] info : tiles.values()) {

      int tileZoom = info[0];
      int tileX = info[1];
      int tileY = info[2];

      File cacheFile = WorkSpecUtil.getTileFile(context, tileZoom, tileX, tileY);

      // A tile without a cache file is skipped, and its status is left as it was.
      if (cacheFile != null && cacheFile.exists()) {
        Bitmap tile = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        String tileKey = WorkSpecUtil.tileKey(tileZoom, tileX, tileY);

        // An undecodable file marks the tile with status 4. notifyChanged later deletes such a
        // file and asks for it again.
        if (tile == null) {
          info[3] = 4;
          tiles.put(tileKey, info);
        } else {

          int[] tileEntry = (int[]) tiles.get(tileKey);
          int currentX = tileEntry[1];
          int currentY = tileEntry[2];

          // Standard tile-to-coordinate formulas at the view's zoom field: lon = x/2^z·360−180 and
          // lat = atan(sinh(π − 2πy/2^z)). At z=1 and x=0, the left edge is −180 and the right
          // edge is 0.
          double topLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2.0D * Math.PI * currentY / Math.pow(2.0D, zoom))));
          double bottomLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2.0D * Math.PI * (1 + currentY) / Math.pow(2.0D, zoom))));
          double leftLon = currentX / Math.pow(2.0D, zoom) * 360.0D - 180.0D;
          double rightLon = (1 + currentX) / Math.pow(2.0D, zoom) * 360.0D - 180.0D;

          PixelPoint topLeft = projectToPixel(topLat, leftLon, zoom);

          // Subtracting center places the tile in canvas space, so center is the projected point
          // drawn at the canvas origin.
          double distX1 = topLeft.pixelX - center.pixelX;
          double distY1 = topLeft.pixelY - center.pixelY;

          PixelPoint bottomRight = projectToPixel(bottomLat, rightLon, zoom);

          double distX2 = bottomRight.pixelX - center.pixelX;
          double distY2 = bottomRight.pixelY - center.pixelY;

          RectF destRect = new RectF();
          destRect.top = (float) distY1;
          destRect.left = (float) distX1;
          destRect.bottom = (float) distY2;
          destRect.right = (float) distX2;

          Rect srcRect = new Rect(0, 0, tile.getWidth(), tile.getHeight());

          canvas.drawBitmap(tile, srcRect, destRect, linePaint);
        }
      }
    }

    // Draw attribution text
    Canvas attrCanvas = canvas;
    float bottomMargin = bottomOffset;
    String attrText = context.getString(R.string.share_osm_mapnik_mapnik_attribution);

    float textSize;
    // The attribution box is 6% of the canvas height and the text 3%. On a canvas 1000 pixels
    // high, that is a 60-pixel box with 30-pixel text. The box is right-aligned, as wide as the
    // text, and raised by bottomOffset.
    float rectHeight = attrCanvas.getHeight() * 0.06F;
    textSize = attrCanvas.getHeight() * 0.03F;

    Paint bgFill = new Paint();
    bgFill.setColor(ContextCompat.getColor(context, R.color.MapAttributionFill));
    bgFill.setStyle(Paint.Style.FILL);
    bgFill.setAlpha(100);

    Paint textPaint = new Paint();
    textPaint.setColor(ContextCompat.getColor(context, R.color.MapAttributionText));
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(textSize);

    Rect textBounds = new Rect();
    textPaint.getTextBounds(attrText, 0, attrText.length(), textBounds);

    float textWidth = textPaint.measureText(attrText);

    RectF bgRect = new RectF();
    bgRect.bottom = attrCanvas.getHeight() - bottomMargin;
    bgRect.top = bgRect.bottom - rectHeight;
    bgRect.right = attrCanvas.getWidth();
    bgRect.left = bgRect.right - textWidth;

    attrCanvas.drawRect(bgRect, bgFill);

    float centerX = bgRect.centerX();
    float centerY = bgRect.centerY();
    // Subtracting the centre of the text bounds, which are measured from the baseline, centres the
    // glyphs inside the box.
    attrCanvas.drawText(attrText, centerX - textBounds.exactCenterX(), centerY - textBounds.exactCenterY(), textPaint);
    // End attribution drawing

    if (bitmap != null && canvas != null && route != null) {

      int lastIndex;

      // First pass: border circles. The first and last markers use startPointRadius and the others
      // use pointRadius. The paths are drawn next, so the lines cover the borders but not the
      // fills drawn afterwards.
      if (route.markers != null && route.markers.size() > 0) {
        lastIndex = route.markers.size() - 1;
        int index = 0;
        for (RoutePoint marker : route.markers) {
          if (index != 0 && index != lastIndex) {
            markerPaint.setColor(ContextCompat.getColor(context, R.color.MapMarkerEndBorder));
            canvas.drawCircle(marker.x, marker.y, pointRadius, markerPaint);
          } else {
            markerPaint.setColor(ContextCompat.getColor(context, R.color.MapMarkerEndBorder));
            canvas.drawCircle(marker.x, marker.y, startPointRadius, markerPaint);
          }
          index++;
        }
      }

      if (route.paths != null && route.paths.size() > 0) {
        for (Path path : route.paths) {
          // The accent stroke is drawn over the thick line, which gives an outlined route line.
          canvas.drawPath(path, thickLinePaint);
          canvas.drawPath(path, accentStrokePaint);
        }
      }

      if (route.markers != null && route.markers.size() > 0) {
        lastIndex = route.markers.size() - 1;
        int markerIndex = 0;
        for (RoutePoint marker : route.markers) {
          // Second pass: each marker is filled with its own colour, using midRadius for inner
          // markers and endPointRadius for the first and last.
          if (markerIndex != 0 && markerIndex != lastIndex) {
            markerPaint.setColor(ContextCompat.getColor(context, marker.colorRes));
            canvas.drawCircle(marker.x, marker.y, midRadius, markerPaint);
          } else {
            markerPaint.setColor(ContextCompat.getColor(context, marker.colorRes));
            canvas.drawCircle(marker.x, marker.y, endPointRadius, markerPaint);
          }

          markerIndex++;
        }
      }
    }

    if (listener != null) {
      Bitmap bmp = bitmap;
      boolean[] flags = getLoadState();
      // The listener must be a ShareActivity, or the cast throws a ClassCastException.
      ShareActivity activity = (ShareActivity) listener;

      // flags[3] is false when any tile is still at status 0, so loading stays true until every
      // tile has left that state.
      activity.viewModel.loading = !flags[3];

      // The loading flag is updated in every display mode, but the bitmap is published to the
      // preview only in mode 1.
      if (activity.shareSettings.displayMode != 1) {
        return;
      }

      activity.viewModel.previewBitmap = bmp;

      if (activity.photoView != null) {
        activity.photoView.setImageBitmap(bmp);
      }

      activity.refreshUi();
      activity.updateMapControls();
    }
  }

  /**
   * Records a tile's new status, redraws, and then queues a retry for every tile whose status is 2
   * or 3.
   */
  public final void updateTileStatus(int status, String tileKey) {
    if (destroyed) {
      return;
    }

    // Updates are ignored until center is set, because redraw projects relative to it.
    if (center == null) {
      return;
    }

    int[] tileEntry = getTile(tileKey);

    if (tileEntry == null) {
      return;
    }

    // A reported status 1 is checked against the cache: the tile gets 1 if the file exists and 3
    // if it does not, so a missing file is retried.
    if (status == 1) {
      int tileZoom = tileEntry[0];
      int tileX = tileEntry[1];
      int tileY = tileEntry[2];

      File cacheFile = WorkSpecUtil.getTileFile(context, tileZoom, tileX, tileY);
      if (cacheFile != null && cacheFile.exists()) {
        tileEntry[3] = 1;
        tiles.put(tileKey, tileEntry);
      } else {
        tileEntry[3] = 3;
        tiles.put(tileKey, tileEntry);
      }
    } else {
      tileEntry[3] = status;
      tiles.put(tileKey, tileEntry);
    }

    // The redraw runs before the retry reset, so its loading flag still sees statuses 2 and 3
    // rather than 0.
    redraw();

    // Putting values under existing keys is not a structural change to the HashMap, so iterating
    // keySet while doing so is allowed. Each retried tile returns to 0, and a DeferredResult
    // carrying its key is posted 7 seconds later.
    for (String key : tiles.keySet()) {
      int[] entry = getTile(key);
      if (entry != null) {
        switch (entry[3]) {
          case 2:
          case 3:
            entry[3] = 0;
            tiles.put(key, entry);

            DeferredResult result = new DeferredResult(this);
            result.key = key;
            handler.postDelayed(result, 7000L);
        }
      }
    }
  }

  /**
   * The arguments come in the order startX, endX, endY, startY, and both ranges include their
   * ends. Left 3, right 4, top 5 and bottom 6 create four entries. Any existing entry is replaced
   * with status 0.
   */
  public final void loadTiles(int startX, int endX, int endY, int startY) {
    for (int x = startX; x <= endX; x++) {
      for (int y = startY; y <= endY; y++) {
        String tileKey = WorkSpecUtil.tileKey(zoom, x, y);

        int[] info = {zoom, x, y, 0};

        tiles.put(tileKey, info);
      }
    }
  }

  /**
   * Keys are copied into an array first, so the loop does not iterate the live key set.
   */
  public final void notifyChanged() {
    int tileCount = tiles.size();

    String[] tileKeys = new String[tileCount];

    tiles.keySet().toArray(tileKeys);

    for (int i = 0; i < tileCount; i++) {
      String tileKey = tileKeys[i];

      int[] tileEntry = getTile(tileKey);

      if (tileEntry != null) {
        int tileZoom = tileEntry[0];
        int tileX = tileEntry[1];
        int tileY = tileEntry[2];

        File cacheFile = WorkSpecUtil.getTileFile(context, tileZoom, tileX, tileY);

        // Only a null file triggers a request here. If the request returns false, the tile gets
        // status 4; otherwise it stays at 0 while the download is queued or already pending.
        if (cacheFile == null) {
          if (!downloader.requestTile(tileEntry[0], tileEntry[1], tileEntry[2])) {
            tileEntry[3] = 4;
          }
        } else {
          Bitmap tile = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());

          if (tile == null) {
            // A file that cannot be decoded is deleted before the tile is requested again.
            cacheFile.delete();
            if (!downloader.requestTile(tileEntry[0], tileEntry[1], tileEntry[2])) {
              tileEntry[3] = 4;
            }
          } else {

            // The array stored here is the same one updated on the next line, so the order of
            // these two lines does not matter.
            tiles.put(tileKey, tileEntry);

            tileEntry[3] = 1;
          }
        }
      }
    }
  }

  @Override
  public final void onAvailabilityChanged(boolean isAvailable) {

    // Tiles are rebuilt, requested and redrawn only on a change from unavailable to available.
    // Repeated true notifications only update the listener.
    if (isAvailable && isAvailable != networkAvailable) {
      canvas.drawColor(Color.LTGRAY);

      loadTiles(tileLeft, tileRight, tileBottom, tileTop);

      notifyChanged();

      redraw();
    }

    // The new value is saved after the comparison, so the next call can detect a change.
    networkAvailable = isAvailable;

    ShareMapListener mapListener = listener;
    if (mapListener != null) {
      ShareActivity activity = (ShareActivity) mapListener;

      activity.viewModel.ready = isAvailable;

      activity.updateMapControls();
    }
  }
}
