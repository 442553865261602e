/*
 * Draws an elevation profile, or a speed or pace profile in the default drawing branch, onto an
 * Android Canvas as a smoothed curve with a filled area under it, on top of inherited ChartSeries
 * state. The Context constructor sets up density-scaled paints, reusable paths and a mode.
 * onDataCommitted then feeds every cached row into eight BucketAverager instances and keeps their
 * buckets lists as eight candidate vertex lists; for modes other than 0 and 1 it also records gap
 * segments. drawSeriesPoints picks one list from the wide, smooth and displayPace flags, builds
 * the curve with the inherited coordinate helpers, and labels the extreme points. It then overlays
 * vertical strips taken from the YAxisRenderer and an optional cursor, and it reads the lists that
 * onDataCommitted fills, so that call comes first.
 */
package app.elevation;

import app.chart.UnitFormatter;
import app.chart.series.ChartSeries;
import app.chart.view.BucketAverager;
import app.chart.view.LineSegment;
import app.chart.view.ValueFormatter;
import app.chart.view.YAxisRenderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Every overridden method switches on mode. Modes 0 and 1 always take identical code, and any
 * other value takes the default branch; in onDataCommitted and drawSeriesPoints that default
 * branch behaves differently.
 */
public final class ElevationChart extends ChartSeries {
	/**
	 * Final and set once by a constructor: 0 from the int-only constructor, or the type argument
	 * from the Context constructor.
	 */
	public final int mode;
	/**
	 * Pixel distance; drawSeriesPoints removes twice this value from the bottom of the plot
	 * rectangle.
	 */
	public float padding;
	/**
	 * Radius in pixels of the filled dots drawn at the extreme points, also used to lift their
	 * labels by 1.5 times its value.
	 */
	public float pointRadius;
	/**
	 * Radius in pixels of the cursor marker circle, drawn once filled and once stroked.
	 */
	public float markerRadius;
	/**
	 * Pixel distance cut from the top of the plot rectangle, leaving room above the curve for the
	 * labels at the highest point.
	 */
	public float topInset;
	public Paint labelPaint;
	public Paint markerStrokePaint;
	public Paint markerFillPaint;
	public Paint cursorPaint;
	public Paint gridPaint;
	public Paint areaPaint;
	public Paint pointPaint;
	public Paint emptyTextPaint;
	public Paint rangePaint;
	public Paint clipPaint;
	public Context context;
	/**
	 * Six slots indexed by column. Only slot 3 is assigned, so getLabel returns null for every
	 * other index from 0 to 5.
	 */
	public String[] titles;
	/**
	 * Parallel to titles: only slot 3 has a unit, and the other slots stay null.
	 */
	public String[] units;
	/**
	 * Plot area recomputed on every draw from the rect passed in; it is reused rather than
	 * allocated per frame.
	 */
	public RectF chartRect;
	/**
	 * Curve outline, reset and rebuilt on every draw. It is also the one entry put into the
	 * inherited history list.
	 */
	public Path linePath;
	/**
	 * Closed region under the curve, used for the fill and as a clip for the strip overlay.
	 */
	public Path areaPath;
	/**
	 * Reset on each draw alongside the other paths but not otherwise drawn into here.
	 */
	public Path scratchPath;
	/**
	 * Two-slot scratch array (x, y) reused to convert grid tick values through toScreen without a
	 * new array per tick.
	 */
	public double[] pointBuffer;
	
	/**
	 * Color painted over the whole canvas at the start of each draw, before the grid and curve.
	 */
	public int backgroundColor;
	/**
	 * Turns data values back into display strings (altitude, speed or pace) for the extreme-point
	 * labels.
	 */
	public UnitFormatter formatter;
	
	/**
	 * Passes the arguments straight to ChartSeries and fixes mode at 0. It assigns none of the
	 * paints, paths, formatter, context or text arrays that the Context constructor sets up.
	 */
	public ElevationChart(int seriesType, int columnCount, int id) {
		super(seriesType, columnCount, id);
		
		this.mode = 0;
	}
	
	/**
	 * Builds a six-column series whose first super argument is 2 only when type is 2, and 1 for
	 * any other type. Type 2 takes the first switch branch; every other type, including 0 and 1,
	 * takes the default branch, which uses a different color set and a filled areaPaint.
	 */
	public ElevationChart(Context context, int id, int type) {
		super(type == 2 ? 2 : 1, 6, id);
		
		// Stored unchanged, so a type such as 3 makes mode 3. It later selects the default branch
		// in both onDataCommitted and drawSeriesPoints.
		this.mode = type;
		
		switch (type) {
			case 2: {
				new LinkedList<>();
				// These raw sizes are replaced a few lines below by the density-scaled values, so
				// only the scaled ones are ever read.
				padding = 4;
				pointRadius = 4;
				markerRadius = 4;
				topInset = 24;
				
				final Paint borderPaint = new Paint();
				final Paint trendPaint = new Paint();
				final Paint minPaint = new Paint();
				final Paint maxPaint = new Paint();
				labelPaint = new Paint();
				markerStrokePaint = new Paint();
				markerFillPaint = new Paint();
				cursorPaint = new Paint();
				gridPaint = new Paint();
				areaPaint = new Paint();
				final Paint areaFillPaint = new Paint();
				pointPaint = new Paint();
				emptyTextPaint = new Paint();
				rangePaint = new Paint();
				clipPaint = new Paint();
				chartRect = new RectF();
				linePath = new Path();
				areaPath = new Path();
				scratchPath = new Path();
				pointBuffer = new double[2];
				
				this.context = context;
				
				formatter = new UnitFormatter(context);
				
				titles = new String[6];
				titles[3] = "Elevation";
				units = new String[6];
				units[3] = "m";

				// Colors come from the Context's resources by id, so they follow whatever theme or
				// configuration the Context resolves.
				backgroundColor = context.getResources().getColor(2131100610);
				
				// All sizes are in density-independent units multiplied by display density. For
				// example, at density 2.0 padding becomes 8 px, the text size 24 px, topInset 48
				// px and the grid stroke 2 px.
				final float scale = context.getResources().getDisplayMetrics().density;
				padding = 4 * scale;
				final float strokeWidth = 2 * scale;
				final float textSize = 12 * scale;
				markerRadius = 4 * scale;
				final float strokeWidth2 = 1 * scale;
				pointRadius = 4 * scale;
				final float strokeWidth3 = 3 * scale;
				topInset = 24 * scale;
				final float textSize2 = 14 * scale;
				
				// Used for the dots at the extreme points; fill style so drawCircle paints a solid
				// disc.
				pointPaint.setStyle(Paint.Style.FILL);
				pointPaint.setColor(context.getResources().getColor(2131100580));
				pointPaint.setAntiAlias(true);
				
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setColor(context.getResources().getColor(2131100488));
				borderPaint.setStrokeWidth(4 * scale);
				borderPaint.setAntiAlias(true);
			
				trendPaint.setStyle(Paint.Style.STROKE);
				trendPaint.setColor(context.getResources().getColor(2131100488));
				trendPaint.setStrokeWidth(strokeWidth);
				trendPaint.setAntiAlias(true);
			
				minPaint.setStyle(Paint.Style.STROKE);
				minPaint.setColor(context.getResources().getColor(2131100503));
				minPaint.setStrokeWidth(strokeWidth);
				minPaint.setAntiAlias(true);
			
				maxPaint.setStyle(Paint.Style.STROKE);
				maxPaint.setColor(context.getResources().getColor(2131100492));
				maxPaint.setStrokeWidth(strokeWidth);
				maxPaint.setAntiAlias(true);
			
				// Thin stroke for the vertical grid lines drawn at each tick value.
				gridPaint.setStyle(Paint.Style.STROKE);
				gridPaint.setColor(context.getResources().getColor(2131100619));
				gridPaint.setStrokeWidth(strokeWidth2);
				gridPaint.setAntiAlias(true);
			
				// Used for the extreme-point labels; its text size sets how wide the measured
				// label is when choosing left or right placement.
				labelPaint.setStyle(Paint.Style.FILL);
				labelPaint.setColor(context.getResources().getColor(2131100580));
				labelPaint.setTextSize(textSize);
				labelPaint.setAntiAlias(true);
			
				// Marker stroke and fill share a radius; the fill is drawn first so this stroked
				// ring stays visible on top.
				markerStrokePaint.setStyle(Paint.Style.STROKE);
				markerStrokePaint.setColor(context.getResources().getColor(2131100509));
				markerStrokePaint.setStrokeWidth(strokeWidth);
				markerStrokePaint.setAntiAlias(true);
			
				markerFillPaint.setStyle(Paint.Style.FILL);
				markerFillPaint.setColor(context.getResources().getColor(2131100575));
				markerFillPaint.setAntiAlias(true);
			
				cursorPaint.setStyle(Paint.Style.STROKE);
				cursorPaint.setColor(context.getResources().getColor(2131100509));
				cursorPaint.setStrokeWidth(strokeWidth);
				cursorPaint.setAntiAlias(true);
			
				// In this branch areaPaint is a stroke 3 dp wide with round caps. Any fill of the
				// closed area path with it therefore outlines the shape instead of filling it, and
				// a stroked linePath in the default draw branch gets rounded ends.
				areaPaint.setStyle(Paint.Style.STROKE);
				areaPaint.setColor(context.getResources().getColor(2131100575));
				areaPaint.setStrokeWidth(strokeWidth3);
				areaPaint.setAntiAlias(true);
				areaPaint.setStrokeCap(Paint.Cap.ROUND);
				
				areaFillPaint.setStyle(Paint.Style.FILL);
				areaFillPaint.setColor(context.getResources().getColor(2131100575));
				areaFillPaint.setAntiAlias(true);
				areaFillPaint.setAlpha(180);
				
				emptyTextPaint.setStyle(Paint.Style.FILL);
				emptyTextPaint.setColor(context.getResources().getColor(2131100580));
				emptyTextPaint.setTextSize(textSize2);
				emptyTextPaint.setAntiAlias(true);
				
				// FILL_AND_STROKE paint for the rectangles drawn over each data segment inside the
				// area clip.
				rangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				rangePaint.setColor(context.getResources().getColor(2131100620));
				rangePaint.setStrokeWidth(strokeWidth2);
				rangePaint.setAntiAlias(true);
				
				// Stroke of 1 dp; its width is read in drawSeriesPoints when strips are sized from
				// it.
				clipPaint.setStyle(Paint.Style.STROKE);
				clipPaint.setStrokeWidth(strokeWidth2);
				clipPaint.setColor(context.getResources().getColor(2131100575));
				clipPaint.setAntiAlias(true);
				
				break;
			}
			// Taken for every type except 2. It mirrors the branch above but assigns a different
			// color set, and here areaPaint is a fill.
			default: {
				padding = 4;
				pointRadius = 4;
				markerRadius = 4;
				topInset = 24;
				
				final Paint borderPaint = new Paint();
				final Paint trendPaint = new Paint();
				final Paint minPaint = new Paint();
				final Paint maxPaint = new Paint();
				labelPaint = new Paint();
				markerStrokePaint = new Paint();
				markerFillPaint = new Paint();
				cursorPaint = new Paint();
				gridPaint = new Paint();
				final Paint areaStrokePaint = new Paint();
				areaPaint = new Paint();
				pointPaint = new Paint();
				emptyTextPaint = new Paint();
				rangePaint = new Paint();
				clipPaint = new Paint();
				chartRect = new RectF();
				linePath = new Path();
				areaPath = new Path();
				scratchPath = new Path();
				pointBuffer = new double[2];
				
				this.context = context;
				
				formatter = new UnitFormatter(context);
				
				titles = new String[6];
				titles[3] = "Elevation";
				units = new String[6];
				units[3] = "m";

				backgroundColor = context.getResources().getColor(2131100610);
				
				final float scale = context.getResources().getDisplayMetrics().density;
				padding = 4 * scale;
				final float strokeWidth = 2 * scale;
				final float textSize = 12 * scale;
				markerRadius = 4 * scale;
				final float strokeWidth2 = 1 * scale;
				pointRadius = 4 * scale;
				final float strokeWidth3 = 3 * scale;
				topInset = 24 * scale;
				final float textSize2 = 14 * scale;
				
				pointPaint.setStyle(Paint.Style.FILL);
				pointPaint.setColor(context.getResources().getColor(2131100512));
				pointPaint.setAntiAlias(true);
				
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setColor(context.getResources().getColor(2131100512));
				borderPaint.setStrokeWidth(4 * scale);
				borderPaint.setAntiAlias(true);
			
				trendPaint.setStyle(Paint.Style.STROKE);
				trendPaint.setColor(context.getResources().getColor(2131100512));
				trendPaint.setStrokeWidth(strokeWidth);
				trendPaint.setAntiAlias(true);
			
				minPaint.setStyle(Paint.Style.STROKE);
				minPaint.setColor(context.getResources().getColor(2131100503));
				minPaint.setStrokeWidth(strokeWidth);
				minPaint.setAntiAlias(true);
			
				maxPaint.setStyle(Paint.Style.STROKE);
				maxPaint.setColor(context.getResources().getColor(2131100492));
				maxPaint.setStrokeWidth(strokeWidth);
				maxPaint.setAntiAlias(true);
			
				gridPaint.setStyle(Paint.Style.STROKE);
				gridPaint.setColor(context.getResources().getColor(2131100619));
				gridPaint.setStrokeWidth(strokeWidth2);
				gridPaint.setAntiAlias(true);
			
				labelPaint.setStyle(Paint.Style.FILL);
				labelPaint.setColor(context.getResources().getColor(2131100512));
				labelPaint.setTextSize(textSize);
				labelPaint.setAntiAlias(true);
			
				markerStrokePaint.setStyle(Paint.Style.STROKE);
				markerStrokePaint.setColor(context.getResources().getColor(2131100509));
				markerStrokePaint.setStrokeWidth(strokeWidth);
				markerStrokePaint.setAntiAlias(true);
			
				markerFillPaint.setStyle(Paint.Style.FILL);
				markerFillPaint.setColor(context.getResources().getColor(2131100512));
				markerFillPaint.setAntiAlias(true);
			
				cursorPaint.setStyle(Paint.Style.STROKE);
				cursorPaint.setColor(context.getResources().getColor(2131100509));
				cursorPaint.setStrokeWidth(strokeWidth);
				cursorPaint.setAntiAlias(true);
			
				areaStrokePaint.setStyle(Paint.Style.STROKE);
				areaStrokePaint.setColor(context.getResources().getColor(2131100498));
				areaStrokePaint.setStrokeWidth(strokeWidth3);
				areaStrokePaint.setAntiAlias(true);
				areaStrokePaint.setStrokeCap(Paint.Cap.ROUND);
				
				// Fill with alpha 180 of 255, so grid lines and background stay partly visible
				// through the area under the curve.
				areaPaint.setStyle(Paint.Style.FILL);
				areaPaint.setColor(context.getResources().getColor(2131100512));
				areaPaint.setAntiAlias(true);
				areaPaint.setAlpha(180);
				
				emptyTextPaint.setStyle(Paint.Style.FILL);
				emptyTextPaint.setColor(context.getResources().getColor(2131100512));
				emptyTextPaint.setTextSize(textSize2);
				emptyTextPaint.setAntiAlias(true);
				
				rangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				rangePaint.setColor(context.getResources().getColor(2131100620));
				rangePaint.setStrokeWidth(strokeWidth2);
				rangePaint.setAntiAlias(true);
				
				clipPaint.setStyle(Paint.Style.STROKE);
				clipPaint.setStrokeWidth(strokeWidth2);
				clipPaint.setColor(context.getResources().getColor(2131100512));
				clipPaint.setAntiAlias(true);
				
				break;
			}
		}
	}
	
	/**
	 * Rebuilds the eight candidate vertex lists from the inherited cachedData rows. Each row must
	 * hold at least six doubles: columns 0, 1, 4 and 5 are the values passed to addSample, column
	 * 3 is passed with every one of them, and column 2 is truncated to int. Every averager is
	 * built from the min and max of its own column. An empty cachedData leaves every list as
	 * whatever buckets the averagers start with.
	 */
	@Override
	public final void onDataCommitted() {
		BucketAverager xBucketAverager;
		BucketAverager yBucketAverager;
		BucketAverager xBoundsBucketAverager;
		BucketAverager yBoundsBucketAverager;
		BucketAverager xSortedBucketAverager;
		BucketAverager ySortedBucketAverager;
		BucketAverager xPointsBucketAverager;
		BucketAverager yPointsBucketAverager;
		int sampleCount;
		
		// Modes 0 and 1 run the same code with bucket counts 30 and 60. Every other mode uses 80
		// and 160 and also records gap segments.
		switch (mode) {
			case 0:
				// Each column gets two averagers with the same range but different counts. Columns
				// 0 and 1 pass true as the last argument, and columns 4 and 5 pass false.
				xBucketAverager = new BucketAverager(minValues[0], maxValues[0], 30, true);
				yBucketAverager = new BucketAverager(minValues[0], maxValues[0], 60, true);
				xBoundsBucketAverager = new BucketAverager(minValues[1], maxValues[1], 30, true);
				yBoundsBucketAverager = new BucketAverager(minValues[1], maxValues[1], 60, true);
				xSortedBucketAverager = new BucketAverager(minValues[4], maxValues[4], 30, false);
				ySortedBucketAverager = new BucketAverager(minValues[4], maxValues[4], 60, false);
				xPointsBucketAverager = new BucketAverager(minValues[5], maxValues[5], 30, false);
				yPointsBucketAverager = new BucketAverager(minValues[5], maxValues[5], 60, false);
				
				sampleCount = cachedData.size();
				
				for (int i = 0; i < sampleCount; i++) {
					final double[] nextVertex = (double[])cachedData.get(i);
					xBucketAverager.addSample(nextVertex[0], nextVertex[3], (int)nextVertex[2]);
					yBucketAverager.addSample(nextVertex[0], nextVertex[3], (int)nextVertex[2]);
					xBoundsBucketAverager.addSample(nextVertex[1], nextVertex[3], (int)nextVertex[2]);
					yBoundsBucketAverager.addSample(nextVertex[1], nextVertex[3], (int)nextVertex[2]);
					xSortedBucketAverager.addSample(nextVertex[4], nextVertex[3], (int)nextVertex[2]);
					ySortedBucketAverager.addSample(nextVertex[4], nextVertex[3], (int)nextVertex[2]);
					xPointsBucketAverager.addSample(nextVertex[5], nextVertex[3], (int)nextVertex[2]);
					yPointsBucketAverager.addSample(nextVertex[5], nextVertex[3], (int)nextVertex[2]);
				}
				
				// This assignment fixes the table drawSeriesPoints relies on. xCoords and yCoords
				// come from column 0 (30 and 60), lowerBounds and upperBounds from column 1,
				// pointsX and pointsY from column 4, and labels and sortedBounds from column 5. In
				// each pair the second list uses the larger count.
				xCoords = xBucketAverager.buckets;
				yCoords = yBucketAverager.buckets;
				lowerBounds = xBoundsBucketAverager.buckets;
				upperBounds = yBoundsBucketAverager.buckets;
				pointsX = xSortedBucketAverager.buckets;
				pointsY = ySortedBucketAverager.buckets;
				labels = xPointsBucketAverager.buckets;
				sortedBounds = yPointsBucketAverager.buckets;
				
				break;
			// Same inputs, counts and field assignments as mode 0.
			case 1:
				xBucketAverager = new BucketAverager(minValues[0], maxValues[0], 30, true);
				yBucketAverager = new BucketAverager(minValues[0], maxValues[0], 60, true);
				xBoundsBucketAverager = new BucketAverager(minValues[1], maxValues[1], 30, true);
				yBoundsBucketAverager = new BucketAverager(minValues[1], maxValues[1], 60, true);
				xSortedBucketAverager = new BucketAverager(minValues[4], maxValues[4], 30, false);
				ySortedBucketAverager = new BucketAverager(minValues[4], maxValues[4], 60, false);
				xPointsBucketAverager = new BucketAverager(minValues[5], maxValues[5], 30, false);
				yPointsBucketAverager = new BucketAverager(minValues[5], maxValues[5], 60, false);
				
				sampleCount = cachedData.size();
				
				for (int i = 0; i < sampleCount; i++) {
					final double[] nextVertex = (double[])cachedData.get(i);
					xBucketAverager.addSample(nextVertex[0], nextVertex[3], (int)nextVertex[2]);
					yBucketAverager.addSample(nextVertex[0], nextVertex[3], (int)nextVertex[2]);
					
					xBoundsBucketAverager.addSample(nextVertex[1], nextVertex[3], (int)nextVertex[2]);
					yBoundsBucketAverager.addSample(nextVertex[1], nextVertex[3], (int)nextVertex[2]);
					
					xSortedBucketAverager.addSample(nextVertex[4], nextVertex[3], (int)nextVertex[2]);
					ySortedBucketAverager.addSample(nextVertex[4], nextVertex[3], (int)nextVertex[2]);
					
					xPointsBucketAverager.addSample(nextVertex[5], nextVertex[3], (int)nextVertex[2]);
					yPointsBucketAverager.addSample(nextVertex[5], nextVertex[3], (int)nextVertex[2]);
				}
				xCoords = xBucketAverager.buckets;
				yCoords = yBucketAverager.buckets;
				lowerBounds = xBoundsBucketAverager.buckets;
				upperBounds = yBoundsBucketAverager.buckets;
				pointsX = xSortedBucketAverager.buckets;
				pointsY = ySortedBucketAverager.buckets;
				labels = xPointsBucketAverager.buckets;
				sortedBounds = yPointsBucketAverager.buckets;
				
				break;
			// Uses 80 and 160 in place of 30 and 60 for the same columns.
			default: {
				xBucketAverager = new BucketAverager(minValues[0], maxValues[0], 80, true);
				yBucketAverager = new BucketAverager(minValues[0], maxValues[0], 160, true);
				xBoundsBucketAverager = new BucketAverager(minValues[1], maxValues[1], 80, true);
				yBoundsBucketAverager = new BucketAverager(minValues[1], maxValues[1], 160, true);
				xSortedBucketAverager = new BucketAverager(minValues[4], maxValues[4], 80, false);
				ySortedBucketAverager = new BucketAverager(minValues[4], maxValues[4], 160, false);
				xPointsBucketAverager = new BucketAverager(minValues[5], maxValues[5], 80, false);
				yPointsBucketAverager = new BucketAverager(minValues[5], maxValues[5], 160, false);
				// The first list takes segments built from columns 0 and 1 of the two rows around
				// a change in column 2, and the second list takes columns 4 and 5. They end up in
				// markersA and markersB.
				final ArrayList<LineSegment> lineSegments1 = new ArrayList<>();
				final ArrayList<LineSegment> lineSegments2 = new ArrayList<>();
				
				// lastBucketIndex starts at 1, so a first row whose column 2 is 1 starts no
				// change. A first row with any other value changes lastBucketIndex, but lastVertex
				// is still null, so no segment is made for it.
				int bucketIndex = 1, lastBucketIndex = 1;
				double[] lastVertex = null, nextVertex = null;
				sampleCount = cachedData.size();
				
				for (int i = 0; i < sampleCount; i++) {
					nextVertex = (double[])cachedData.get(i);
					xBucketAverager.addSample(nextVertex[0], nextVertex[3], (int)nextVertex[2]);
					yBucketAverager.addSample(nextVertex[0], nextVertex[3], (int)nextVertex[2]);
					xBoundsBucketAverager.addSample(nextVertex[1], nextVertex[3], (int)nextVertex[2]);
					yBoundsBucketAverager.addSample(nextVertex[1], nextVertex[3], (int)nextVertex[2]);
					xSortedBucketAverager.addSample(nextVertex[4], nextVertex[3], (int)nextVertex[2]);
					ySortedBucketAverager.addSample(nextVertex[4], nextVertex[3], (int)nextVertex[2]);
					xPointsBucketAverager.addSample(nextVertex[5], nextVertex[3], (int)nextVertex[2]);
					yPointsBucketAverager.addSample(nextVertex[5], nextVertex[3], (int)nextVertex[2]);
			
					// Worked example: rows whose column 2 reads 1, 1, 2, 2, 1 give two segments.
					// One joins the second and third rows, and the other joins the fourth and
					// fifth rows.
					bucketIndex = (int)nextVertex[2];
			
					// a change of bucket marks a gap between the previous and this sample
					if (bucketIndex != lastBucketIndex) {
						// A segment needs a previous row, so a change on the very first row only
						// updates lastBucketIndex.
						if (lastVertex != null) {
							lineSegments1.add(new LineSegment(lastVertex[0], nextVertex[0], lastVertex[1], nextVertex[1]));
							lineSegments2.add(new LineSegment(lastVertex[4], nextVertex[4], lastVertex[5], nextVertex[5]));
						}
						// Only updated on a change, so a run of equal values produces no segments.
						lastBucketIndex = bucketIndex;
					}
					// Remembered for every row, so each segment always joins two consecutive rows
					// of cachedData.
					lastVertex = nextVertex;
				}
				
				xCoords = xBucketAverager.buckets;
				yCoords = yBucketAverager.buckets;
				lowerBounds = xBoundsBucketAverager.buckets;
				upperBounds = yBoundsBucketAverager.buckets;
				// Only this branch assigns markersA and markersB; modes 0 and 1 leave them as they
				// were.
				markersA = lineSegments1;
				markersB = lineSegments2;
				pointsX = xSortedBucketAverager.buckets;
				pointsY = ySortedBucketAverager.buckets;
				labels = xPointsBucketAverager.buckets;
				sortedBounds = yPointsBucketAverager.buckets;
				
				break;
			}
		}
	}
	
	@Override
	public final void drawSeries(Canvas canvas, RectF rect, float xDataMin, float xDataMax, float yDataMin, float yDataMax, Paint rangePointPaint, Paint rangeLinePaint, Paint paint, int xAxis, int yAxis, int col) {
		switch (mode) {
			case 0:
				break;
			case 1:
				break;
			default:
				break;
		}
	}
	
	private void drawSeriesLine(Canvas canvas, RectF rect, float xDataMin, float xDataMax, float yDataMin, float yDataMax, Paint rangePointPaint, Paint rangeLinePaint, Paint paint, int xAxis, int yAxis, int col) {
	}
	
	private void drawRangeBands(Canvas canvas, RectF rect, float xDataMin, float xDataMax, float yDataMin, float yDataMax, Paint rangePointPaint, Paint rangeLinePaint, Paint paint, int xAxis, int yAxis, int col) {
	}
	
	private void drawRangeOverlay(Canvas canvas, RectF rect, float xDataMin, float xDataMax, float yDataMin, float yDataMax, Paint rangePointPaint, Paint rangeLinePaint, Paint paint, int xAxis, int yAxis, int col) {
	}
	
	private void drawMarkerLabels(Canvas canvas, RectF rect, float padding, float longAxisPadding, ValueFormatter valueFormatter) {
	}
	
	private void drawRangeLabels(Canvas canvas, RectF rect, float padding, float longAxisPadding, ValueFormatter valueFormatter) {
	}
	
	private void drawOverlayLabels(Canvas canvas, RectF rect, float padding, float longAxisPadding, ValueFormatter valueFormatter) {
	}
	
	/**
	 * Renders the whole chart for one frame. The order is: background and grid; the curve built
	 * through the inherited toScreen, leftTangent and rightTangent helpers; extreme-point labels;
	 * strips from yRenderer; then the cursor. rect is the full drawing area, chartRect the inset
	 * plot area passed to updateScale. displayPace chooses between columns 4/5 and columns 0/1,
	 * wide chooses the first or second column of that pair, and smooth chooses the larger bucket
	 * count.
	 */
	@Override
	public final void drawSeriesPoints(Canvas canvas, RectF rect, float xDataMin, float xDataMax, float yDataMin, float yDataMax, YAxisRenderer yRenderer, float[] rangeMarker, float cursorX, boolean displayCursor, boolean smooth, boolean wide, boolean displayWatts, boolean displayPace) {
		// Modes 0 and 1 share identical code. The default branch closes the area differently,
		// draws the line itself, and labels only the highest point as speed or pace.
		switch (mode) {
			case 0: {
				// Example: rect from 0 to 300 tall at density 2 gives chartRect from 48 to 284.
				// updateScale receives this inset area, so toScreen places data inside it while
				// the grid and cursor still span the full rect.
				chartRect.left = rect.left;
				chartRect.top = rect.top + topInset;
				chartRect.right = rect.right;
				chartRect.bottom = rect.bottom - padding * 2;
				
				updateScale(chartRect, xDataMin, xDataMax, yDataMin, yDataMax);
				
				// The paths are fields reused across frames; without these resets each draw would
				// add another copy of the curve to the old one.
				linePath.reset();
				areaPath.reset();
				scratchPath.reset();
				
				canvas.drawColor(backgroundColor);
				
				// Every entry is cast to Float and used as an x value with y 0. Only the screen x
				// is used, so each tick becomes a vertical grid line across the full rect height.
				final ArrayList tickValues = yRenderer.getLabels();
				
				for (int i = 0; i < tickValues.size(); ++i) {
					double x = ((Float)tickValues.get(i)).floatValue();
					double y = 0;
					
					pointBuffer[0] = x;
					pointBuffer[1] = y;
					
					final float[] position = toScreen(pointBuffer);
					canvas.drawLine(position[0], rect.top, position[0], rect.bottom, gridPaint);
				}
				
				// The four flag combinations cover every case, so vertexList is null here only if
				// the chosen inherited list itself is null. In that case nothing past the
				// background and grid is drawn.
				ArrayList<double[]> vertexList = null;
				
				if (displayPace) {
					if (wide && !smooth) vertexList = pointsX;
					else if (wide && smooth) vertexList = pointsY;
					else if (!wide && !smooth) vertexList = labels;
					else if (!wide && smooth) vertexList = sortedBounds;
				} else if (wide && !smooth) {
					vertexList = xCoords;
				} else if (wide && smooth) {
					vertexList = yCoords;
				} else if (!wide && !smooth) {
					vertexList = lowerBounds;
				} else if (!wide && smooth) {
					vertexList = upperBounds;
				}
				
				if (vertexList != null) {
					
					// An empty list shows a centered message instead of a curve. wide selects
					// which of the two string resources is shown.
					if (vertexList.size() == 0) {
						String message;
						if (wide) {
							message = context.getString(2131952050);
						} else {
							message = context.getString(2131952049);
						}
						// Horizontal center is left plus half the unused width. ascent is
						// negative, so subtracting it moves the baseline down; for example, height
						// 200 and ascent -20 give a baseline at top plus 110, about centering the
						// glyphs vertically.
						canvas.drawText(message, rect.left + (rect.width() - emptyTextPaint.measureText(message)) / 2, rect.top + (rect.height() - emptyTextPaint.getFontMetrics().ascent) / 2, emptyTextPaint);
						// Returning here happens before canvas.save, so no save/restore pair is
						// left open.
						return;
					}
					
					// After this frame the inherited history list holds exactly one entry,
					// linePath.
					history.clear();
					
					// The matching restore follows the curve drawing, so the strip exclusions
					// below apply only to what is drawn before it.
					canvas.save();
					final Paint clipPaint = this.clipPaint;
					
					if (!displayPace) {
						final ArrayList data = yRenderer.getDataValues();
						if (data != null) {
							// Segment values are scaled by canvas width over yRenderer.getMax().
							// For example, primaryStart 250, max 1000 and width 800 give x equals
							// 200 px. wide reads the primary start and end, and otherwise the
							// secondary ones.
							float avgX = yRenderer.getMax(), avgSpeed = canvas.getWidth(), avgBpm = canvas.getHeight();
							int dataLength = data.size();
							for (int dataIndex = 0; dataIndex < dataLength; ++dataIndex) {
								LineSegment lineSegment = (LineSegment)data.get(dataIndex);
								float position;
								float position2;
								if (wide) {
									position = ((float)lineSegment.primaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.primaryEnd * avgSpeed) / avgX;
								} else {
									position = ((float)lineSegment.secondaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.secondaryEnd * avgSpeed) / avgX;
								}
								if (displayPace) {
									canvas.clipRect(position - (clipPaint.getStrokeWidth() / 2), 0.0F, position + (clipPaint.getStrokeWidth() / 2), avgBpm, Region.Op.DIFFERENCE);
								} else {
									// DIFFERENCE removes the strip between the two x positions,
									// across the full canvas height, from the clip. Anything drawn
									// before the restore leaves a gap at each segment.
									canvas.clipRect(position, 0.0F, position2, avgBpm, Region.Op.DIFFERENCE);
								}
							}
						}
					}
					
					// Added before the loop fills linePath; the list holds the same Path object
					// the loop writes into.
					history.add(linePath);
					
					int vertexCount = vertexList.size();
					
					float[] highestPoint = null;
					float[] lowestPoint = null;
					
					// Each vertex is converted to screen coordinates together with two control
					// points from the inherited tangent helpers, and together they form one cubic
					// segment arriving at that vertex.
					for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
						final float[] point, controlPoint1, controlPoint2;
						
						point = toScreen(vertexList.get(vertexIndex));
						controlPoint1 = toScreen(leftTangent(vertexList, vertexIndex));
						controlPoint2 = toScreen(rightTangent(vertexList, vertexIndex));
						
						// Screen y grows downward, so lowestPoint keeps the largest y and
						// highestPoint the smallest. Copies of the returned arrays are kept, and
						// ties keep the earlier vertex.
						if (vertexIndex == 0) {
							highestPoint = point.clone();
							lowestPoint = point.clone();
						} else {
							if (point[1] > lowestPoint[1]) {
								lowestPoint = point.clone();
							}
							if (point[1] < highestPoint[1]) {
								highestPoint = point.clone();
							}
						}
						
						if (vertexIndex == 0) {
							// The line starts at the left edge at the first vertex's height and
							// runs flat to it, so the curve spans the full width even if the first
							// vertex lies further in. The area starts at x 0 on the bottom edge
							// and rises to that height.
							linePath.moveTo(rect.left, point[1]);
							linePath.lineTo(point[0], point[1]);
							areaPath.moveTo(0, rect.bottom);
							areaPath.lineTo(0, point[1]);
							areaPath.lineTo(point[0], point[1]);
						} else if (vertexIndex == vertexCount - 1) {
							linePath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
							linePath.lineTo(rect.right, point[1]);
							areaPath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
							areaPath.lineTo(rect.right, point[1]);
							areaPath.lineTo(rect.right, rect.bottom);
							areaPath.close();
						} else {
							linePath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
							areaPath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
						}
					}
					
					final Paint fillPaint = areaPaint;
					// In modes 0 and 1 the area is filled here only when displayPace is true,
					// within the clip set above; otherwise the fill happens in the later clipped
					// block.
					if (displayPace) canvas.drawPath(areaPath, fillPaint);
					// Drops the strip exclusions, so the dots and labels below are never cut by
					// them.
					canvas.restore();
					
					final RectF chart = chartRect;
					final Paint pointPaint = this.pointPaint;
					final Paint labelPaint = this.labelPaint;
					final float pointRadius = this.pointRadius;
					
					if (lowestPoint != null) {
						canvas.drawCircle(lowestPoint[0], lowestPoint[1], pointRadius, pointPaint);
						// toData converts the screen point back to data, and its y value is
						// formatted as altitude.
						final String message = formatter.formatAltitude(toData(lowestPoint)[1], true, false);
						final float textWidth = labelPaint.measureText(message);
						// A label goes to the right of its dot unless it would reach chart.right;
						// then it ends at the dot. Example: x 700, width 60, right 750 gives 760,
						// not under 750, so the text starts at 640. The baseline sits 1.5 radii
						// above the dot.
						if (lowestPoint[0] + textWidth < chart.right) {
							canvas.drawText(message, lowestPoint[0], lowestPoint[1] - pointRadius * 1.5f, labelPaint);
						} else {
							canvas.drawText(message, lowestPoint[0] - textWidth, lowestPoint[1] - pointRadius * 1.5f, labelPaint);
						}
					}
					// Same placement rule as the lowest point. With a flat profile both extremes
					// are the first vertex, so the label is drawn twice in the same place.
					if (highestPoint != null) {
						canvas.drawCircle(highestPoint[0], highestPoint[1], pointRadius, pointPaint);
						final String message = formatter.formatAltitude(toData(highestPoint)[1], true, false);
						final float textWidth = labelPaint.measureText(message);
						if (highestPoint[0] + textWidth < chart.right) {
							canvas.drawText(message, highestPoint[0], highestPoint[1] - pointRadius * 1.5f, labelPaint);
						} else {
							canvas.drawText(message, highestPoint[0] - textWidth, highestPoint[1] - pointRadius * 1.5f, labelPaint);
						}
					}
					
					// The area path is used as a clip, so the fill and the rangePaint rectangles
					// below appear only inside the region under the curve.
					if (!displayPace) {
						canvas.save();
						canvas.clipPath(areaPath);
						canvas.drawPath(areaPath, fillPaint);
						
						final ArrayList data = yRenderer.getDataValues();
						if (data != null) {
							float avgX = yRenderer.getMax(), avgSpeed = canvas.getWidth(), avgBpm = canvas.getHeight();
							int dataLength = data.size();
							for (int dataIndex = 0; dataIndex < dataLength; ++dataIndex) {
								LineSegment lineSegment = (LineSegment)data.get(dataIndex);
								float position;
								float position2;
								if (wide) {
									position = ((float)lineSegment.primaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.primaryEnd * avgSpeed) / avgX;
								} else {
									position = ((float)lineSegment.secondaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.secondaryEnd * avgSpeed) / avgX;
								}
								if (displayPace) {
									canvas.drawLine(position, 0, position, avgBpm, clipPaint);
								} else {
									// Strip rectangles use the same width-over-max scaling as the
									// exclusion pass and are drawn after the fill, so they tint
									// the fill within each segment's x range.
									canvas.drawRect(position, 0, position2, avgBpm, rangePaint);
								}
							}
						}
						canvas.restore();
					}
					
					// The cursor spans the full rect height at the caller's x, independent of the
					// data scale.
					if (displayCursor) canvas.drawLine(cursorX, rect.top, cursorX, rect.bottom, cursorPaint);
					// The marker needs a non-null array whose second value is positive, so a y of
					// 0 or less hides it even when displayCursor is true.
					if (displayCursor && rangeMarker != null && rangeMarker[1] > 0)  {
						
						// Fill first, then stroke at the same radius, so the outline ring lies on
						// top.
						canvas.drawCircle(rangeMarker[0], rangeMarker[1], markerRadius, markerFillPaint);
						canvas.drawCircle(rangeMarker[0], rangeMarker[1], markerRadius, markerStrokePaint);
					}
				}
				
				break;
			}
			// Identical to mode 0 step for step, including the altitude labels and the message
			// strings.
			case 1: {
				chartRect.left = rect.left;
				chartRect.top = rect.top + topInset;
				chartRect.right = rect.right;
				chartRect.bottom = rect.bottom - padding * 2;
				
				updateScale(chartRect, xDataMin, xDataMax, yDataMin, yDataMax);
				
				linePath.reset();
				areaPath.reset();
				scratchPath.reset();
				
				canvas.drawColor(backgroundColor);
				
				final ArrayList tickValues = yRenderer.getLabels();
				
				for (int i = 0; i < tickValues.size(); ++i) {
					double x = ((Float)tickValues.get(i)).floatValue();
					double y = 0;
					
					pointBuffer[0] = x;
					pointBuffer[1] = y;
					
					final float[] position = toScreen(pointBuffer);
					canvas.drawLine(position[0], rect.top, position[0], rect.bottom, gridPaint);
				}
				
				ArrayList<double[]> vertexList = null;
				
				if (displayPace) {
					if (wide && !smooth) vertexList = pointsX;
					else if (wide && smooth) vertexList = pointsY;
					else if (!wide && !smooth) vertexList = labels;
					else if (!wide && smooth) vertexList = sortedBounds;
				} else if (wide && !smooth) {
					vertexList = xCoords;
				} else if (wide && smooth) {
					vertexList = yCoords;
				} else if (!wide && !smooth) {
					vertexList = lowerBounds;
				} else if (!wide && smooth) {
					vertexList = upperBounds;
				}
				
				if (vertexList != null) {
					
					if (vertexList.size() == 0) {
						String message;
						if (wide) {
							message = context.getString(2131952050);
						} else {
							message = context.getString(2131952049);
						}
						canvas.drawText(message, rect.left + (rect.width() - emptyTextPaint.measureText(message)) / 2, rect.top + (rect.height() - emptyTextPaint.getFontMetrics().ascent) / 2, emptyTextPaint);
						return;
					}

					history.clear();
					
					canvas.save();
					final Paint clipPaint = this.clipPaint;
					
					if (!displayPace) {
						final ArrayList data = yRenderer.getDataValues();
						if (data != null) {
							float avgX = yRenderer.getMax(), avgSpeed = canvas.getWidth(), avgBpm = canvas.getHeight();
							int dataLength = data.size();
							for (int dataIndex = 0; dataIndex < dataLength; ++dataIndex) {
								LineSegment lineSegment = (LineSegment)data.get(dataIndex);
								float position;
								float position2;
								if (wide) {
									position = ((float)lineSegment.primaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.primaryEnd * avgSpeed) / avgX;
								} else {
									position = ((float)lineSegment.secondaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.secondaryEnd * avgSpeed) / avgX;
								}
								if (displayPace) {
									canvas.clipRect(position - (clipPaint.getStrokeWidth() / 2), 0.0F, position + (clipPaint.getStrokeWidth() / 2), avgBpm, Region.Op.DIFFERENCE);
								} else {
									canvas.clipRect(position, 0.0F, position2, avgBpm, Region.Op.DIFFERENCE);
								}
							}
						}
					}
					
					history.add(linePath);
					
					int vertexCount = vertexList.size();
					
					float[] highestPoint = null;
					float[] lowestPoint = null;
					
					for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
						final float[] point, controlPoint1, controlPoint2;
						
						point = toScreen(vertexList.get(vertexIndex));
						controlPoint1 = toScreen(leftTangent(vertexList, vertexIndex));
						controlPoint2 = toScreen(rightTangent(vertexList, vertexIndex));
						
						if (vertexIndex == 0) {
							highestPoint = point.clone();
							lowestPoint = point.clone();
						} else {
							if (point[1] > lowestPoint[1]) {
								lowestPoint = point.clone();
							}
							if (point[1] < highestPoint[1]) {
								highestPoint = point.clone();
							}
						}
						
						if (vertexIndex == 0) {
							linePath.moveTo(rect.left, point[1]);
							linePath.lineTo(point[0], point[1]);
							areaPath.moveTo(0, rect.bottom);
							areaPath.lineTo(0, point[1]);
							areaPath.lineTo(point[0], point[1]);
						} else if (vertexIndex == vertexCount - 1) {
							linePath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
							linePath.lineTo(rect.right, point[1]);
							areaPath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
							areaPath.lineTo(rect.right, point[1]);
							areaPath.lineTo(rect.right, rect.bottom);
							areaPath.close();
						} else {
							linePath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
							areaPath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
						}
					}
					
					final Paint fillPaint = areaPaint;
					if (displayPace) canvas.drawPath(areaPath, fillPaint);
					canvas.restore();
					
					final RectF chart = chartRect;
					final Paint pointPaint = this.pointPaint;
					final Paint labelPaint = this.labelPaint;
					final float pointRadius = this.pointRadius;
					
					if (lowestPoint != null) {
						canvas.drawCircle(lowestPoint[0], lowestPoint[1], pointRadius, pointPaint);
						final String message = formatter.formatAltitude(toData(lowestPoint)[1], true, false);
						final float textWidth = labelPaint.measureText(message);
						if (lowestPoint[0] + textWidth < chart.right) {
							canvas.drawText(message, lowestPoint[0], lowestPoint[1] - pointRadius * 1.5f, labelPaint);
						} else {
							canvas.drawText(message, lowestPoint[0] - textWidth, lowestPoint[1] - pointRadius * 1.5f, labelPaint);
						}
					}
					if (highestPoint != null) {
						canvas.drawCircle(highestPoint[0], highestPoint[1], pointRadius, pointPaint);
						final String message = formatter.formatAltitude(toData(highestPoint)[1], true, false);
						final float textWidth = labelPaint.measureText(message);
						if (highestPoint[0] + textWidth < chart.right) {
							canvas.drawText(message, highestPoint[0], highestPoint[1] - pointRadius * 1.5f, labelPaint);
						} else {
							canvas.drawText(message, highestPoint[0] - textWidth, highestPoint[1] - pointRadius * 1.5f, labelPaint);
						}
					}
					
					if (!displayPace) {
						canvas.save();
						canvas.clipPath(areaPath);
						canvas.drawPath(areaPath, fillPaint);
						
						final ArrayList data = yRenderer.getDataValues();
						if (data != null) {
							float avgX = yRenderer.getMax(), avgSpeed = canvas.getWidth(), avgBpm = canvas.getHeight();
							int dataLength = data.size();
							for (int dataIndex = 0; dataIndex < dataLength; ++dataIndex) {
								LineSegment lineSegment = (LineSegment)data.get(dataIndex);
								float position;
								float position2;
								if (wide) {
									position = ((float)lineSegment.primaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.primaryEnd * avgSpeed) / avgX;
								} else {
									position = ((float)lineSegment.secondaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.secondaryEnd * avgSpeed) / avgX;
								}
								if (displayPace) {
									canvas.drawLine(position, 0, position, avgBpm, clipPaint);
								} else {
									canvas.drawRect(position, 0, position2, avgBpm, rangePaint);
								}
							}
						}
						canvas.restore();
					}
					
					if (displayCursor) canvas.drawLine(cursorX, rect.top, cursorX, rect.bottom, cursorPaint);
					if (displayCursor && rangeMarker != null && rangeMarker[1] > 0)  {
						
						canvas.drawCircle(rangeMarker[0], rangeMarker[1], markerRadius, markerFillPaint);
						canvas.drawCircle(rangeMarker[0], rangeMarker[1], markerRadius, markerStrokePaint);
					}
				}
				break;
			}
			// Differs from modes 0 and 1 in its message strings and area closing. It also always
			// draws the line, and labels only the highest point as speed or pace.
			default: {
				chartRect.left = rect.left;
				chartRect.top = rect.top + topInset;
				chartRect.right = rect.right;
				chartRect.bottom = rect.bottom - padding * 2;
				
				updateScale(chartRect, xDataMin, xDataMax, yDataMin, yDataMax);
				
				linePath.reset();
				areaPath.reset();
				scratchPath.reset();
				
				canvas.drawColor(backgroundColor);
				
				final ArrayList tickValues = yRenderer.getLabels();
				
				for (int i = 0; i < tickValues.size(); ++i) {
					double x = ((Float)tickValues.get(i)).floatValue();
					double y = 0;
					
					pointBuffer[0] = x;
					pointBuffer[1] = y;
					
					final float[] position = toScreen(pointBuffer);
					canvas.drawLine(position[0], rect.top, position[0], rect.bottom, gridPaint);
				}
				
				ArrayList<double[]> vertexList = null;

				if (displayPace) {
					if (wide && !smooth) vertexList = pointsX;
					else if (wide && smooth) vertexList = pointsY;
					else if (!wide && !smooth) vertexList = labels;
					else if (!wide && smooth) vertexList = sortedBounds;
				} else if (wide && !smooth) {
					vertexList = xCoords;
				} else if (wide && smooth) {
					vertexList = yCoords;
				} else if (!wide && !smooth) {
					vertexList = lowerBounds;
				} else if (!wide && smooth) {
					vertexList = upperBounds;
				}
				
				if (vertexList != null) {
					
					if (vertexList.size() == 0) {
						final String message;
						if (wide) {
							// Uses a different pair of string resources from modes 0 and 1 for the
							// empty case.
							message = context.getString(2131952057);
						} else {
							message = context.getString(2131952056);
						}
						canvas.drawText(message, rect.left + (rect.width() - emptyTextPaint.measureText(message)) / 2, rect.top + (rect.height() - emptyTextPaint.getFontMetrics().ascent) / 2, emptyTextPaint);
						return;
					}
					
					history.clear();
					
					canvas.save();
					final Paint clipPaint = this.clipPaint;
					
					if (!displayPace) {
						final ArrayList data = yRenderer.getDataValues();
						if (data != null) {
							float avgX = yRenderer.getMax(), avgSpeed = canvas.getWidth(), avgBpm = canvas.getHeight();
							int dataLength = data.size();
							for (int dataIndex = 0; dataIndex < dataLength; ++dataIndex) {
								LineSegment lineSegment = (LineSegment)data.get(dataIndex);
								float position, position2;
								if (wide) {
									position = ((float)lineSegment.primaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.primaryEnd * avgSpeed) / avgX;
								} else {
									position = ((float)lineSegment.secondaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.secondaryEnd * avgSpeed) / avgX;
								}
								if (displayPace) {
									canvas.clipRect(position - (clipPaint.getStrokeWidth() / 2), 0.0F, position + (clipPaint.getStrokeWidth() / 2), avgBpm, Region.Op.DIFFERENCE);
								} else {
									canvas.clipRect(position, 0.0F, position2, avgBpm, Region.Op.DIFFERENCE);
								}
							}
						}
					}
					
					history.add(linePath);
					
					int vertexCount = vertexList.size();
					
					float[] highestPoint = null;
					float[] lowestPoint = null;
					
					for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
						final float[] point, controlPoint1, controlPoint2;
						
						point = toScreen(vertexList.get(vertexIndex));
						controlPoint1 = toScreen(leftTangent(vertexList, vertexIndex));
						controlPoint2 = toScreen(rightTangent(vertexList, vertexIndex));
						
						if (vertexIndex == 0) {
							highestPoint = point.clone();
							lowestPoint = point.clone();
						} else {
							if (point[1] > lowestPoint[1]) {
								lowestPoint = point.clone();
							}
							if (point[1] < highestPoint[1]) {
								highestPoint = point.clone();
							}
						}
						
						if (vertexIndex == 0) {
							linePath.moveTo(rect.left, point[1]);
							linePath.lineTo(point[0], point[1]);
							areaPath.moveTo(0, rect.bottom);
							areaPath.lineTo(0, point[1]);
							areaPath.lineTo(point[0], point[1]);
						} else if (vertexIndex == vertexCount - 1) {
							linePath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
							linePath.lineTo(rect.right, point[1]);
							areaPath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
							// Here the area drops straight down from the last vertex, not from
							// rect.right, so nothing beyond the last data point is filled.
							areaPath.lineTo(point[0], rect.bottom);
							areaPath.close();
						} else {
							linePath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
							areaPath.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], point[0], point[1]);
						}
					}
					
					final Paint fillPaint = areaPaint;
					final RectF chart = chartRect;
					final Paint pointPaint = this.pointPaint;
					final Paint labelPaint = this.labelPaint;
					final float pointRadius = this.pointRadius;

					// The line itself is drawn with areaPaint inside the exclusion clip, so it is
					// broken at every strip. Its look depends on how the constructor set areaPaint
					// up: a round-capped stroke for type 2, a translucent fill otherwise.
					canvas.drawPath(linePath, fillPaint);
					canvas.restore();
					// Only the point with the smallest screen y is marked; lowestPoint is tracked
					// but not drawn in this branch.
					if (highestPoint != null) {
						final float x, y;
						final Paint pointColor;
						
						x = highestPoint[0];
						y = highestPoint[1];
						pointColor = pointPaint;
						
						canvas.drawCircle(x, y, pointRadius, pointColor);
						final double rawYValue = toData(highestPoint)[1];
						final String message;
						// The same data y is shown as speed when displayWatts is true and as pace
						// otherwise; both calls pass true as the second argument.
						if (displayWatts) {
							message = formatter.formatSpeed(rawYValue, true);
						} else {
							message = formatter.formatPace(rawYValue, true);
						}
						final float textWidth = labelPaint.measureText(message);
						if (x + textWidth < chart.right) {
							canvas.drawText(message, x, y - pointRadius * 1.5f, labelPaint);
						} else {
							canvas.drawText(message, x - textWidth, y - pointRadius * 1.5f, labelPaint);
						}
					}
	
					if (!displayPace) {
						canvas.save();
						// INTERSECT limits the strips to the region under the curve, but this
						// branch draws no area fill inside it, only the strip rectangles.
						canvas.clipPath(areaPath, Region.Op.INTERSECT);
						
						final ArrayList data = yRenderer.getDataValues();
						if (data != null) {
							float avgX = yRenderer.getMax(), avgSpeed = canvas.getWidth(), avgBpm = canvas.getHeight();
							int dataLength = data.size();
							for (int dataIndex = 0; dataIndex < dataLength; ++dataIndex) {
								LineSegment lineSegment = (LineSegment)data.get(dataIndex);
								float position, position2;
								if (wide) {
									position = ((float)lineSegment.primaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.primaryEnd * avgSpeed) / avgX;
								} else {
									position = ((float)lineSegment.secondaryStart * avgSpeed) / avgX;
									position2 = ((float)lineSegment.secondaryEnd * avgSpeed) / avgX;
								}
								if (displayPace) {
									canvas.drawLine(position, 0, position, avgBpm, clipPaint);
								} else {
									canvas.drawRect(position, 0, position2, avgBpm, rangePaint);
								}
							}
						}
						canvas.restore();
					}
					
					// Same cursor and marker rule as the other modes.
					if (displayCursor) canvas.drawLine(cursorX, rect.top, cursorX, rect.bottom, cursorPaint);
					if (displayCursor && rangeMarker != null && rangeMarker[1] > 0) {
						canvas.drawCircle(rangeMarker[0], rangeMarker[1], markerRadius, markerFillPaint);
						canvas.drawCircle(rangeMarker[0], rangeMarker[1], markerRadius, markerStrokePaint);
					}
					
				}
				break;
			}
		}
	}
	
	@Override
	public final void drawLabels(Canvas canvas, RectF rect, float padding, float longAxisPadding, ValueFormatter valueFormatter) {
		switch (mode) {
			case 0:
				break;
			case 1:
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns the title for column i in every mode; only column 3 has one, and an index outside 0
	 * to 5 throws.
	 */
	@Override
	public final String getLabel(int i) {
		switch (mode) {
			case 0:
				return titles[i];
			case 1:
				return titles[i];
			default:
				return titles[i];
		}
	}
	
	/**
	 * Returns the unit for column i; only column 3 is set, to meters.
	 */
	@Override
	public final String getUnit(int i) {
		switch (mode) {
			case 0:
				return units[i];
			case 1:
				return units[i];
			default:
				return units[i];
		}
	}
	
	/**
	 * Always 0, whatever the mode or index.
	 */
	@Override
	public final float getStep(int i) {
		switch (mode) {
			case 0:
				return 0;
			case 1:
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * Narrows the inherited per-column minimum to float; precision beyond float is lost for large
	 * values.
	 */
	@Override
	public final float getMinValue(int i) {
		switch (mode) {
			case 0:
				return (float)minValues[i];
			case 1:
				return (float)minValues[i];
			default:
				return (float)minValues[i];
		}
	}

	@Override
	public final float getMaxValue(int i) {
		switch (mode) {
			case 0:
				return (float)maxValues[i];
			case 1:
				return (float)maxValues[i];
			default:
				return (float)maxValues[i];
		}
	}
	
	/**
	 * Returns the same value as getMinValue; getMaxBound likewise matches getMaxValue, so bounds
	 * and values never differ here.
	 */
	@Override
	public final float getMinBound(int i) {
		switch (mode) {
			case 0:
				return (float)minValues[i];
			case 1:
				return (float)minValues[i];
			default:
				return (float)minValues[i];
		}
	}
	
	@Override
	public final float getMaxBound(int i) {
		switch (mode) {
			case 0:
				return (float)maxValues[i];
			case 1:
				return (float)maxValues[i];
			default:
				return (float)maxValues[i];
		}
	}
}
