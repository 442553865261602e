/*
 * Hosts a horizontally scrolling chart plot, moves a cursor across it by touch, and resizes the
 * plot between one and two screen widths. The intercept and touch handlers share lastX, lastY,
 * lastEventTime, dragging and expanded. A move that arrives more than 500 ms after the last press
 * becomes a drag and calls updateHighlights. That method adds the scroll offset to the touch x,
 * finds the matching point on each subplot's paths, and reports the values to the plot's callback.
 * plot and scrollView must be assigned before any touch arrives, since updateHighlights
 * dereferences both.
 */
package com.mivatec.fragments.chart;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.mivatec.dataplot.DataPlotV2;

import app.chart.series.ChartSeries;
import app.chart.series.PlotOwner;
import app.chart.view.ZoomableChartView;
import callbacks2.DataValueCallback;
import app.zalretec.ResizeAnimation;
import app.chart.workout.ChartGestureListener;
import app.chart.workout.ToggleAnimationListener;

import java.util.ArrayList;

// A layout that holds the chart
public class ChartLayout extends RelativeLayout {

	@SuppressWarnings("unused")
	public final String tag = ChartLayout.class.getName();

	// onTouch flags
	public boolean touchDisabled;
	/**
	 * Set true once a move comes more than 500 ms after the last press; cleared on every press,
	 * release and cancel.
	 */
	public boolean dragging;

	// chart's full screen setting
	public static final int DEFAULT_MODE = 0;
	/**
	 * Flipped by toggleExpanded: true while the plot is sized to twice the screen width, false
	 * when it is sized back to one screen width.
	 */
	public boolean expanded;

	// width of display
	public final int screenWidth;

	public final Context context;

	public ViewGroup container;

	// Plot that holds the chart
	public DataPlotV2 plot;

	// Scrollview
	public HorizontalScrollView scrollView;

	// Last touch position and time
	public float lastX;
	/**
	 * Only updated on ACTION_DOWN, so move handlers measure time since the press, not since the
	 * previous move.
	 */
	public long lastEventTime;
	public float lastY;


	public ChartLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		this.context = context;
		new GestureDetector(context, new ChartGestureListener(this, 0));

		new GestureDetector(context, new ChartGestureListener(this, 1));


		// Pixel width of the default display; toggleExpanded uses it as the collapsed plot width
		// and doubles it when expanding.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
	}



	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}


	// Update the data highlights (cursor) and associated info
	public final void updateHighlights(float x, boolean showLabels) {

		// The scroll offset turns a view-relative touch x into plot content x, e.g. a touch at 120
		// with scroll 400 gives pos 520.
		int scrollViewScroll = scrollView.getScrollX();
		scrollView.getWidth();

		DataPlotV2 currentPlot = plot;
		float pos = x + scrollViewScroll;
		for (ZoomableChartView series : currentPlot.subplots) {
			series.zoomLevel = pos;
			series.needsRedraw = showLabels;
			ChartSeries seriesPath = series.renderer;
			if (seriesPath != null) {
				ArrayList paths = seriesPath.history;
				float[] point;
				if (paths != null && paths.size() != 0) {
					point = null;
					// find the point on the first path segment that spans the cursor position
					for (int i = 0; i < seriesPath.history.size(); i++) {
						Path path = (Path) seriesPath.history.get(i);
						RectF bounds = seriesPath.bounds;
						// computeBounds rewrites the series' shared bounds rect on each pass, and
						// only a segment whose horizontal extent covers pos is measured; if none
						// matches, point stays null.
						path.computeBounds(bounds, true);
						if (bounds.left <= pos && bounds.right >= pos) {
							seriesPath.mPathMeasure = new PathMeasure(path, false);
							point = seriesPath.findX(0.0F,
									seriesPath.mPathMeasure.getLength(), pos);
							if (point != null) {
								break;
							}
						}
					}
					PlotOwner owner = seriesPath.cursor;
					if (owner != null) {
						double[] values = seriesPath.toData(point);
						int type = seriesPath.mSeriesId;
						DataPlotV2 ownerPlot = (DataPlotV2) owner;
						// When plotAxis contains the x value, the y value is replaced with -1.0
						// before it is reported.
						if (values != null && ownerPlot.plotAxis.contains(values[0])) {
							values[1] = -1.0;
						}
						// mSeriesId picks the callback: 1 series, 2 range with the plot speed, 3
						// data; other ids report only the position below.
						if (type == 1) {
							DataValueCallback listener = ownerPlot.dataValueCallback;
							if (listener != null) {
								listener.onSeriesChanged(values, showLabels);
							}
						} else if (type == 2) {
							DataValueCallback listener = ownerPlot.dataValueCallback;
							if (listener != null) {
								listener.onRangeChanged(values,
										ownerPlot.speed, showLabels);
							}
						} else if (type == 3) {
							DataValueCallback listener = ownerPlot.dataValueCallback;
							if (listener != null) {
								listener.onDataChanged(values, showLabels);
							}
						}
						PlotOwner cursorOwner = seriesPath.cursor;
						// The position comes from pos itself with y 0, so it is reported even when
						// no path point was found.
						double cursorValue = seriesPath.toData(new float[]{pos, 0.0F})[0];
						DataValueCallback listener = ((DataPlotV2) cursorOwner).dataValueCallback;
						if (listener != null) {
							listener.onPositionChanged(cursorValue, showLabels);
						}
					}
				} else {
					point = null;
				}
				series.touchPoints = point;
				double[] values = series.dataModel.primaryData.toData(point);
				// The stored touch point is cleared when nothing was found or when the data model
				// contains its x value.
				if (series.touchPoints == null || series.dataModel.contains(values[0])) {
					series.touchPoints = null;
				}
			} else {
				series.touchPoints = null;
			}
		}
		// One redraw after every subplot has been updated.
		currentPlot.invalidate();
	}


	/*
	 * Toggle between minimized and maximized
	 */
	public final void toggleExpanded() {

		// The flag flips before the 300 ms animation starts, so a second toggle during the
		// animation reverses direction.
		if (expanded) {
			expanded = false;
			Animation a = new ResizeAnimation(plot, screenWidth);
			a.setDuration(300);
			a.setAnimationListener(new ToggleAnimationListener(this, 0));
			plot.startAnimation(a);

		} else {
			expanded = true;
			Animation a = new ResizeAnimation(plot, 2*screenWidth);
			a.setDuration(300);
			a.setAnimationListener(new ToggleAnimationListener(this, 1));
			plot.startAnimation(a);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {


		// Intercepting every event keeps children from receiving any; onTouchEvent then defers to
		// the default handling.
		if(touchDisabled){
			super.onInterceptTouchEvent(event);
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// Release or cancel ends any drag and refreshes the cursor with labels off, then falls
			// through to return false.
			dragging = false;
			updateHighlights(event.getX(), dragging);

			break;

		case MotionEvent.ACTION_DOWN:
			// get movement characteristics
			long duration = event.getEventTime() - lastEventTime;
			float x = event.getX();
			float y = event.getY();
			float distance = (float) Math.sqrt(Math.abs(x - lastX)
					* Math.abs(x - lastX) + Math.abs(y - lastY)
					* Math.abs(y - lastY));

			// reset drag state
			dragging = false;

			// update previous values
			lastX = event.getX();
			lastY = event.getY();
			lastEventTime = event.getEventTime();

			// a quick tap toggles the expanded state
			if (duration < 500 && distance < 20) {
				toggleExpanded();
				return false;
			}

			// when minimized, take over the gesture
			if (!expanded) {
				// When collapsed, the press is intercepted so this layout receives the rest of the
				// gesture.
				return true;
			} else {

				return false;
			}

		case MotionEvent.ACTION_MOVE:

			// Measured from the last press, because moves do not update lastEventTime.
			long moveDuration = event.getEventTime() - lastEventTime;

			if (moveDuration > 500) {
				dragging = true;
				updateHighlights(event.getX(), dragging);
			}

			// update previous values
			lastX = event.getX();
			lastY = event.getY();
			// when maximized

			if (expanded) {
				if (!dragging) {

					// When expanded and not dragging, ancestors may not intercept and the event
					// still goes to the children, so the inner scroll view can scroll.
					getParent().requestDisallowInterceptTouchEvent(true);

					return false;
				} else {

					// drag event, move the cursor

					getParent().requestDisallowInterceptTouchEvent(true);

					return true;
				}

			} else {
				if (dragging) {

					getParent().requestDisallowInterceptTouchEvent(true);

					return true;
				} else {

					// When collapsed and not dragging, ancestors may intercept the gesture again.
					getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
			}
		}

		return false;
	}




	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		if(touchDisabled){
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			dragging = false;
			updateHighlights(event.getX(), dragging);
			break;


		case MotionEvent.ACTION_MOVE:

			// time since the last down event
			long durationDown = event.getEventTime() - lastEventTime;

			// Same 500 ms threshold as in onInterceptTouchEvent.
			if (durationDown > 500) {
				dragging = true;
				updateHighlights(event.getX(), dragging);
			}

			if (dragging) {
				// drag event, move the cursor only
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			return false;
		// Consuming the press here makes this view the target for the following move and release
		// events.
		default:
			return true;
		}
		// Reached only after a release or cancel.
		return true;
	}

}
