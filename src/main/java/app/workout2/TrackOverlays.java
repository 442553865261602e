package app.workout2;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Map overlay handles and stroke settings used to draw a track.
 */
public final class TrackOverlays
{
	public Polyline previousLine;
	public Polyline currentLine;
	public Polyline highlightLine;
	public Polyline startLine;
	public Polyline endLine;

	public Polyline dashedLine;
	public Marker startMarker;
	public Marker endMarker;

	public int strokeColor;
	public int strokeWidth;
	public int alpha;
}
