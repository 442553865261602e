/*
 * Groups the map polylines, the start and end markers and three colour values used to draw a
 * track's kept and cropped parts with outlines.
 */
package app.workout2;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public final class TrackOverlays
{
	public Polyline keptLine;
	public Polyline keptOutline;
	public Polyline croppedLine;
	public Polyline startLine;
	public Polyline startOutline;

	public Polyline croppedOutline;
	public Marker startMarker;
	public Marker endMarker;

	public int keptColor;
	public int croppedColor;
	public int outlineColor;
}
