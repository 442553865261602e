/*
 * Custom Android view that draws one or two data series as a line or bar chart, with left and
 * right value axes, a bottom axis, a three-button title bar and a shading overlay shown during
 * pinch zoom. The two-argument constructor builds the renderers in init, reads XML attributes into
 * the public style fields and pushes them into the renderers through applyStyles; most setters
 * only change a field, so their effect reaches the renderers on the next applyStyles call. setData
 * wires a series into the renderers, recalculateScales refreshes their scales, and onDraw lays out
 * every area and paints it on each frame. Touch events go to a scale detector and a gesture
 * detector whose callbacks move the bottom axis window, pick the grid axis and mark title buttons
 * as pressed.
 */
package com.mivatec.dataplot;

import com.mivatec.R;

import C5.ContextHolder;

import filter.LowPassFilter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.format.NumberLabelFormatter;

import app.chart.view.AxisScale;
import app.chart.view.XAxisRenderer;
import app.chart.view.LegendRenderer;
import app.chart.view.ValueFormatter;
import app.chart.view.IntervalBand;
import app.chart.view.AxisRenderer;
import app.chart.view.AxisChartView;
import app.chart.view.ChartMarkerView;

import e6.CastHelper;

import app.chart.series.ChartSeries;
import app.chart.series.LineChartSeries;

import g4.TouchListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The view is its own listener for both detectors, so the gesture callbacks below change the same
 * renderer objects that onDraw reads on the next frame.
 */
public class DataPlot extends View implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
	/**
	 * Painted over a fully cleared canvas at the start of every onDraw; it is read directly and is
	 * not routed through applyStyles.
	 */
	public int backgroundColor;
	/**
	 * Holds the same renderer objects as the fields below; onDraw reads them back through this
	 * holder and writes the computed bounds into those shared objects.
	 */
	public ContextHolder plotLayout;
	/**
	 * Pixel text size that applyStyles gives to the graph labels, all three axis labels and the
	 * two axis titles; the title and subtitle use globalFontSizeTitle instead.
	 */
	public float globalFontSizeLabels;
	public float globalFontSizeTitle;
	public float globalAxisLineWidth;
	public int globalAxisLineColor;
	public float globalGridLineWidth;
	public int globalGridLineColor;
	public float globalTickLineWidth;
	public int globalTickLineColor;
	public boolean leftShow;
	public boolean leftShowLabels;
	/**
	 * Copied into leftAxis.inverted, which onDraw treats as the switch for the 8-pixel tick marks
	 * beside each left label.
	 */
	public boolean leftShowTicks;
	/**
	 * When true, onDraw computes the left scale from leftMinValue and leftMaxValue; when false it
	 * uses the bounds of the series column.
	 */
	public boolean leftAutoscaleOff;
	public float leftMinValue;
	public float leftMaxValue;
	/**
	 * Stored in the axis as padding, which onDraw passes as the third argument of
	 * AxisScale.compute.
	 */
	public int leftTicksNumber;
	/**
	 * Nullable limits copied into the axis scale's minLimit, maxLimit and minRange by applyStyles;
	 * a null here stays null in the scale.
	 */
	public Float leftMinimumScale;
	public Float leftMaximumScale;
	public Float leftMinimumDeltaScale;
	public ValueFormatter leftLabelFormatter;
	public boolean rightShow;
	public boolean rightShowLabels;
	public boolean rightShowTicks;
	public boolean rightAutoscaleOff;
	public float rightMinValue;
	public float rightMaxValue;
	public int rightTicksNumber;
	public Float rightMinimumScale;
	public Float rightMaximumScale;
	public Float rightMinimumDeltaScale;
	public ValueFormatter rightLabelFormatter;
	public int bottomLabelAngle;
	public boolean bottomShowLabels;
	public boolean bottomShowTicks;
	/**
	 * Passed to bottomAxis.setTimeRange by applyStyles and setDashboardTimeAxis; the constructor
	 * starts it at 2 before attributes are read.
	 */
	public int timeAxis;
	/**
	 * Chart mode given to the graph, all three axes and the title bar. In onDraw, 0 and 3 draw
	 * line series with a vertical grid, 1 draws bars, and 2 skips the side axes, the axis titles
	 * and the series.
	 */
	public int graphChartType;
	/**
	 * Becomes seriesArea.drawBorder, which gates both grid line sets and the line series in
	 * onDraw.
	 */
	public boolean graphShowGrid;
	/**
	 * applyStyles maps series1LineColor to the graph's linePaint, series2LineColor to fillPaint,
	 * series1FillColor to gridPaint2 and series2FillColor to tickPaint; the two line colors also
	 * fill the strips under the left and right title buttons.
	 */
	public int series1LineColor;
	public int series2LineColor;
	public int series1FillColor;
	public int series2FillColor;
	/**
	 * Goes to the graph's markerPaint, the blurred stroke that onDraw passes to every drawLine
	 * call as the shadow paint.
	 */
	public int shadowColor;
	/**
	 * Goes to the graph's shadowPaint, which onDraw uses for the horizontal and vertical grid
	 * lines.
	 */
	public int gridColor;
	public int labelColor;
	public float graphGridLineWidth;
	public float seriesLineWidth;
	public float shadowLineWidth;
	public boolean titleShow;
	public boolean titleShowButtons;
	public boolean titleShowLeftAxisTitle;
	public boolean titleShowRightAxisTitle;
	public String titleString;
	public String baseString;
	public int buttonBackgroundColor;
	public int buttonFocusFrameColor;
	public float buttonFocusFrameWidth;
	public float dividerWidth;
	public int dividerColor;
	/**
	 * Copied to titleBar.labelSpacing, the height of the colored strip under the left and right
	 * title buttons.
	 */
	public float buttonBarHeight;
	/**
	 * Primary series stored by setData; recalculateScales commits its pending samples, and a
	 * non-null value makes setLeftAxisLabelFormatter install the caller's formatter at once.
	 */
	public ChartSeries dataSet;
	/**
	 * Assigned only by the layout-editor preview in applyStyles; setRightAxisLabelFormatter checks
	 * it the same way the left setter checks dataSet.
	 */
	public ChartSeries rightDataSet;
	/**
	 * Display density used by the int setters to turn density-independent sizes into pixels: a
	 * width of 2 at density 1.5 becomes 3 pixels.
	 */
	public float density;
	public Context context;
	public AxisRenderer leftAxis;
	public AxisRenderer rightAxis;
	public XAxisRenderer bottomAxis;
	public AxisChartView titleBar;
	public LegendRenderer seriesArea;
	public GestureDetector gestureDetector;
	public ScaleGestureDetector scaleDetector;
	/**
	 * Shades part of the graph area during a pinch, but only after setScroll(true) has set its
	 * isSelected flag.
	 */
	public ChartMarkerView zoomOverlay;
	/**
	 * 1 when the last pinch step spread the fingers (scale factor above 1), 2 otherwise; it picks
	 * the overlay's shading style and the window chosen in onScaleEnd.
	 */
	public int zoomDirection;
	/**
	 * 1 while a pinch is in progress and 0 after it ends; copied into the overlay's cellHeight,
	 * which must be 1 for any shading to be drawn.
	 */
	public int zoomState;
	/**
	 * Horizontal pinch extent in view pixels. The same object is handed to the overlay as
	 * cellBounds, so writes through either reference are seen by both.
	 */
	public RectF zoomRect;

	/**
	 * Builds no renderers: leftAxis, titleBar and the other renderer fields stay null, so setData,
	 * onDraw and the touch callbacks need an instance made by the two-argument constructor.
	 */
	public DataPlot(Context context) {
		super(context);
	}

	/**
	 * Defaults are set before init so that values read from XML in init can override them; init
	 * then builds the renderers and applies the styles.
	 */
	public DataPlot(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.timeAxis = 2;
		this.graphChartType = 0;
		this.titleShowButtons = true;
		this.zoomDirection = 0;
		this.zoomState = 0;
		this.zoomRect = new RectF();
		this.init(context, attrs);
	}

	/**
	 * Wires the series in as the left axis values (the given column), the bottom axis x values
	 * (column 0), the graph's primary line and the left axis title. The work runs while holding
	 * the series' monitor, so it excludes any other block synchronized on the same series object.
	 * The left formatter is taken from leftLabelFormatter here, so a formatter set before the data
	 * arrived still takes effect. No scale is recomputed and nothing is redrawn; callers follow
	 * with recalculateScales and invalidate.
	 */
	public final void setData(ChartSeries series, int column) {
		synchronized(series) {
			this.leftAxis.formatter = this.leftLabelFormatter;
			this.dataSet = series;
			this.leftAxis.primaryData = series;
			this.leftAxis.index = column;
			this.bottomAxis.primaryData = series;
			this.bottomAxis.primaryIndex = 0;
			this.seriesArea.primaryData = series;
			this.seriesArea.primaryIndex = 0;
			this.seriesArea.secondaryIndex = column;
			this.titleBar.leftSeries = series;
			this.titleBar.leftColumn = column;
			this.seriesArea.leftAxisRenderer = this.leftAxis;
			this.seriesArea.xAxis = this.bottomAxis;
		}

	}

	/**
	 * Copies the style fields into renderer paints and flags, so it needs the renderers built by
	 * init and has to run again after setters for their changes to show. In the layout editor it
	 * also loads a preview series so the chart has something to draw.
	 */
	public final void applyStyles() {
		this.seriesArea.mode = this.graphChartType;
		this.seriesArea.drawBorder = this.graphShowGrid;
		this.seriesArea.linePaint.setColor(this.series1LineColor);
		// The second series line is drawn with the graph's fillPaint, and the fill colors land in
		// gridPaint2 and tickPaint; onDraw passes linePaint with gridPaint2 for the left series
		// and fillPaint with tickPaint for the right one.
		this.seriesArea.fillPaint.setColor(this.series2LineColor);
		this.seriesArea.gridPaint2.setColor(this.series1FillColor);
		this.seriesArea.tickPaint.setColor(this.series2FillColor);
		this.seriesArea.markerPaint.setColor(this.shadowColor);
		this.seriesArea.shadowPaint.setColor(this.gridColor);
		this.seriesArea.labelPaint.setColor(this.labelColor);
		this.seriesArea.labelPaint.setTextSize(this.globalFontSizeLabels);
		this.seriesArea.shadowPaint.setStrokeWidth(this.graphGridLineWidth);
		this.seriesArea.linePaint.setStrokeWidth(this.seriesLineWidth);
		this.seriesArea.fillPaint.setStrokeWidth(this.seriesLineWidth);
		this.seriesArea.borderPaint.setStrokeWidth(this.seriesLineWidth);
		this.seriesArea.markerPaint.setStrokeWidth(this.shadowLineWidth);
		this.leftAxis.mode = this.graphChartType;
		this.leftAxis.labelPaint.setColor(this.labelColor);
		this.leftAxis.enabled = this.leftShow;
		this.leftAxis.showLabels = this.leftShowLabels;
		// The show-ticks flag lands in inverted, which is what onDraw checks before drawing each
		// left tick mark.
		this.leftAxis.inverted = this.leftShowTicks;
		this.leftAxis.labelPaint.setTextSize(this.globalFontSizeLabels);
		this.leftAxis.axisPaint.setStrokeWidth(this.globalAxisLineWidth);
		this.leftAxis.axisPaint.setColor(this.globalAxisLineColor);
		this.leftAxis.gridPaint.setStrokeWidth(this.globalTickLineWidth);
		this.leftAxis.gridPaint.setColor(this.globalTickLineColor);
		this.leftAxis.autoscaleOff = this.leftAutoscaleOff;
		this.leftAxis.rangeMin = this.leftMinValue;
		this.leftAxis.rangeMax = this.leftMaxValue;
		// The tick number becomes the axis padding, the value onDraw hands to AxisScale.compute.
		this.leftAxis.padding = this.leftTicksNumber;
		this.leftAxis.scale.minLimit = this.leftMinimumScale;
		this.leftAxis.scale.maxLimit = this.leftMaximumScale;
		this.leftAxis.scale.minRange = this.leftMinimumDeltaScale;
		this.rightAxis.mode = this.graphChartType;
		this.rightAxis.labelPaint.setColor(this.labelColor);
		this.rightAxis.enabled = this.rightShow;
		this.rightAxis.showLabels = this.rightShowLabels;
		this.rightAxis.inverted = this.rightShowTicks;
		this.rightAxis.labelPaint.setTextSize(this.globalFontSizeLabels);
		this.rightAxis.axisPaint.setStrokeWidth(this.globalAxisLineWidth);
		this.rightAxis.axisPaint.setColor(this.globalAxisLineColor);
		this.rightAxis.gridPaint.setStrokeWidth(this.globalTickLineWidth);
		this.rightAxis.gridPaint.setColor(this.globalTickLineColor);
		this.rightAxis.autoscaleOff = this.rightAutoscaleOff;
		this.rightAxis.rangeMin = this.rightMinValue;
		this.rightAxis.rangeMax = this.rightMaxValue;
		this.rightAxis.padding = this.rightTicksNumber;
		this.rightAxis.scale.minLimit = this.rightMinimumScale;
		this.rightAxis.scale.maxLimit = this.rightMaximumScale;
		this.rightAxis.scale.minRange = this.rightMinimumDeltaScale;
		this.bottomAxis.mode = this.graphChartType;
		this.bottomAxis.labelPaint.setColor(this.labelColor);
		this.bottomAxis.labelRotation = (float)this.bottomLabelAngle;
		// The bottom axis receives its show-labels and show-ticks flags as wrap and inverted.
		this.bottomAxis.wrap = this.bottomShowLabels;
		this.bottomAxis.inverted = this.bottomShowTicks;
		this.bottomAxis.labelPaint.setTextSize(this.globalFontSizeLabels);
		this.bottomAxis.axisPaint.setStrokeWidth(this.globalAxisLineWidth);
		this.bottomAxis.axisPaint.setColor(this.globalAxisLineColor);
		this.bottomAxis.gridPaint.setStrokeWidth(this.globalTickLineWidth);
		this.bottomAxis.gridPaint.setColor(this.globalTickLineColor);
		this.bottomAxis.setTimeRange(this.timeAxis);
		this.titleBar.mode = this.graphChartType;
		this.titleBar.leftTitlePaint.setTextSize(this.globalFontSizeLabels);
		this.titleBar.rightTitlePaint.setTextSize(this.globalFontSizeLabels);
		this.titleBar.titlePaint.setTextSize(this.globalFontSizeTitle);
		this.titleBar.series1Paint.setColor(this.series1LineColor);
		this.titleBar.series2Paint.setColor(this.series2LineColor);
		this.titleBar.titlePaint.setColor(this.labelColor);
		this.titleBar.rightTitlePaint.setColor(this.labelColor);
		this.titleBar.leftTitlePaint.setColor(this.labelColor);
		this.titleBar.showTitle = this.titleShow;
		this.titleBar.showButtons = this.titleShowButtons;
		this.titleBar.titleText = this.titleString;
		this.titleBar.subtitleText = this.baseString;
		// showLabels follows titleShow as well; showTopLabels and showBottomLabels gate the left
		// and right axis titles in onDraw.
		this.titleBar.showLabels = this.titleShow;
		this.titleBar.showTopLabels = this.titleShowLeftAxisTitle;
		this.titleBar.showBottomLabels = this.titleShowRightAxisTitle;
		this.titleBar.buttonPaint.setColor(this.buttonBackgroundColor);
		this.titleBar.focusFramePaint.setColor(this.buttonFocusFrameColor);
		this.titleBar.focusFramePaint.setStrokeWidth(this.buttonFocusFrameWidth);
		this.titleBar.dividerPaint.setColor(this.dividerColor);
		this.titleBar.dividerPaint.setStrokeWidth(this.dividerWidth);
		this.titleBar.labelSpacing = this.buttonBarHeight;
		// isInEditMode is true only while the view is rendered in a layout editor preview.
		if (this.isInEditMode()) {
			// preview data for the layout editor
			if (this.graphChartType == 0) {
				Context context = this.context;
				LineChartSeries previewSeries = new LineChartSeries(Color.WHITE, 3, 10000);
				previewSeries.textSize = 9.0F;
				previewSeries.fillPath = new Path();
				previewSeries.linePath = new Path();

				// Index 0 stays null; columns 1 and 2 are named Y1 and Y2, matching the columns
				// wired to the left and right axes below.
				String[] names = new String[3];
				previewSeries.axisLabels = names;
				names[1] = "Y1";
				names[2] = "Y2";
				previewSeries.prefix = "No Data ";
				if (context != null) {
					context.getResources();
				}
				previewSeries.textSize = context.getResources().getDisplayMetrics().density * 9.0F;
				this.dataSet = previewSeries;

				// Adds 400 samples of {angle in degrees, 10·sin+10, 10·cos+10}, so both curves
				// span 0 to 20; at angle 90 the sample is {90, 20, 10}.
				for (int angle = 0; angle < 400; angle++) {
					this.dataSet.addSample(new double[] { angle, Math.sin(Math.toRadians(angle * 1.0)) * 10.0 + 10.0, Math.cos(Math.toRadians(angle * 1.0)) * 10.0 + 10.0 });
				}
			}
			this.setData(this.dataSet, 1);
			// Mirrors setData for the right side using the same preview series: column 2 goes to
			// the right axis and right title, and the graph draws the secondary line from columns
			// 0 and 2.
			ChartSeries secondary = this.dataSet;
			synchronized(secondary) {
				this.rightAxis.formatter = this.rightLabelFormatter;
				this.rightDataSet = secondary;
				this.rightAxis.primaryData = secondary;
				this.rightAxis.index = 2;
				this.bottomAxis.secondaryData = secondary;
				this.bottomAxis.secondaryIndex = 0;
				this.seriesArea.secondaryData = secondary;
				this.seriesArea.startIndex = 0;
				this.seriesArea.endIndex = 2;
				this.titleBar.rightSeries = secondary;
				this.titleBar.rightColumn = 2;
				this.seriesArea.rightAxisRenderer = this.rightAxis;
				this.seriesArea.xAxis = this.bottomAxis;
			}
			// Formatters are set after the data so setLeftAxisLabelFormatter and
			// setRightAxisLabelFormatter find non-null datasets and install the given formatter.
			this.setBottomAxisLabelFormatter(new NumberLabelFormatter(11));
			this.setLeftAxisLabelFormatter(new NumberLabelFormatter(11));
			this.setRightAxisLabelFormatter(new NumberLabelFormatter(11));
			this.recalculateScales();
			this.invalidate();
		}

	}

	/**
	 * Builds the six renderers with their paints and rectangles, registers them in plotLayout,
	 * reads the XML attributes and finally calls applyStyles. The renderers must exist before
	 * applyStyles, which writes straight into their paints.
	 */
	public final void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
		this.gestureDetector = new GestureDetector(context, this);
		// Long press stays enabled so onLongPress can refresh scales when an axis or button is
		// held.
		this.gestureDetector.setIsLongpressEnabled(true);
		this.scaleDetector = new ScaleGestureDetector(context, this);
		AxisRenderer leftRenderer = new AxisRenderer(context);
		leftRenderer.bounds2 = new RectF();
		this.leftAxis = leftRenderer;
		AxisRenderer rightRenderer = new AxisRenderer(context);
		rightRenderer.bounds2 = new RectF();
		this.rightAxis = rightRenderer;
		// The bottom axis starts clamped, so recalculateScales takes its range from the data;
		// onScroll only moves the window while clamped is false.
		XAxisRenderer xRenderer = new XAxisRenderer(context);
		xRenderer.minSpacing = 0.0F;
		xRenderer.labelRotation = 0.0F;
		xRenderer.clamped = true;
		xRenderer.scale = new AxisScale();
		xRenderer.timeAxis = new LowPassFilter(3, false);
		this.bottomAxis = xRenderer;
		AxisChartView titleView = new AxisChartView(context);
		titleView.showTitle = true;
		titleView.showButtons = true;
		titleView.origin = new PointF();
		titleView.leftButtonBounds = new RectF();
		titleView.leftButtonTextBounds = new RectF();
		titleView.leftButtonFocusBounds = new RectF();
		titleView.leftButtonBarBounds = new RectF();
		titleView.centerButtonBounds = new RectF();
		titleView.centerButtonTextBounds = new RectF();
		titleView.rightButtonBounds = new RectF();
		titleView.rightButtonTextBounds = new RectF();
		titleView.rightButtonFocusBounds = new RectF();
		titleView.rightButtonBarBounds = new RectF();
		titleView.labelSpacing = 1.0F;
		Paint titlePaint = new Paint();
		titleView.titlePaint = titlePaint;
		Paint leftTitlePaint = new Paint();
		titleView.leftTitlePaint = leftTitlePaint;
		Paint rightTitlePaint = new Paint();
		titleView.rightTitlePaint = rightTitlePaint;
		// Each chained assignment stores the new Paint in the title view and keeps a local
		// reference used to configure it below.
		Paint series1Paint = titleView.series1Paint = new Paint();
		Paint series2Paint = titleView.series2Paint = new Paint();
		Paint buttonPaint = titleView.buttonPaint = new Paint();
		Paint dividerPaint = titleView.dividerPaint = new Paint();
		Paint focusFramePaint = titleView.focusFramePaint = new Paint();
		titlePaint.setColor(Color.LTGRAY);
		leftTitlePaint.setColor(Color.argb(255, 255, 71, 13));
		rightTitlePaint.setColor(Color.argb(255, 74, 126, 187));
		buttonPaint.setColor(Color.LTGRAY);
		titlePaint.setAntiAlias(true);
		leftTitlePaint.setAntiAlias(true);
		rightTitlePaint.setAntiAlias(true);
		// Divider and focus frame are outlines; the two series strips under the buttons are
		// filled.
		dividerPaint.setStyle(Paint.Style.STROKE);
		focusFramePaint.setStyle(Paint.Style.STROKE);
		series1Paint.setStyle(Paint.Style.FILL);
		series2Paint.setStyle(Paint.Style.FILL);
		this.titleBar = titleView;
		LegendRenderer graph = new LegendRenderer(context);
		graph.intervalRect = new RectF();
		graph.drawBorder = true;
		graph.legendPosition = 1;
		new Path();
		new Path();
		graph.plotBounds = new RectF();
		Paint paint = new Paint();
		graph.linePaint = paint;
		paint = new Paint();
		graph.fillPaint = paint;
		paint = new Paint();
		graph.markerPaint = paint;
		paint = new Paint();
		graph.gridPaint2 = paint;
		paint = new Paint();
		graph.tickPaint = paint;
		graph.linePaint.setAntiAlias(true);
		graph.fillPaint.setAntiAlias(true);
		graph.gridPaint2.setAntiAlias(true);
		graph.tickPaint.setAntiAlias(true);
		graph.markerPaint.setAntiAlias(true);
		// The line paints use the same RGB values as the left and right title paints, and the fill
		// paints repeat them with alpha 100.
		graph.linePaint.setColor(Color.argb(255, 255, 71, 13));
		graph.fillPaint.setColor(Color.argb(255, 74, 126, 187));
		graph.gridPaint2.setColor(Color.argb(100, 255, 71, 13));
		graph.tickPaint.setColor(Color.argb(100, 74, 126, 187));
		graph.markerPaint.setColor(Color.argb(200, 0, 0, 0));
		graph.linePaint.setStrokeWidth(3);
		graph.fillPaint.setStrokeWidth(3);
		graph.markerPaint.setStrokeWidth(3);
		graph.linePaint.setStyle(Paint.Style.STROKE);
		graph.fillPaint.setStyle(Paint.Style.STROKE);
		graph.gridPaint2.setStyle(Paint.Style.FILL);
		graph.tickPaint.setStyle(Paint.Style.FILL);
		graph.markerPaint.setStyle(Paint.Style.STROKE);
		// The marker paint gets an 18-pixel normal blur, so the shadow stroke drawn with each line
		// is soft-edged.
		BlurMaskFilter blurFilter = new BlurMaskFilter(18.0F, BlurMaskFilter.Blur.NORMAL);
		graph.markerPaint.setMaskFilter(blurFilter);
		paint = new Paint();
		graph.shadowPaint = paint;
		graph.shadowPaint.setColor(Color.LTGRAY);
		graph.shadowPaint.setAntiAlias(true);
		graph.shadowPaint.setStrokeWidth(1);
		paint = new Paint();
		graph.labelPaint = paint;
		graph.labelPaint.setColor(Color.LTGRAY);
		graph.labelPaint.setAntiAlias(true);
		graph.labelPaint.setStrokeWidth(1);
		paint = new Paint();
		graph.textPaint = paint;
		graph.textPaint.setStyle(Paint.Style.FILL);
		paint = new Paint();
		graph.borderPaint = paint;
		graph.borderPaint.setStyle(Paint.Style.STROKE);
		this.seriesArea = graph;
		ChartMarkerView overlay = new ChartMarkerView(context);
		// Zero cellWidth and cellHeight mean no zoom shading until a pinch sets them.
		overlay.cellWidth = 0;
		overlay.cellHeight = 0;
		Paint overlayTextPaint = new Paint();
		overlay.cellBounds = new RectF();
		overlayTextPaint.setColor(Color.WHITE);
		overlayTextPaint.setTextSize(15);
		overlayTextPaint.setAntiAlias(true);
		Paint cellPaint = new Paint();
		overlay.cellPaint = cellPaint;
		overlay.cellPaint.setColor(Color.argb(100, 204, 204, 204));
		overlay.cellPaint.setStyle(Paint.Style.FILL);
		overlay.cellPaint.setAntiAlias(true);
		this.zoomOverlay = overlay;
		// The holder receives the same renderer objects already stored in the fields; onDraw reads
		// them back from it with casts.
		ContextHolder layout = new ContextHolder(0);
		layout.titleRenderer = this.titleBar;
		layout.bottomAxisRenderer = this.bottomAxis;
		layout.leftAxisRenderer = this.leftAxis;
		layout.rightAxisRenderer = this.rightAxis;
		layout.graphRenderer = this.seriesArea;
		layout.overlayRenderer = overlay;
		this.plotLayout = layout;

		// getIndexCount counts only the attributes that carry a value, so the loop visits just
		// those. An attribute absent from the XML leaves its field at the Java default (0, false
		// or null) or the constructor value; leftShow, for example, stays false unless
		// dp_leftaxis_show is given.
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.DataPlot, 0, 0);
		final int N = arr.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = arr.getIndex(i);
			if (attr == R.styleable.DataPlot_dp_global_backgroundcolor) {
				this.backgroundColor = arr.getColor(attr, Color.WHITE);
			} else if (attr == R.styleable.DataPlot_dp_global_fontsizelabel) {
				// getDimensionPixelSize converts the XML dimension to whole pixels; the fallback
				// 10 would be used as raw pixels.
				this.globalFontSizeLabels = arr.getDimensionPixelSize(attr, 1 * 10);
			} else if (attr == R.styleable.DataPlot_dp_global_fontsizetitle) {
				this.globalFontSizeTitle = arr.getDimensionPixelSize(attr, 1 * 10);
			} else if (attr == R.styleable.DataPlot_dp_global_axislinewidth) {
				this.globalAxisLineWidth = arr.getDimensionPixelSize(attr, 1 * 1);
			} else if (attr == R.styleable.DataPlot_dp_global_axislinecolor) {
				this.globalAxisLineColor = arr.getColor(attr, Color.WHITE);
			} else if (attr == R.styleable.DataPlot_dp_global_gridlinewidth) {
				this.globalGridLineWidth = arr.getDimensionPixelSize(attr, 1 * 1);
			} else if (attr == R.styleable.DataPlot_dp_global_gridlinecolor) {
				this.globalGridLineColor = arr.getColor(attr, Color.WHITE);
			} else if (attr == R.styleable.DataPlot_dp_global_ticklinewidth) {
				this.globalTickLineWidth = arr.getDimensionPixelSize(attr, 1 * 1);
			} else if (attr == R.styleable.DataPlot_dp_global_ticklinecolor) {
				this.globalTickLineColor = arr.getColor(attr, Color.WHITE);
			} else if (attr == R.styleable.DataPlot_dp_global_onclickaxis) {
				arr.getBoolean(attr, false);
			} else if (attr == R.styleable.DataPlot_dp_leftaxis_show) {
				this.leftShow = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_leftaxis_showlabels) {
				this.leftShowLabels = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_leftaxis_showticks) {
				this.leftShowTicks = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_leftaxis_sautoscale) {
				this.leftAutoscaleOff = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_leftaxis_minvalue) {
				this.leftMinValue = arr.getFloat(attr, 0.0f);
			} else if (attr == R.styleable.DataPlot_dp_leftaxis_maxvalue) {
				this.leftMaxValue = arr.getFloat(attr, 1.0f);
			} else if (attr == R.styleable.DataPlot_dp_leftaxis_ticksnumber) {
				this.leftTicksNumber = arr.getInteger(attr, 8);
			} else if (attr == R.styleable.DataPlot_dp_rightaxis_show) {
				this.rightShow = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_rightaxis_showlabels) {
				this.rightShowLabels = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_rightaxis_showticks) {
				this.rightShowTicks = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_rightaxis_sautoscale) {
				this.rightAutoscaleOff = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_rightaxis_minvalue) {
				this.rightMinValue = arr.getFloat(attr, 0.0f);
			} else if (attr == R.styleable.DataPlot_dp_rightaxis_maxvalue) {
				this.rightMaxValue = arr.getFloat(attr, 1.0f);
			} else if (attr == R.styleable.DataPlot_dp_rightaxis_ticksnumber) {
				this.rightTicksNumber = arr.getInteger(attr, 8);
			} else if (attr == R.styleable.DataPlot_dp_bottomaxis_label_angle) {
				this.bottomLabelAngle = arr.getInteger(attr, 0);
			} else if (attr == R.styleable.DataPlot_dp_bottomaxis_showlabels) {
				this.bottomShowLabels = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_bottomaxis_showticks) {
				this.bottomShowTicks = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_graph_charttype) {
				// Only 0, 1 and 2 are accepted; any other value leaves graphChartType at the
				// constructor's 0.
				int chartType = arr.getInt(attr, 1);
				if (chartType != 0) {
					if (chartType != 1) {
						if (chartType == 2) {
							this.graphChartType = 2;
						}
					} else {
						this.graphChartType = 1;
					}
				} else {
					this.graphChartType = 0;
				}
			} else if (attr == R.styleable.DataPlot_dp_graph_showgrid) {
				this.graphShowGrid = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_graph_series1linecolor) {
				this.series1LineColor = arr.getColor(attr, Color.RED);
			} else if (attr == R.styleable.DataPlot_dp_graph_series2linecolor) {
				this.series2LineColor = arr.getColor(attr, Color.BLUE);
			} else if (attr == R.styleable.DataPlot_dp_graph_series1fillcolor) {
				this.series1FillColor = arr.getColor(attr, Color.LTGRAY);
			} else if (attr == R.styleable.DataPlot_dp_graph_series2fillcolor) {
				this.series2FillColor = arr.getColor(attr, Color.LTGRAY);
			} else if (attr == R.styleable.DataPlot_dp_graph_shadowcolor) {
				this.shadowColor = arr.getColor(attr, Color.DKGRAY);
			} else if (attr == R.styleable.DataPlot_dp_graph_gridcolor) {
				this.gridColor = arr.getColor(attr, Color.LTGRAY);
			} else if (attr == R.styleable.DataPlot_dp_graph_labelcolor) {
				this.labelColor = arr.getColor(attr, Color.WHITE);
			} else if (attr == R.styleable.DataPlot_dp_graph_showshadow) {
				arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_graph_gridlinewidth) {
				this.graphGridLineWidth = arr.getDimensionPixelSize(attr, 1 * 1);
			} else if (attr == R.styleable.DataPlot_dp_graph_serieslinewidth) {
				this.seriesLineWidth = arr.getDimensionPixelSize(attr, 1 * 3);
			} else if (attr == R.styleable.DataPlot_dp_graph_shadowlinewidth) {
				this.shadowLineWidth = arr.getDimensionPixelSize(attr, 1 * 3);
			} else if (attr == R.styleable.DataPlot_dp_title_show) {
				this.titleShow = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_title_showbuttons) {
				this.titleShowButtons = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_title_showleftaxistitle) {
				this.titleShowLeftAxisTitle = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_title_showrightaxistitle) {
				this.titleShowRightAxisTitle = arr.getBoolean(attr, true);
			} else if (attr == R.styleable.DataPlot_dp_title_titlestring) {
				// A null result keeps the previous title; the base string below follows the same
				// rule.
				String title = arr.getString(attr);
				if (title != null) {
					this.titleString = title;
				}
			} else if (attr == R.styleable.DataPlot_dp_title_basestring) {
				String base = arr.getString(attr);
				if (base != null) {
					this.baseString = base;
				}
			} else if (attr == R.styleable.DataPlot_db_title_buttonbackgoundcolor) {
				this.buttonBackgroundColor = arr.getColor(attr, Color.LTGRAY);
			} else if (attr == R.styleable.DataPlot_db_title_buttonfocusframecolor) {
				this.buttonFocusFrameColor = arr.getColor(attr, Color.WHITE);
			} else if (attr == R.styleable.DataPlot_db_title_buttonfocusframewidth) {
				this.buttonFocusFrameWidth = arr.getDimensionPixelSize(attr, 1 * 3);
			} else if (attr == R.styleable.DataPlot_db_title_buttondividercolor) {
				this.dividerColor = arr.getColor(attr, Color.LTGRAY);
			} else if (attr == R.styleable.DataPlot_db_title_buttondividerwidth) {
				this.dividerWidth = arr.getDimensionPixelSize(attr, 1 * 3);
			} else if (attr == R.styleable.DataPlot_db_title_buttonbarheight) {
				this.buttonBarHeight = arr.getDimensionPixelSize(attr, 1 * 8);
			}
		}

		// The TypedArray is recycled once its values are copied, as Android requires, and then the
		// styles are pushed into the renderers.
		arr.recycle();
		this.applyStyles();
	}

	/**
	 * Commits pending samples on both series, updates the left and right axis scales, then
	 * computes the bottom scale from whichever series the bottom axis holds. Only bottom axis mode
	 * 0 computes a scale here. When clamped, the range is the min and max of the x column;
	 * otherwise it is the window moved by onScroll or set by onScaleEnd. minSpacing takes the step
	 * of the series the range came from, or of the primary when both are attached.
	 */
	public final void recalculateScales() {
		ChartSeries primarySeries = this.dataSet;
		if (primarySeries != null) {
			// Pending samples are committed before any scale below is computed.
			primarySeries.commitPending();
		}

		ChartSeries secondarySeries = this.rightDataSet;
		if (secondarySeries != null) {
			secondarySeries.commitPending();
		}

		this.leftAxis.updateScale();
		this.rightAxis.updateScale();
		XAxisRenderer xAxis = this.bottomAxis;
		ChartSeries primary = xAxis.primaryData;
		AxisScale scale = xAxis.scale;
		// Only the primary series is attached to the bottom axis.
		if (primary != null && xAxis.secondaryData == null) {
			if (xAxis.mode == 0) {
				boolean clamped = xAxis.clamped;
				if (clamped) {
					scale.compute(primary.getMinValue(xAxis.primaryIndex), xAxis.primaryData.getMaxValue(xAxis.primaryIndex), xAxis.padding, xAxis.clamped);
				} else {
					scale.compute(xAxis.windowStart, xAxis.windowEnd, xAxis.padding, clamped);
				}
				xAxis.minSpacing = xAxis.primaryData.getStep(xAxis.primaryIndex);
			}
		} else {
			// Only the secondary series is attached; this branch returns early once it has
			// computed the scale.
			if (primary == null) {
				ChartSeries secondary = xAxis.secondaryData;
				if (secondary != null) {
					if (xAxis.mode == 0) {
						boolean clamped = xAxis.clamped;
						if (clamped) {
							scale.compute(secondary.getMinValue(xAxis.secondaryIndex), xAxis.secondaryData.getMaxValue(xAxis.secondaryIndex), xAxis.padding, xAxis.clamped);
						} else {
							scale.compute(xAxis.windowStart, xAxis.windowEnd, xAxis.padding, clamped);
						}
						xAxis.minSpacing = xAxis.secondaryData.getStep(xAxis.secondaryIndex);
					}
					return;
				}
			}
			// Both series attached: the clamped range is their union; primary x 5 to 100 and
			// secondary 2 to 120 give a scale over 2 to 120.
			if (primary != null && xAxis.secondaryData != null && xAxis.mode == 0) {
				boolean clamped = xAxis.clamped;
				if (clamped) {
					// use the range covering both series
					float primaryMin = primary.getMinValue(xAxis.primaryIndex);
					float min = primaryMin > xAxis.secondaryData.getMinValue(xAxis.secondaryIndex) ? xAxis.secondaryData.getMinValue(xAxis.secondaryIndex) : primaryMin;
					float primaryMax = xAxis.primaryData.getMaxValue(xAxis.primaryIndex);
					scale.compute(min, primaryMax < xAxis.secondaryData.getMaxValue(xAxis.secondaryIndex) ? xAxis.secondaryData.getMaxValue(xAxis.secondaryIndex) : primaryMax, xAxis.padding, xAxis.clamped);
				} else {
					scale.compute(xAxis.windowStart, xAxis.windowEnd, xAxis.padding, clamped);
				}
				xAxis.minSpacing = xAxis.primaryData.getStep(xAxis.primaryIndex);
			}
		}
	}

	/**
	 * These getters return the stored style fields, which match the renderers only after
	 * applyStyles has run.
	 */
	public int getBottomAxis_LabelAngle() {
		return this.bottomLabelAngle;
	}

	public int getGlobal_AxisLineColor() {
		return this.globalAxisLineColor;
	}

	public float getGlobal_AxisLineWidth() {
		return this.globalAxisLineWidth;
	}

	public int getGlobal_Backgroundcolor() {
		return this.backgroundColor;
	}

	public float getGlobal_FontSizeLabels() {
		return this.globalFontSizeLabels;
	}

	public float getGlobal_FontSizeTitle() {
		return this.globalFontSizeTitle;
	}

	public int getGlobal_GridLineColor() {
		return this.globalGridLineColor;
	}

	public float getGlobal_GridLineWidth() {
		return this.globalGridLineWidth;
	}

	public int getGlobal_TickLineColor() {
		return this.globalTickLineColor;
	}

	public float getGlobal_TickLineWidth() {
		return this.globalTickLineWidth;
	}

	public int getGraph_Charttype() {
		return this.graphChartType;
	}

	public int getGraph_GridColor() {
		return this.gridColor;
	}

	public float getGraph_GridLineWidth() {
		return this.graphGridLineWidth;
	}

	public int getGraph_LabelColor() {
		return this.labelColor;
	}

	public int getGraph_Series1FillColor() {
		return this.series1FillColor;
	}

	public int getGraph_Series1LineColor() {
		return this.series1LineColor;
	}

	public int getGraph_Series2FillColor() {
		return this.series2FillColor;
	}

	public int getGraph_Series2LineColor() {
		return this.series2LineColor;
	}

	public float getGraph_SeriesLineWidth() {
		return this.seriesLineWidth;
	}

	public int getGraph_ShadowColor() {
		return this.shadowColor;
	}

	public float getGraph_ShadowLineWidth() {
		return this.shadowLineWidth;
	}

	public String getTitle_TitleString() {
		return this.titleString;
	}

	/**
	 * Marks whichever title button contains the touch as pressed, so onDraw draws its focus frame;
	 * tap, long press and scroll clear the flag again. Returning true is what lets GestureDetector
	 * go on reporting the rest of the gesture.
	 */
	@Override
	public final boolean onDown(MotionEvent event) {
		PointF point = new PointF();
		point.x = event.getX();
		point.y = event.getY();
		if (this.titleBar.leftButtonBounds.contains(point.x, point.y)) {
			this.titleBar.leftButtonPressed = true;
			this.invalidate();
		} else if (this.titleBar.centerButtonBounds.contains(point.x, point.y)) {
			this.titleBar.centerButtonPressed = true;
			this.invalidate();
		} else if (this.titleBar.rightButtonBounds.contains(point.x, point.y)) {
			this.titleBar.rightButtonPressed = true;
			this.invalidate();
		}
		return true;
	}

	/**
	 * Clears and fills the background, then lays out the areas: title bar at the top, bottom axis
	 * by label height, left and right axes by width, and the graph and overlay sharing the rest.
	 * It then paints the graph, title bar, left axis, right axis, bottom axis and overlay, each
	 * between save and restore so clips and translations don't leak into the next part.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawColor(this.backgroundColor);

		// lay out the title bar, the axes, the graph and the zoom overlay
		ContextHolder layout = this.plotLayout;
		float canvasWidth = canvas.getWidth();
		float canvasHeight = canvas.getHeight();
		AxisChartView chart = (AxisChartView) layout.titleRenderer;
		RectF chartBounds = chart.bounds;
		chartBounds.left = 0.0F;
		chartBounds.right = canvasWidth;
		chartBounds.top = 0.0F;

		AxisRenderer leftAxis = (AxisRenderer) layout.leftAxisRenderer;

		// The title bar is extended by the taller side-axis label height, because each axis draws
		// its top label with the baseline at the axis top, so the text rises above the axis area.
		// Left text 20 plus offset 4 and right 18 plus 4 add 24.
		float leftLabelHeight = leftAxis.labelPaint.getTextSize() + leftAxis.labelOffset;

		AxisRenderer rightAxis = (AxisRenderer) layout.rightAxisRenderer;

		float labelHeight = Math.max(leftLabelHeight, rightAxis.labelPaint.getTextSize() + rightAxis.labelOffset);

		chartBounds.bottom = chart.measureHeight() + labelHeight;

		XAxisRenderer xAxis = (XAxisRenderer) layout.bottomAxisRenderer;
		// The bottom axis stops where the right axis begins.
		xAxis.bounds.right = canvasWidth - rightAxis.measureWidth();
		RectF xBounds = xAxis.bounds;
		xBounds.bottom = canvasHeight;
		float rotation = xAxis.labelRotation;
		AxisScale xScale = xAxis.scale;
		float xOffset = xAxis.labelOffset;
		float xAxisHeight;
		// Horizontal labels: height = 2·offset + text size + 8; offset 4 and text 20 give 36.
		if (rotation == 0.0F) {
			xAxisHeight = xOffset * 2.0F + (xAxis.labelPaint.getTextSize() + 8);
		} else if (xAxis.mode == 1) {
			ChartSeries series = xAxis.primaryData;
			if (series != null) {
				ArrayList samples = series.cachedData;
				if (samples != null) {
					int size = samples.size();
					float maxLabelWidth = 0.0F;
					for (int index = 0; index < size; index++) {
						double[] sample = (double[]) samples.get(index);
						ValueFormatter formatter = xAxis.formatter;
						float labelWidth;
						if (formatter != null) {
							labelWidth = xAxis.labelPaint.measureText(formatter.format((float) sample[0]));
						} else {
							labelWidth = xAxis.labelPaint.measureText(Float.toString((float) sample[0]));
						}
						if (labelWidth > maxLabelWidth) {
							maxLabelWidth = labelWidth;
						}
					}
					double textSize = xAxis.labelPaint.getTextSize();
					double textHeight = Math.cos(xAxis.labelRotation / 180.0F * 3.141592653589793) * textSize;
					xAxisHeight = (float) (Math.sin(xAxis.labelRotation / 180.0F * 3.141592653589793) * maxLabelWidth + textHeight + 8 + xOffset * 2.0F);
				} else {
					xAxisHeight = 0.0F;
				}
			} else {
				xAxisHeight = 0.0F;
			}
		} else {
			int size = xScale.ticks.size();
			float maxLabelWidth = 0.0F;
			for (int index = 0; index < size; index++) {
				ValueFormatter formatter = xAxis.formatter;
				ArrayList ticks = xScale.ticks;
				float labelWidth;
				if (formatter != null) {
					float value = (Float) ticks.get(index);
					labelWidth = xAxis.labelPaint.measureText(xAxis.formatter.format(value));
				} else {
					labelWidth = xAxis.labelPaint.measureText(Float.toString(((Float) ticks.get(index)).floatValue()));
				}
				if (labelWidth > maxLabelWidth) {
					maxLabelWidth = labelWidth;
				}
			}
			double textSize = xAxis.labelPaint.getTextSize();
			double textHeight = Math.cos(xAxis.labelRotation / 180.0F * 3.141592653589793) * textSize;
			xAxisHeight = (float) (Math.sin(xAxis.labelRotation / 180.0F * 3.141592653589793) * maxLabelWidth + textHeight + 8 + xOffset * 2.0F);
		}
		xBounds.top = canvasHeight - xAxisHeight;
		RectF leftBounds = leftAxis.bounds;
		leftBounds.left = 0.0F;
		leftBounds.top = chartBounds.bottom;
		leftBounds.bottom = xBounds.top;
		float leftWidth = leftAxis.measureWidth();
		// room the first bottom label needs left of the graph
		float firstLabelOverhang;
		// The overhang is only computed in mode 0 with at least two ticks; otherwise the left axis
		// width alone sets the left margin.
		if (xAxis.mode != 0 || xScale.ticks.size() <= 1) {
			firstLabelOverhang = 0.0F;
		} else {
			float textSize = xAxis.labelPaint.getTextSize();
			ValueFormatter formatter = xAxis.formatter;
			ArrayList ticks = xScale.ticks;
			float labelWidth;
			if (formatter != null) {
				float value = (Float) ticks.get(0);
				labelWidth = xAxis.labelPaint.measureText(xAxis.formatter.format(value));
			} else {
				labelWidth = xAxis.labelPaint.measureText(Float.toString(((Float) ticks.get(0)).floatValue()));
			}
			float angle = xAxis.labelRotation;
			// An unrotated label is centered on the first tick, so half its width hangs out: 40
			// gives 20. Between -90° and 90° it is the cos-projected width plus half the text
			// height times sin: 40 at 30° with text 20 gives 34.6 + 5 = 39.6. Other angles,
			// including ±90, use the cos projection alone.
			if (angle == 0.0F) {
				firstLabelOverhang = labelWidth / 2.0F;
			} else if (angle > -90.0F && angle < 90.0F) {
				float projectedWidth = labelWidth * (float) Math.cos(angle / 180.0F * 3.141592653589793);
				firstLabelOverhang = textSize / 2.0F * (float) Math.sin(xAxis.labelRotation / 180.0F * 3.141592653589793) + projectedWidth;
			} else {
				firstLabelOverhang = labelWidth * (float) Math.cos(angle / 180.0F * 3.141592653589793);
			}
		}
		// The bottom axis starts at the same x as the graph, so its first tick lines up with the
		// graph's left edge.
		float leftAreaWidth = Math.max(leftWidth, firstLabelOverhang);
		xBounds.left = leftBounds.right = leftBounds.left + leftAreaWidth;
		RectF rightBounds = rightAxis.bounds;
		rightBounds.left = canvasWidth - rightAxis.measureWidth();
		rightBounds.right = canvasWidth;
		rightBounds.top = chartBounds.bottom;
		rightBounds.bottom = xBounds.top;
		// Graph and overlay get the same rectangle between the side axes, title bar and bottom
		// axis.
		RectF graphBounds = ((LegendRenderer) layout.graphRenderer).bounds;
		graphBounds.top = chartBounds.bottom;
		graphBounds.bottom = xBounds.top;
		graphBounds.left = leftBounds.right;
		graphBounds.right = rightBounds.left;
		RectF overlayBounds = ((ChartMarkerView) layout.overlayRenderer).bounds;
		overlayBounds.top = chartBounds.bottom;
		overlayBounds.bottom = xBounds.top;
		overlayBounds.left = leftBounds.right;
		overlayBounds.right = rightBounds.left;

		// graph
		LegendRenderer graph = this.seriesArea;
		// The graph is drawn in local coordinates: clipped to its bounds and translated, so
		// plotBounds runs from (0,0) to its width and height.
		canvas.save();
		RectF area = graph.bounds;
		canvas.clipRect(area);
		canvas.translate(area.left, area.top);
		float areaHeight = area.height();
		RectF plot = graph.plotBounds;
		plot.left = 0.0F;
		plot.top = 0.0F;
		plot.right = area.width();
		plot.bottom = area.height();
		ArrayList intervals = graph.entries;
		// Interval bands are drawn only with a left axis and a positive range, which keeps the
		// division below nonzero. Values map to y with a negative pixels-per-unit because y grows
		// downward: height 200, min 0 and max 100 give -2 and base 200, so a band from 20 to 40
		// fills y 120 to 160 across the full width.
		if (intervals != null) {
			Iterator iterator = intervals.iterator();
			RectF bandRect = graph.intervalRect;
			bandRect.left = plot.left;
			bandRect.right = plot.right;
			AxisRenderer bandAxis = graph.leftAxisRenderer;
			if (bandAxis != null) {
				float max = bandAxis.getMax();
				float min = graph.leftAxisRenderer.getMin();
				float range = max - min;
				if (range > 0.0F) {
					while (iterator.hasNext()) {
						IntervalBand band = (IntervalBand) iterator.next();
						Paint bandPaint = graph.textPaint;
						bandPaint.setColor(band.color);
						float top = plot.top;
						float bottom = plot.bottom;
						float pixelsPerUnit = (top - bottom) / range;
						float base = bottom - pixelsPerUnit * min;
						float bandBottom = band.from * pixelsPerUnit + base;
						bandRect.top = pixelsPerUnit * band.to + base;
						bandRect.bottom = bandBottom;
						canvas.drawRect(bandRect, bandPaint);
					}
				}
			}
		}
		// Horizontal grid lines follow the ticks of the axis picked by legendPosition (1 left, 2
		// right, switched by tapping an axis), evenly spaced up from the bottom: height 300 with 4
		// ticks puts lines at y 300, 200, 100 and 0. Bar mode 1 uses only the left axis and mode 2
		// draws none.
		int gridMode = graph.mode;
		Paint gridPaint = graph.shadowPaint;
		if (gridMode != 0 && gridMode != 3) {
			if (gridMode == 1 && graph.leftAxisRenderer != null && graph.drawBorder && graph.legendPosition == 1) {
				float step = plot.height() / (graph.leftAxisRenderer.scale.ticks.size() - 1.0F);
				for (int index = 0; index < graph.leftAxisRenderer.scale.ticks.size(); index++) {
					float plotHeight = plot.height();
					float y = index * step;
					canvas.drawLine(0.0F, (int) (plotHeight - y), plot.width(), (int) (plot.height() - y), gridPaint);
				}
			}
		} else {
			if (graph.leftAxisRenderer != null && graph.drawBorder && graph.legendPosition == 1) {
				float step = plot.height() / (graph.leftAxisRenderer.scale.ticks.size() - 1.0F);
				for (int index = 0; index < graph.leftAxisRenderer.scale.ticks.size(); index++) {
					float plotHeight = plot.height();
					float y = index * step;
					canvas.drawLine(0.0F, (int) (plotHeight - y), plot.width(), (int) (plot.height() - y), gridPaint);
				}
			}
			if (graph.rightAxisRenderer != null && graph.drawBorder && graph.legendPosition == 2) {
				float step = plot.height() / (graph.rightAxisRenderer.scale.ticks.size() - 1.0F);
				for (int index = 0; index < graph.rightAxisRenderer.scale.ticks.size(); index++) {
					float plotHeight = plot.height();
					float y = index * step;
					canvas.drawLine(0.0F, (int) (plotHeight - y), plot.width(), (int) (plot.height() - y), gridPaint);
				}
			}
		}
		// Vertical grid lines in line modes: one per x tick, or per entry of timeAxis.times when
		// the bottom axis is in mode 3, evenly spaced from x 0; width 300 with 4 ticks gives x 0,
		// 100, 200 and 300.
		if (graph.xAxis != null) {
			int verticalMode = graph.mode;
			if ((verticalMode == 0 || verticalMode == 3) && graph.drawBorder) {
				float plotWidth = plot.width();
				XAxisRenderer gridAxis = graph.xAxis;
				float step = plotWidth / ((gridAxis.mode == 3 ? (ArrayList) gridAxis.timeAxis.times : gridAxis.scale.ticks).size() - 1.0F);
				int index = 0;
				while (true) {
					XAxisRenderer currentAxis = graph.xAxis;
					if (index >= (currentAxis.mode == 3 ? (ArrayList) currentAxis.timeAxis.times : currentAxis.scale.ticks).size()) {
						break;
					}
					float startX;
					float endX = startX = (int) (index * step);
					canvas.drawLine(startX, 0.0F, endX, areaHeight, gridPaint);
					index++;
				}
			}
		}
		ArrayList lines = graph.labels;
		if (lines != null) {
			Iterator iterator = lines.iterator();
			AxisRenderer lineAxis = graph.leftAxisRenderer;
			if (lineAxis != null && lineAxis.getMax() - graph.leftAxisRenderer.getMin() > 0.0F && iterator.hasNext()) {
				// entries of the lines list cannot be drawn; a non-empty list fails here
				CastHelper.reportInvalidCast(iterator.next());
				throw null;
			}
		}
		// Bar mode 1 draws the primary series with the left axis range and the graph formatter.
		// Line modes draw only while drawBorder is on and legendPosition is 1; the secondary
		// series goes first against the right axis range, so the primary series, drawn after it,
		// paints over it.
		int seriesMode = graph.mode;
		if (seriesMode != 0 && seriesMode != 3) {
			if (seriesMode == 1) {
				ChartSeries barSeries = graph.primaryData;
				if (barSeries != null) {
					AxisRenderer barAxis = graph.leftAxisRenderer;
					if (barAxis != null) {
						barSeries.drawBars(canvas, plot, barAxis.getMin(), graph.leftAxisRenderer.getMax(), graph.formatter);
					}
				}
			}
		} else if (graph.leftAxisRenderer != null && graph.drawBorder && graph.legendPosition == 1) {
			ChartSeries secondary = graph.secondaryData;
			Paint shadowPaint = graph.markerPaint;
			if (secondary != null && graph.rightAxisRenderer != null) {
				XAxisRenderer seriesXAxis = graph.xAxis;
				if (seriesXAxis != null) {
					secondary.drawLine(canvas, area, seriesXAxis.getMin(), graph.xAxis.getMax(), graph.rightAxisRenderer.getMin(), graph.rightAxisRenderer.getMax(), graph.fillPaint, graph.tickPaint, shadowPaint, graph.startIndex, graph.endIndex, 1);
				}
			}
			ChartSeries primary = graph.primaryData;
			Paint fillPaint = graph.gridPaint2;
			Paint linePaint = graph.linePaint;
			// Exactly one of this block and the next draws the primary series, depending on
			// whether a right axis renderer is attached.
			if (primary != null && graph.leftAxisRenderer != null && graph.rightAxisRenderer != null) {
				XAxisRenderer seriesXAxis = graph.xAxis;
				if (seriesXAxis != null) {
					primary.drawLine(canvas, area, seriesXAxis.getMin(), graph.xAxis.getMax(), graph.leftAxisRenderer.getMin(), graph.leftAxisRenderer.getMax(), linePaint, fillPaint, shadowPaint, graph.primaryIndex, graph.secondaryIndex, 0);
				}
			}
			ChartSeries single = graph.primaryData;
			if (single != null && graph.leftAxisRenderer != null && graph.rightAxisRenderer == null) {
				XAxisRenderer seriesXAxis = graph.xAxis;
				if (seriesXAxis != null) {
					single.drawLine(canvas, plot, seriesXAxis.getMin(), graph.xAxis.getMax(), graph.leftAxisRenderer.getMin(), graph.leftAxisRenderer.getMax(), linePaint, fillPaint, shadowPaint, graph.primaryIndex, graph.secondaryIndex, 0);
				}
			}
		}
		// Restoring here drops the graph clip and translation before the title bar is drawn.
		canvas.restore();

		// title bar with its three buttons
		AxisChartView titleView = this.titleBar;
		canvas.save();
		RectF barBounds = titleView.bounds;
		// Button rectangles below are built from barBounds.left and top while the canvas is
		// translated by the same amounts; onDraw set both to 0, so the same rectangles serve
		// drawing and the view-coordinate hit tests in onDown.
		canvas.translate(barBounds.left, barBounds.top);
		float barHeight = barBounds.height();
		float barWidth = barBounds.width();
		PointF center = titleView.origin;
		center.x = barWidth / 2.0F;
		center.y = barHeight / 2.0F;
		String titleText = titleView.titleText;
		Paint titlePaint = titleView.titlePaint;
		float titleWidth = titleText != null ? titlePaint.measureText(titleText) : 0.0F;
		String subtitleText = titleView.subtitleText;
		float subtitleWidth = subtitleText != null ? titlePaint.measureText(subtitleText) : 0.0F;
		ChartSeries rightSeries = titleView.rightSeries;
		Paint rightTitlePaint = titleView.rightTitlePaint;
		float rightLabelWidth;
		// The right title widths are measured now so the labels can be right-aligned later.
		if (rightSeries != null && rightSeries.getLabel(titleView.rightColumn) != null) {
			rightLabelWidth = rightTitlePaint.measureText(titleView.rightSeries.getLabel(titleView.rightColumn));
		} else {
			rightLabelWidth = 0.0F;
		}
		ChartSeries rightSubSeries = titleView.rightSeries;
		float rightSubLabelWidth = rightSubSeries != null && rightSubSeries.getSubLabel(titleView.rightColumn) != null ? rightTitlePaint.measureText(titleView.rightSeries.getSubLabel(titleView.rightColumn)) : 0.0F;
		float titleHeight = titleView.measureHeight();
		Paint dividerPaint = titleView.dividerPaint;
		float dividerStroke = dividerPaint.getStrokeWidth();
		// Three equal buttons are separated by two divider strokes: width 300 with stroke 3 gives
		// 98 each, so left 0 to 98, center 101 to 199, right 202 to 300.
		float buttonWidth = (barWidth - dividerStroke * 2.0F) / 3.0F;
		RectF leftButton = titleView.leftButtonBounds;
		float barLeft = barBounds.left;
		leftButton.left = barLeft;
		float buttonTop = leftButton.top = barBounds.top;
		float buttonAreaBottom = barBounds.top + titleHeight;
		float buttonBarHeight = titleView.labelSpacing;
		// Left and right buttons end labelSpacing above the bar bottom; the strip under each is
		// filled with that side's series color. The center button spans the full height.
		float buttonBottom = leftButton.bottom = buttonAreaBottom - buttonBarHeight;
		float leftButtonRight = leftButton.right = barLeft + buttonWidth;
		RectF leftText = titleView.leftButtonTextBounds;
		float textOffset = titleView.labelOffset;
		leftText.left = barLeft + textOffset;
		leftText.top = buttonTop;
		leftText.bottom = buttonBottom;
		leftText.right = leftButtonRight - textOffset;
		RectF leftBar = titleView.leftButtonBarBounds;
		leftBar.left = leftButton.left;
		leftBar.top = leftButton.bottom;
		float leftBarTop = barBounds.top;
		float leftBarBottom = leftBar.bottom = leftBarTop + titleHeight;
		leftBar.right = leftButton.right;
		// The focus rectangle covers the button and its strip together.
		RectF leftFocus = titleView.leftButtonFocusBounds;
		leftFocus.left = barBounds.left;
		leftFocus.top = leftBarTop;
		leftFocus.bottom = leftBarBottom;
		leftFocus.right = leftButton.right;
		RectF centerButton = titleView.centerButtonBounds;
		float centerLeft = leftButton.right + dividerStroke;
		centerButton.left = centerLeft;
		float centerTop = centerButton.top = barBounds.top;
		float centerBottom = centerButton.bottom = barBounds.top + titleHeight;
		float centerRight = centerButton.right = buttonWidth + centerLeft;
		RectF centerText = titleView.centerButtonTextBounds;
		centerText.left = centerLeft + textOffset;
		centerText.top = centerTop;
		centerText.bottom = centerBottom;
		centerText.right = centerRight - textOffset;
		RectF rightButton = titleView.rightButtonBounds;
		float rightLeft = rightButton.left = centerButton.right + dividerStroke;
		float rightTop = rightButton.top = barBounds.top;
		float rightBottom = rightButton.bottom = barBounds.top + titleHeight - buttonBarHeight;
		float rightRight = rightButton.right = barBounds.right;
		RectF rightText = titleView.rightButtonTextBounds;
		rightText.left = rightLeft + textOffset;
		rightText.top = rightTop;
		rightText.bottom = rightBottom;
		rightText.right = rightRight - textOffset;
		RectF rightBar = titleView.rightButtonBarBounds;
		rightBar.left = rightButton.left;
		rightBar.top = rightButton.bottom;
		float rightBarTop = barBounds.top;
		float rightBarBottom = rightBar.bottom = rightBarTop + titleHeight;
		rightBar.right = rightButton.right;
		RectF rightFocus = titleView.rightButtonFocusBounds;
		rightFocus.left = rightButton.left;
		rightFocus.top = rightBarTop;
		rightFocus.bottom = rightBarBottom;
		rightFocus.right = barBounds.right;
		if (titleView.showButtons) {
			Paint buttonPaint = titleView.buttonPaint;
			canvas.drawRect(leftButton, buttonPaint);
			canvas.drawRect(centerButton, buttonPaint);
			canvas.drawRect(rightButton, buttonPaint);
			canvas.drawRect(leftBar, titleView.series1Paint);
			canvas.drawRect(rightBar, titleView.series2Paint);
		}
		// Dividers sit at one and two thirds of the width, inside the gaps between the buttons:
		// 100 and 200 in the example above.
		float firstDivider = barBounds.width() / 3.0F;
		float secondDivider = barBounds.width() / 3.0F * 2.0F;
		if (titleView.showButtons) {
			float firstTop = barBounds.top;
			canvas.drawLine(firstDivider, firstTop, firstDivider, firstTop + titleHeight, dividerPaint);
			float secondTop = barBounds.top;
			canvas.drawLine(secondDivider, secondTop, secondDivider, secondTop + titleHeight, dividerPaint);
			// Axis titles are skipped in mode 2. The left label's baseline is one text size down
			// and its sub-label's two, both clipped to the left text rectangle.
			if (titleView.mode != 2) {
				boolean showLeftTitle = titleView.showTopLabels;
				Paint leftTitlePaint = titleView.leftTitlePaint;
				if (showLeftTitle) {
					ChartSeries leftSeries = titleView.leftSeries;
					if (leftSeries != null && leftSeries.getLabel(titleView.leftColumn) != null) {
						canvas.save();
						canvas.clipRect(leftText);
						canvas.drawText(titleView.leftSeries.getLabel(titleView.leftColumn), textOffset, leftTitlePaint.getTextSize(), leftTitlePaint);
						canvas.restore();
					}
				}
				if (titleView.showTopLabels) {
					ChartSeries leftSeries = titleView.leftSeries;
					if (leftSeries != null && leftSeries.getSubLabel(titleView.leftColumn) != null) {
						canvas.save();
						canvas.clipRect(leftText);
						canvas.drawText(titleView.leftSeries.getSubLabel(titleView.leftColumn), textOffset, leftTitlePaint.getTextSize() * 2.0F, leftTitlePaint);
						canvas.restore();
					}
				}
				if (titleView.showBottomLabels) {
					ChartSeries labelSeries = titleView.rightSeries;
					if (labelSeries != null && labelSeries.getLabel(titleView.rightColumn) != null) {
						canvas.save();
						canvas.clipRect(rightText);
						// The right title is right-aligned at barWidth − offset − width when it
						// fits the text rectangle, else it starts at rightText.left so its start
						// stays visible; width 300, offset 4 and label 50 give x 246. The
						// sub-label is always right-aligned.
						if (rightLabelWidth < rightText.width()) {
							canvas.drawText(titleView.rightSeries.getLabel(titleView.rightColumn), barWidth - textOffset - rightLabelWidth, rightTitlePaint.getTextSize(), rightTitlePaint);
						} else {
							canvas.drawText(titleView.rightSeries.getLabel(titleView.rightColumn), rightText.left, rightTitlePaint.getTextSize(), rightTitlePaint);
						}
						canvas.restore();
					}
				}
				if (titleView.showBottomLabels) {
					ChartSeries labelSeries = titleView.rightSeries;
					if (labelSeries != null && labelSeries.getSubLabel(titleView.rightColumn) != null) {
						canvas.save();
						canvas.clipRect(rightText);
						canvas.drawText(titleView.rightSeries.getSubLabel(titleView.rightColumn), barWidth - textOffset - rightSubLabelWidth, rightTitlePaint.getTextSize() * 2.0F, rightTitlePaint);
						canvas.restore();
					}
				}
			}
		}
		// The base string is centered on the first line; the title is centered on the second line
		// and clipped to the center button.
		if (titleView.showTitle) {
			String subtitle = titleView.subtitleText;
			if (subtitle != null) {
				canvas.drawText(subtitle, center.x - subtitleWidth / 2.0F, titlePaint.getTextSize(), titlePaint);
			}
			canvas.save();
			canvas.clipRect(centerButton);
			String title = titleView.titleText;
			if (title != null) {
				canvas.drawText(title, center.x - titleWidth / 2.0F, titlePaint.getTextSize() * 2.0F, titlePaint);
			}
			canvas.restore();
		}
		// Focus frames are drawn last so they sit over the buttons and their text.
		boolean leftPressed = titleView.leftButtonPressed;
		Paint focusPaint = titleView.focusFramePaint;
		if (leftPressed && titleView.showButtons) {
			canvas.drawRect(leftFocus, focusPaint);
		}
		if (titleView.centerButtonPressed && titleView.showButtons) {
			canvas.drawRect(centerButton, focusPaint);
		}
		if (titleView.rightButtonPressed && titleView.showButtons) {
			canvas.drawRect(rightFocus, focusPaint);
		}
		canvas.restore();

		// left axis
		AxisRenderer leftRenderer = this.leftAxis;
		canvas.save();
		RectF leftArea = leftRenderer.bounds;
		canvas.translate(leftArea.left, leftArea.top);
		RectF leftDraw = leftRenderer.bounds2;
		leftDraw.left = 0.0F;
		leftDraw.top = 0.0F;
		leftDraw.right = leftArea.width();
		leftDraw.bottom = leftArea.height();
		if (leftRenderer.mode != 2) {
			if (leftRenderer.enabled) {
				float lineX = leftDraw.right - 1.0F;
				canvas.drawLine(lineX, 0.0F, lineX, leftDraw.height(), leftRenderer.axisPaint);
			}
			ChartSeries leftSeries = leftRenderer.primaryData;
			if (leftSeries != null) {
				boolean autoscaleOff = leftRenderer.autoscaleOff;
				AxisScale leftScale = leftRenderer.scale;
				if (autoscaleOff) {
					leftScale.compute(leftRenderer.rangeMin, leftRenderer.rangeMax, leftRenderer.padding, true);
				} else {
					leftScale.compute(leftSeries.getMinBound(leftRenderer.index), leftRenderer.primaryData.getMaxBound(leftRenderer.index), leftRenderer.padding, true);
				}
				if (leftRenderer.enabled) {
					float step = leftDraw.height() / (leftScale.ticks.size() - 1.0F);
					int index = 0;
					while (true) {
						ArrayList ticks = leftScale.ticks;
						if (index >= ticks.size()) {
							break;
						}
						if (leftRenderer.inverted) {
							float drawWidth = leftDraw.width();
							float drawHeight = leftDraw.height();
							float y = index * step;
							canvas.drawLine(drawWidth, (int) (drawHeight - y), leftDraw.width() - 8, (int) (leftDraw.height() - y), leftRenderer.gridPaint);
						}
						if (leftRenderer.showLabels) {
							ValueFormatter formatter = leftRenderer.formatter;
							String label;
							if (formatter != null) {
								label = formatter.format((Float) ticks.get(index));
							} else {
								label = Float.toString(((Float) ticks.get(index)).floatValue());
							}
							float labelWidth = leftRenderer.labelPaint.measureText(label);
							canvas.drawText(label, leftDraw.width() - 8 - leftRenderer.labelOffset - labelWidth, leftDraw.height() - index * step, leftRenderer.labelPaint);
						}
						index++;
					}
				}
			}
		}
		canvas.restore();

		// right axis
		AxisRenderer rightRenderer = this.rightAxis;
		// The right axis mirrors the left one: line at x 0, ticks from 0 to 8, labels
		// right-aligned at width − labelOffset.
		canvas.save();
		RectF rightArea = rightRenderer.bounds;
		canvas.translate(rightArea.left, rightArea.top);
		RectF rightDraw = rightRenderer.bounds2;
		rightDraw.left = 0.0F;
		rightDraw.top = 0.0F;
		rightDraw.right = rightArea.width();
		rightDraw.bottom = rightArea.height();
		if (rightRenderer.mode != 2) {
			if (rightRenderer.enabled) {
				canvas.drawLine(0.0F, 0.0F, 0.0F, rightDraw.height(), rightRenderer.axisPaint);
			}
			ChartSeries rightAxisSeries = rightRenderer.primaryData;
			if (rightAxisSeries != null) {
				// With autoscale off, the configured min and max are used. Otherwise the range
				// comes from the series.
				float min = rightRenderer.autoscaleOff ? rightRenderer.rangeMin : rightAxisSeries.getMinBound(rightRenderer.index);
				float max = rightRenderer.autoscaleOff ? rightRenderer.rangeMax : rightRenderer.primaryData.getMaxBound(rightRenderer.index);
				float tickCount = rightRenderer.padding;
				AxisScale rightScale = rightRenderer.scale;
				rightScale.compute(min, max, tickCount, true);
				if (rightRenderer.enabled) {
					float drawHeight = rightDraw.height();
					ArrayList ticks = rightScale.ticks;
					float step = drawHeight / (ticks.size() - 1.0F);
					for (int index = 0; index < ticks.size(); index++) {
						if (rightRenderer.inverted) {
							float tickHeight = rightDraw.height();
							float y = index * step;
							canvas.drawLine(0.0F, (int) (tickHeight - y), 8, (int) (rightDraw.height() - y), rightRenderer.gridPaint);
						}
						if (rightRenderer.showLabels) {
							ValueFormatter formatter = rightRenderer.formatter;
							String label;
							if (formatter != null) {
								label = formatter.format((Float) ticks.get(index));
							} else {
								label = Float.toString(((Float) ticks.get(index)).floatValue());
							}
							float labelWidth = rightRenderer.labelPaint.measureText(label);
							canvas.drawText(label, rightDraw.width() - rightRenderer.labelOffset - labelWidth, rightDraw.height() - index * step, rightRenderer.labelPaint);
						}
					}
				}
			}
		}
		canvas.restore();

		// The bottom axis draws itself within the bounds computed above.
		this.bottomAxis.drawAxis(canvas);

		// zoom overlay
		ChartMarkerView overlay = this.zoomOverlay;
		// Shading appears only when setScroll enabled it and a pinch is in progress. Spreading
		// (direction 1) shades the pinch span over the full overlay height; pinching (direction 2)
		// shades the areas left and right of it.
		canvas.save();
		RectF overlayArea = overlay.bounds;
		canvas.clipRect(overlayArea);
		if (overlay.isSelected && overlay.cellHeight == 1) {
			int direction = overlay.cellWidth;
			Paint cellPaint = overlay.cellPaint;
			if (direction == 1) {
				RectF zoomBounds = overlay.cellBounds;
				zoomBounds.top = overlayArea.top;
				zoomBounds.bottom = overlayArea.bottom;
				canvas.drawRect(zoomBounds, cellPaint);
			} else if (direction == 2) {
				float areaLeft = overlayArea.left;
				float areaTop = overlayArea.top;
				RectF zoomBounds = overlay.cellBounds;
				canvas.drawRect(areaLeft, areaTop, zoomBounds.left, zoomBounds.bottom, cellPaint);
				RectF outerBounds = overlay.cellBounds;
				canvas.drawRect(outerBounds.right, overlayArea.top, overlayArea.right, outerBounds.bottom, cellPaint);
			}
		}
		canvas.restore();
	}

	/**
	 * A long press on an axis or a title button refreshes the scales and redraws; on a button it
	 * also releases the pressed state. The areas are tested in order and the first match wins.
	 */
	@Override
	public final void onLongPress(MotionEvent event) {
		PointF point = new PointF();
		point.x = event.getX();
		point.y = event.getY();
		if (this.leftAxis.bounds.contains(point.x, point.y)) {
			this.recalculateScales();
			this.invalidate();
		} else if (this.rightAxis.bounds.contains(point.x, point.y)) {
			this.recalculateScales();
			this.invalidate();
		} else if (this.bottomAxis.bounds.contains(point.x, point.y)) {
			this.recalculateScales();
			this.invalidate();
		} else if (this.titleBar.leftButtonBounds.contains(point.x, point.y)) {
			this.titleBar.leftButtonPressed = false;
			this.recalculateScales();
			this.invalidate();
		} else if (this.titleBar.centerButtonBounds.contains(point.x, point.y)) {
			this.titleBar.centerButtonPressed = false;
			this.recalculateScales();
			this.invalidate();
		} else if (this.titleBar.rightButtonBounds.contains(point.x, point.y)) {
			this.titleBar.rightButtonPressed = false;
			this.recalculateScales();
			this.invalidate();
		}

	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.isInEditMode()) {
			this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}

	}

	/**
	 * Called for each step of a pinch. The zoom rectangle spans the current finger distance around
	 * the focus: focus 300 and span 200 give 200 to 400; only its left and right are set here.
	 * Returning true makes the detector treat the step as handled, so the next scale factor is
	 * measured from this event.
	 */
	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		if (detector.getScaleFactor() > 1.0F) {
			this.zoomDirection = 1;
		} else {
			this.zoomDirection = 2;
		}

		this.zoomState = 1;
		this.zoomRect.left = detector.getFocusX() - detector.getCurrentSpan() / 2.0F;
		this.zoomRect.right = detector.getFocusX() + detector.getCurrentSpan() / 2.0F;
		this.zoomOverlay.cellBounds = this.zoomRect;
		this.zoomOverlay.cellHeight = this.zoomState;
		this.zoomOverlay.cellWidth = this.zoomDirection;
		this.recalculateScales();
		this.invalidate();
		return true;
	}

	/**
	 * Returning true lets the pinch continue to onScale. Until the first onScale, the overlay uses
	 * the direction left from the previous gesture.
	 */
	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		this.zoomState = 1;
		this.zoomOverlay.cellBounds = this.zoomRect;
		this.zoomOverlay.cellHeight = 1;
		this.zoomOverlay.cellWidth = this.zoomDirection;
		this.recalculateScales();
		this.invalidate();
		return true;
	}

	/**
	 * Setting zoomState to 0 stops the shading. The new window depends only on the bottom axis
	 * pixel width, not on the pinch position: width 400 gives setWindow(100, 300) after a spread
	 * and setWindow(-200, 600) otherwise.
	 */
	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		this.zoomState = 0;
		detector.getFocusX();
		detector.getCurrentSpan();
		detector.getFocusX();
		detector.getCurrentSpan();
		if (this.zoomDirection == 1) {
			this.bottomAxis.setWindow(this.bottomAxis.bounds.width() * 0.25F, this.bottomAxis.bounds.width() * 0.75F);
		} else {
			this.bottomAxis.setWindow(this.bottomAxis.bounds.width() * -0.5F, this.bottomAxis.bounds.width() * 1.5F);
		}

		this.zoomOverlay.cellBounds = this.zoomRect;
		this.zoomOverlay.cellHeight = this.zoomState;
		this.zoomOverlay.cellWidth = this.zoomDirection;
		this.recalculateScales();
		this.invalidate();
	}

	/**
	 * Moves the bottom axis window only while it is not clamped. GestureDetector reports distanceX
	 * as old minus new position, and the shift converts it into axis units: window 0 to 100, width
	 * 500 and distanceX 50 shift by -10 to 10 to 110. A negative start is pinned at 0 with the
	 * width kept, and the window is then pushed back toward the axis limits, differently when it
	 * is wider than the data range. Pressed buttons are released because a scroll is not a tap.
	 */
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		XAxisRenderer xAxis = this.bottomAxis;
		float distance = -distanceX;
		// shift the visible window and keep it inside the data range
		if (!xAxis.clamped) {
			float shift = (xAxis.windowEnd - xAxis.windowStart) / xAxis.bounds.width() * distance;
			float end = xAxis.windowEnd;
			float newEnd = end - shift;
			float start = xAxis.windowStart;
			float newStart = start - shift;
			if (newStart < 0.0F) {
				newEnd = end - start + 0.0F;
				newStart = 0.0F;
			}
			float dataRange = xAxis.getMaxLimit() - xAxis.getMinLimit();
			float windowRange = newEnd - newStart;
			if (dataRange < windowRange) {
				if (newStart < xAxis.getMinLimit() && newEnd < xAxis.getMaxLimit()) {
					xAxis.windowStart = (xAxis.windowEnd = xAxis.getMaxLimit()) - windowRange;
				} else if (newStart > xAxis.getMinLimit() && newEnd > xAxis.getMaxLimit()) {
					xAxis.windowEnd = (xAxis.windowStart = xAxis.getMinLimit()) + windowRange;
				} else {
					xAxis.windowStart = newStart;
					xAxis.windowEnd = newEnd;
				}
			} else if (newStart < xAxis.getMinLimit() && newEnd < xAxis.getMaxLimit()) {
				xAxis.windowEnd = (xAxis.windowStart = xAxis.getMinLimit()) + windowRange;
			} else if (newStart > xAxis.getMinLimit() && newEnd > xAxis.getMaxLimit()) {
				xAxis.windowStart = (xAxis.windowEnd = xAxis.getMaxLimit()) - windowRange;
			} else {
				xAxis.windowStart = newStart;
				xAxis.windowEnd = newEnd;
			}
		}
		this.titleBar.leftButtonPressed = false;
		this.titleBar.centerButtonPressed = false;
		this.titleBar.rightButtonPressed = false;
		this.recalculateScales();
		this.invalidate();
		return true;
	}

	/**
	 * Tapping the left axis sets legendPosition 1 and the right axis sets 2, which picks the axis
	 * for the horizontal grid and enables or disables the line series; sound effect 0 is the
	 * standard click. The center button sets clamped, which returns the bottom axis to the full
	 * data range on the following recalculation.
	 */
	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		PointF point = new PointF();
		point.x = event.getX();
		point.y = event.getY();
		if (this.leftAxis.bounds.contains(point.x, point.y)) {
			this.seriesArea.legendPosition = 1;
			this.playSoundEffect(0);
			this.recalculateScales();
			this.invalidate();
		} else if (this.rightAxis.bounds.contains(point.x, point.y)) {
			this.seriesArea.legendPosition = 2;
			this.playSoundEffect(0);
			this.recalculateScales();
			this.invalidate();
		} else if (this.titleBar.leftButtonBounds.contains(point.x, point.y)) {
			this.titleBar.leftButtonPressed = false;
			this.recalculateScales();
			this.invalidate();
		} else if (this.titleBar.centerButtonBounds.contains(point.x, point.y)) {
			this.titleBar.centerButtonPressed = false;
			this.recalculateScales();
			this.bottomAxis.clamped = true;
			this.recalculateScales();
			this.invalidate();
		} else if (this.titleBar.rightButtonBounds.contains(point.x, point.y)) {
			this.titleBar.rightButtonPressed = false;
			this.recalculateScales();
			this.invalidate();
		}

		return true;
	}

	/**
	 * Every event goes to the scale detector first so pinches are tracked even while the gesture
	 * detector consumes the same events; the gesture detector's result is returned.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		this.scaleDetector.onTouchEvent(event);
		return this.gestureDetector.onTouchEvent(event);
	}

	public void setBottomAxisLabelFormatter(ValueFormatter formatter) {
		this.bottomAxis.formatter = formatter;
	}

	public void setBottomAxis_LabelAngle(int angle) {
		this.bottomLabelAngle = angle;
	}

	public void setBottomAxis_ShowLables(boolean show) {
		this.bottomShowLabels = show;
	}

	public void setBottomAxis_ShowTicks(boolean show) {
		this.bottomShowTicks = show;
	}

	/**
	 * Unlike most setters, this pushes the value into the bottom axis and redraws at once.
	 */
	public void setDashboardTimeAxis(int timeAxis) {
		this.timeAxis = timeAxis;
		this.bottomAxis.setTimeRange(timeAxis);
		this.recalculateScales();
		this.invalidate();
	}

	public void setGlobal_AxisLineColor(int color) {
		this.globalAxisLineColor = color;
	}

	/**
	 * Widths and sizes passed to the int setters are multiplied by density; 2 at density 2 becomes
	 * 4 pixels.
	 */
	public void setGlobal_AxisLineWidth(int width) {
		this.globalAxisLineWidth = (float)width * this.density;
	}

	public void setGlobal_Backgroundcolor(int color) {
		this.backgroundColor = color;
	}

	public void setGlobal_FontSizeLabels(int size) {
		this.globalFontSizeLabels = (float)size * this.density;
	}

	public void setGlobal_FontSizeTitle(int size) {
		this.globalFontSizeTitle = (float)size * this.density;
	}

	public void setGlobal_GridLineColor(int color) {
		this.globalGridLineColor = color;
	}

	public void setGlobal_GridLineWidth(int width) {
		this.globalGridLineWidth = (float)width * this.density;
	}

	public void setGlobal_OnClickAxis(boolean onClickAxis) {
		
	}

	public void setGlobal_TickLineColor(int color) {
		this.globalTickLineColor = color;
	}

	public void setGlobal_TickLineWidth(int width) {
		this.globalTickLineWidth = (float)width * this.density;
	}

	/**
	 * Used by onDraw only in bar mode, where it is passed to drawBars.
	 */
	public void setGraphLabelFormatter(ValueFormatter formatter) {
		this.seriesArea.formatter = formatter;
	}

	public void setGraph_Charttype(int chartType) {
		this.graphChartType = chartType;
	}

	public void setGraph_GridColor(int color) {
		this.gridColor = color;
	}

	public void setGraph_GridLineWidth(int width) {
		this.graphGridLineWidth = (float)width * this.density;
	}

	public void setGraph_LabelColor(int color) {
		this.labelColor = color;
	}

	public void setGraph_Series1FillColor(int color) {
		this.series1FillColor = color;
	}

	public void setGraph_Series1LineColor(int color) {
		this.series1LineColor = color;
	}

	public void setGraph_Series2FillColor(int color) {
		this.series2FillColor = color;
	}

	public void setGraph_Series2LineColor(int color) {
		this.series2LineColor = color;
	}

	public void setGraph_SeriesLineWidth(int width) {
		this.seriesLineWidth = (float)width * this.density;
	}

	public void setGraph_ShadowColor(int color) {
		this.shadowColor = color;
	}

	public void setGraph_ShadowLineWidth(int width) {
		this.shadowLineWidth = (float)width * this.density;
	}

	public void setGraph_ShowGrid(boolean show) {
		this.graphShowGrid = show;
	}

	public void setGraph_ShowShadow(boolean show) {
		
	}

	/**
	 * The list is stored by reference and read on every onDraw, so changes show after the next
	 * invalidate.
	 */
	public void setIntervalList(ArrayList<IntervalBand> intervals) {
		this.seriesArea.entries = intervals;
	}

	/**
	 * The given formatter is always kept in the field. Before any data is set the axis gets
	 * NumberLabelFormatter(11), and setData later installs the kept formatter.
	 */
	public void setLeftAxisLabelFormatter(ValueFormatter formatter) {
		this.leftLabelFormatter = formatter;
		if (this.dataSet == null) {
			this.leftAxis.formatter = new NumberLabelFormatter(11);
		} else {
			this.leftAxis.formatter = formatter;
		}
	}

	public void setLeftAxis_AutoscaleOff(boolean autoscaleOff) {
		this.leftAutoscaleOff = autoscaleOff;
	}

	public void setLeftAxis_MaxValue(float value) {
		this.leftMaxValue = value;
	}

	public void setLeftAxis_MaximumScale(Float value) {
		this.leftMaximumScale = value;
	}

	public void setLeftAxis_MinValue(float value) {
		this.leftMinValue = value;
	}

	public void setLeftAxis_MinimumDeltaScale(float value) {
		this.leftMinimumDeltaScale = value;
	}

	public void setLeftAxis_MinimumScale(Float value) {
		this.leftMinimumScale = value;
	}

	public void setLeftAxis_Show(boolean show) {
		this.leftShow = show;
	}

	public void setLeftAxis_ShowLables(boolean show) {
		this.leftShowLabels = show;
	}

	public void setLeftAxis_ShowTicks(boolean show) {
		this.leftShowTicks = show;
	}

	public void setLeftAxis_Ticksnumber(int ticks) {
		this.leftTicksNumber = ticks;
	}

	public void setLinesList(ArrayList<Object> lines) {
		this.seriesArea.labels = lines;
	}

	/**
	 * Same rule as the left setter, keyed on rightDataSet.
	 */
	public void setRightAxisLabelFormatter(ValueFormatter formatter) {
		this.rightLabelFormatter = formatter;
		if (this.rightDataSet == null) {
			this.rightAxis.formatter = new NumberLabelFormatter(11);
		} else {
			this.rightAxis.formatter = formatter;
		}
	}

	public void setRightAxis_AutoscaleOff(boolean autoscaleOff) {
		this.rightAutoscaleOff = autoscaleOff;
	}

	public void setRightAxis_MaxValue(float value) {
		this.rightMaxValue = value;
	}

	public void setRightAxis_MaximumScale(Float value) {
		this.rightMaximumScale = value;
	}

	public void setRightAxis_MinValue(float value) {
		this.rightMinValue = value;
	}

	public void setRightAxis_MinimumDeltaScale(Float value) {
		this.rightMinimumDeltaScale = value;
	}

	public void setRightAxis_MinimumScale(Float value) {
		this.rightMinimumScale = value;
	}

	public void setRightAxis_Show(boolean show) {
		this.rightShow = show;
	}

	public void setRightAxis_ShowLables(boolean show) {
		this.rightShowLabels = show;
	}

	public void setRightAxis_ShowTicks(boolean show) {
		this.rightShowTicks = show;
	}

	public void setRightAxis_Ticksnumber(int ticks) {
		this.rightTicksNumber = ticks;
	}

	/**
	 * Gates the overlay shading; a pinch without it changes only the window and scales.
	 */
	public void setScroll(boolean scroll) {
		this.zoomOverlay.isSelected = scroll;
	}

	/**
	 * The float setters store the value as given, without the density scaling the int setters
	 * apply.
	 */
	public void setTilte_DeviderWidth(float width) {
		this.dividerWidth = width;
	}

	public void setTilteButtonFocusFrameWidth(float width) {
		this.buttonFocusFrameWidth = width;
	}

	public void setTitle_BaseString(String base) {
		this.baseString = base;
	}

	public void setTitle_ButtonBackgroundColor(int color) {
		this.buttonBackgroundColor = color;
	}

	public void setTitle_ButtonBarHeight(float height) {
		this.buttonBarHeight = height;
	}

	public void setTitle_ButtonFocusFrameColor(int color) {
		this.buttonFocusFrameColor = color;
	}

	public void setTitle_DeviderColor(int color) {
		this.dividerColor = color;
	}

	public void setTitle_Show(boolean show) {
		this.titleShow = show;
	}

	public void setTitle_ShowButtons(boolean show) {
		this.titleShowButtons = show;
	}

	public void setTitle_ShowLeftAxisTitle(boolean show) {
		this.titleShowLeftAxisTitle = show;
	}

	public void setTitle_ShowRightAxisTitle(boolean show) {
		this.titleShowRightAxisTitle = show;
	}

	/**
	 * Also writes the title into the title bar, so it shows on the next draw without calling
	 * applyStyles.
	 */
	public void setTitle_TitleString(String title) {
		this.titleString = title;
		this.titleBar.titleText = title;
	}

	public void setTouchCallback(TouchListener listener) {
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public final void onShowPress(MotionEvent event) {
	}
}
