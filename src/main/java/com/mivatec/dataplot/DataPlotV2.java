/*
 * Draws up to three stacked line-chart panels that share one horizontal axis along the bottom of a
 * custom Android view. The attribute constructor reads the styling, builds the axis renderer and
 * then the panel array, and that order matters because building the panels pushes the styling into
 * the axis and, in the layout editor, attaches sample data. Callers attach bottom, middle and top
 * series, which go to the panel whose series index is 0, 1 or 2 and are also registered with the
 * axis. Callers then use updateDataSets to commit pending samples and rebuild the axis labels.
 * Each onDraw splits the height between the panels and the axis, drawing series and labels only
 * when the axis has at least two labels and otherwise a centered placeholder image.
 */
package com.mivatec.dataplot;

import com.mivatec.R;

import app.billing.ValueList;

import app.billing2.LiveEventObserver;

import app.format.NumberLabelFormatter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.chart.view.YAxisRenderer;
import app.chart.view.ValueFormatter;
import app.chart.view.ZoomableChartView;

import app.chart.series.PlotOwner;
import app.chart.series.ChartSeries;
import app.chart.series.LineChartSeries;

import androidx.core.content.ContextCompat;

import filter.LowPassFilter;

import callbacks2.DataValueCallback;

import java.util.ArrayList;

public class DataPlotV2 extends View implements PlotOwner {
    public Context context;
    /**
     * Display density captured in readAttributes; the width and font-size setters multiply their
     * arguments by it.
     */
    public float density;

    // DataPlot subplots
    public int subplotsNumber;
    /**
     * Panels drawn from top to bottom in array order; each one receives the series whose attach
     * method matches its series index.
     */
    public ZoomableChartView[] subplots;
    /**
     * Shared bottom axis: it holds the label values every panel is scaled against, becomes each
     * panel's data model in onDraw, and receives the series passed to the attach methods.
     */
    public YAxisRenderer plotAxis;
    /**
     * Pairs the axis with the panel array; onDraw reads the axis back from its first slot, so
     * createSubplots rebuilds this group every time it replaces the array.
     */
    public LiveEventObserver plotGroup;

    // DataPlot global attributes
    public int globalBackgroundColor;
    /**
     * The label font, axis line and tick line values reach the axis paints only when
     * initPlotDefaults runs, so changing them later through the setters shows no effect until the
     * panels are rebuilt.
     */
    public float globalFontSizeLabels;
    public float globalFontSizeTitle;
    public float globalAxisLineWidth;
    public int globalAxisLineColor;
    public float globalGridLineWidth;
    public int globalGridLineColor;
    public float globalTickLineWidth;
    public int globalTickLineColor;

    // timed plot values
    public int unitLength;
    /**
     * Copied into each panel's dragging flag by createSubplots and setSpeed, and passed from there
     * to the series on every draw.
     */
    public boolean speed;
    public boolean bottomAxisNetto;

    public boolean bottomAxisShowLabels;
    public boolean bottomAxisShowTicks;
    /**
     * Passed to every axis label update and copied into each panel's zoomed flag.
     */
    public boolean bottomAxisTimeBase;
    public int bottomAxisFontColor;
    public int bottomAxisBackgroundColor;

    // bottom axis attributes
    public int bottomAxisLabelAngle;

    public DataValueCallback dataValueCallback;

    // bottom layer for line chart plot
    public ChartSeries bottomDataSet;
    // middle layer for line chart plot
    public ChartSeries middleDataSet;
    // top layer for line chart plot
    public ChartSeries topDataSet;

    /**
     * Image drawn centered when the axis has fewer than two labels; stays null when no placeholder
     * drawable attribute is set.
     */
    public Bitmap placeholderBitmap;
    public Paint paint;
    /**
     * Allocated once in the attribute constructor and reused by onDraw to place the placeholder,
     * so drawing creates no new rectangles.
     */
    public Rect rect;
    public RectF rectF;

    /**
     * Layout-inflation constructor; readAttributes has to run here because it creates the axis and
     * panels that the other methods dereference.
     */
    public DataPlotV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.rect = new Rect();
        this.rectF = new RectF();
        readAttributes(context, attrs);
    }

    /**
     * Releases the previous top series by clearing its cursor, then binds the new one to this
     * view, makes it the axis primary data and hands it to every panel with series index 2. The
     * argument must not be null, because its cursor is written at once. The middle series writes
     * the same primary slot, so whichever of the two is attached last is the one the axis keeps.
     * Nothing is redrawn here; callers follow up with updateDataSets and invalidate, as
     * initPlotDefaults does.
     */
    public final void attachTopDataSet(ChartSeries dataSet) {
        if (this.topDataSet != null) {
            this.topDataSet.cursor = null;
            this.topDataSet = null;
        }
        this.topDataSet = dataSet;
        this.topDataSet.cursor = this;
        this.plotAxis.primaryData = dataSet;
        for(ZoomableChartView view : this.subplots) {
            if(view.seriesIndex == 2) {
                view.renderer = dataSet;
            }
        }
    }

    /**
     * Same steps as attachTopDataSet, except that the series becomes the axis secondary data and
     * goes to panels with series index 0: the only panel when there is one, and the topmost panel
     * when there are three.
     */
    public final void attachBottomDataSet(ChartSeries dataSet) {
        if (this.bottomDataSet != null) {
            this.bottomDataSet.cursor = null;
            this.bottomDataSet = null;
        }
        this.bottomDataSet = dataSet;
        this.bottomDataSet.cursor = this;
        this.plotAxis.secondaryData = dataSet;
        for(ZoomableChartView view : this.subplots) {
            if(view.seriesIndex == 0) {
                view.renderer = dataSet;
            }
        }
    }

    /**
     * Same steps as attachTopDataSet for panels with series index 1; it also overwrites the axis
     * primary data, replacing any top series stored there earlier.
     */
    public final void attachMiddleDataSet(ChartSeries dataSet) {
        if (this.middleDataSet != null) {
            this.middleDataSet.cursor = null;
            this.middleDataSet = null;
        }
        this.middleDataSet = dataSet;
        this.middleDataSet.cursor = this;
        this.plotAxis.primaryData = dataSet;
        for(ZoomableChartView view : this.subplots) {
            if(view.seriesIndex == 1) {
                view.renderer = dataSet;
            }
        }
    }

    /**
     * Copies the stored bottom-axis and global styling into the axis renderer and its paints. It
     * is called only from createSubplots, so styling changed later through the setters reaches the
     * axis only after the panels are rebuilt.
     */
    public final void initPlotDefaults() {
        this.plotAxis.mode = 0;
        this.plotAxis.labelPaint.setColor(this.bottomAxisFontColor);
        this.plotAxis.color = this.bottomAxisBackgroundColor;
        this.plotAxis.angle = this.bottomAxisLabelAngle;
        this.plotAxis.enabled = this.bottomAxisShowLabels;
        this.plotAxis.inverted = this.bottomAxisShowTicks;
        this.plotAxis.labelPaint.setTextSize(this.globalFontSizeLabels);
        this.plotAxis.axisPaint.setStrokeWidth(this.globalAxisLineWidth);
        this.plotAxis.axisPaint.setColor(this.globalAxisLineColor);
        this.plotAxis.gridPaint.setStrokeWidth(this.globalTickLineWidth);
        this.plotAxis.gridPaint.setColor(this.globalTickLineColor);

        // Only the layout editor gets sample data, so the preview shows curves instead of the
        // placeholder.
        if (this.isInEditMode()) {
            // add some dummy samples
            this.topDataSet = new LineChartSeries(this.context);
            // Each of the 400 samples is {x, 10·sin(x°)+10, 1, 10·cos(x°)+10}, so every curve
            // stays between 0 and 20; at i = 90 the sample is {90, 20, 1, 10}.
            for (int i = 0; i < 400; i++) {
                double angle = i * 1.0;
                double[] data = {i, 10.0 * Math.sin(Math.toRadians(angle)) + 10.0, 1.0, 10.0 * Math.cos(Math.toRadians(angle)) + 10.0};
                this.topDataSet.addSample(data);
            }
            this.bottomDataSet = new LineChartSeries(this.context);
            for (int i = 0; i < 400; i++) {
                double angle = i * 1.0;
                double[] data = {i, 10.0 * Math.sin(Math.toRadians(angle)) + 10.0, 1.0, 10.0 * Math.cos(Math.toRadians(angle)) + 10.0};
                this.bottomDataSet.addSample(data);
            }
            this.middleDataSet = new LineChartSeries(this.context);
            for (int i = 0; i < 400; i++) {
                double angle = i * 1.0;
                double[] data = {i, 10.0 * Math.sin(Math.toRadians(angle)) + 10.0, 1.0, 10.0 * Math.cos(Math.toRadians(angle)) + 10.0};
                this.middleDataSet.addSample(data);
            }
            // Because of this order, the middle series ends up as the axis primary data.
            // updateDataSets then commits the pending samples and refreshes the axis labels before
            // the redraw is requested.
            this.attachTopDataSet(this.topDataSet);
            this.attachBottomDataSet(this.bottomDataSet);
            this.attachMiddleDataSet(this.middleDataSet);
            this.setBottomAxisLabelFormatter(new NumberLabelFormatter(11));
            this.updateDataSets();
            this.invalidate();
        }
    }

    /**
     * Reads the DataPlot styleable attributes into the fields, then creates the axis renderer and
     * finally the panels. createSubplots has to come last, because the initPlotDefaults call
     * inside it uses the axis. The panel count is 3 unless the attribute sets it.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        this.subplotsNumber = 3;

        this.paint = new Paint();
        float scale = context.getResources().getDisplayMetrics().density;
        /* adjust font sizes to respect for density */
        this.globalFontSizeLabels *= scale;
        this.globalFontSizeTitle *= scale;
        this.globalAxisLineWidth *= scale;
        this.globalGridLineWidth *= scale;
        this.globalTickLineWidth *= scale;

        this.density = context.getResources().getDisplayMetrics().density;
        // read all defined attributes
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DataPlot, 0, 0);
        // The index loop visits only attributes actually present in the XML, so fields for absent
        // attributes keep their prior values.
        for (int i = 0, n = ta.getIndexCount(); i < n; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.DataPlot_dp_global_backgroundcolor) {
                this.globalBackgroundColor = ta.getColor(attr, 0xffffffff);
            } else if (attr == R.styleable.DataPlot_dp_global_fontsizelabel) {
                // getDimensionPixelSize already converts sp or dp dimensions into whole pixels.
                this.globalFontSizeLabels = ta.getDimensionPixelSize(attr, 10);
            } else if (attr == R.styleable.DataPlot_dp_global_fontsizetitle) {
                this.globalFontSizeTitle = ta.getDimensionPixelSize(attr, 10);
            } else if (attr == R.styleable.DataPlot_dp_global_axislinewidth) {
                this.globalAxisLineWidth = ta.getDimensionPixelSize(attr, 1);
            } else if (attr == R.styleable.DataPlot_dp_global_axislinecolor) {
                this.globalAxisLineColor = ta.getColor(attr, 0xffffffff);
            } else if (attr == R.styleable.DataPlot_dp_global_gridlinewidth) {
                this.globalGridLineWidth = ta.getDimensionPixelSize(attr, 1);
            } else if (attr == R.styleable.DataPlot_dp_global_gridlinecolor) {
                this.globalGridLineColor = ta.getColor(attr, 0xffffffff);
            } else if (attr == R.styleable.DataPlot_dp_global_ticklinewidth) {
                this.globalTickLineWidth = ta.getDimensionPixelSize(attr, 1);
            } else if (attr == R.styleable.DataPlot_dp_global_ticklinecolor) {
                this.globalTickLineColor = ta.getColor(attr, 0xffffffff);
            } else if (attr == R.styleable.DataPlot_dp_global_onclickaxis) {
                ta.getBoolean(attr, false);
            } else if (attr == R.styleable.DataPlot_dp_bottomaxis_label_angle) {
                this.bottomAxisLabelAngle = ta.getInteger(attr, 0);
            } else if (attr == R.styleable.DataPlot_dp_bottomaxis_showlabels) {
                this.bottomAxisShowLabels = ta.getBoolean(attr, true);
            } else if (attr == R.styleable.DataPlot_dp_bottomaxis_showticks) {
                this.bottomAxisShowTicks = ta.getBoolean(attr, true);
            } else if (attr == R.styleable.DataPlot_dp_bottomaxis_fontcolor) {
                this.bottomAxisFontColor = ta.getColor(attr, 0xff000000);
            } else if (attr == R.styleable.DataPlot_dp_bottomaxis_backgroundcolor) {
                this.bottomAxisBackgroundColor = ta.getColor(attr, 0xffffffff);
            } else if (attr == R.styleable.DataPlot_dp_global_subplotsnumber) {
                this.subplotsNumber = ta.getInt(attr, 1);
            } else if(attr == R.styleable.DataPlot_dp_global_placeholderdrawable) {
                int id = ta.getResourceId(attr, -1);
                // -1 means no resource was given, and in that case no placeholder is built.
                if(id != -1) {
                    Drawable drawable = ContextCompat.getDrawable(this.context, id);
                    Bitmap bitmap;
                    if (drawable == null) {
                        bitmap = null;
                    } else if (drawable instanceof BitmapDrawable
                            && ((BitmapDrawable) drawable).getBitmap() != null) {
                        // A bitmap drawable already holds pixels, so its own bitmap is used
                        // directly.
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    } else {
                        // Other drawables are rendered into a new ARGB bitmap at their intrinsic
                        // size; drawables that report no intrinsic size, such as plain colors, get
                        // a 1×1 bitmap.
                        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        } else {
                            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                        }
                        Canvas canvas = new Canvas(bitmap);
                        // The bounds must be set before draw, because a drawable's default bounds
                        // are empty and it would paint nothing.
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }
                    this.placeholderBitmap = bitmap;
                }
            }
        }
        // The TypedArray is returned to the framework only after every value has been read from
        // it.
        ta.recycle();

        // create a local axis source ..
        YAxisRenderer axis = new YAxisRenderer(this.context);
        axis.angle = 0;
        ValueList labels = new ValueList();
        labels.values = new ArrayList<>();
        axis.axisLabels = labels;
        axis.timeAxis = new LowPassFilter(3, false);
        axis.padding = 4;
        this.plotAxis = axis;
        this.createSubplots();
    }

    /**
     * Commits pending samples on each attached layer, skipping null ones, then rebuilds the axis
     * labels from the unit length, time base and netto flag. It does not invalidate, so the caller
     * must request the redraw.
     */
    public final void updateDataSets() {
        if (this.bottomDataSet != null) {
            this.bottomDataSet.commitPending();
        }
        if (this.middleDataSet != null) {
            this.middleDataSet.commitPending();
        }
        if (this.topDataSet != null) {
            this.topDataSet.commitPending();
        }
        this.plotAxis.updateLabels(unitLength, bottomAxisTimeBase, bottomAxisNetto);
    }

    /**
     * Only rebuilds the axis labels from the current settings; it neither commits pending samples
     * nor requests a redraw.
     */
    public final void redrawPlot() {
        this.plotAxis.updateLabels(unitLength, bottomAxisTimeBase, bottomAxisNetto);
    }

    public boolean getBottomAxisNetto() {
        return bottomAxisNetto;
    }

    public int getBottomAxis_LabelAngle() {
        return bottomAxisLabelAngle;
    }

    public int getGlobal_AxisLineColor() {
        return this.globalAxisLineColor;
    }

    public float getGlobal_AxisLineWidth() {
        return this.globalAxisLineWidth;
    }

    public int getGlobal_Backgroundcolor() {
        return this.globalBackgroundColor;
    }

    /**
     * Returns the pixel value, which has already been multiplied by density when it was set
     * through the setter.
     */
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

    // generates a number of individual subplots used for rendering
    public final void createSubplots() {
        // Replaces the panel array, so the new panels get series only through later attach calls.
        // Series indices match the attach methods: one panel takes the bottom series; two take
        // middle and top; three take bottom, middle and top, in that order from the top of the
        // view. Any other count creates no views.
        this.subplots = new ZoomableChartView[this.subplotsNumber];
        switch (this.subplotsNumber) {
            case 1:
                this.subplots[0] = new ZoomableChartView(this.context, 0);
                break;
            case 2:
                this.subplots[1] = new ZoomableChartView(this.context, 2);
                this.subplots[0] = new ZoomableChartView(this.context, 1);
                break;
            case 3:
                this.subplots[2] = new ZoomableChartView(this.context, 2);
                this.subplots[1] = new ZoomableChartView(this.context, 1);
                this.subplots[0] = new ZoomableChartView(this.context, 0);
                break;
        }
        // initPlotDefaults runs only after the array is filled, because in the layout editor it
        // attaches series to these panels. The current speed and time-base flags are then copied
        // into the new panels.
        this.plotGroup = new LiveEventObserver();
        this.plotGroup.first = this.plotAxis;
        this.plotGroup.second = this.subplots;
        this.initPlotDefaults();
        for(ZoomableChartView view : this.subplots) {
            view.isDragging = this.speed;
            view.isZoomed = this.bottomAxisTimeBase;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Clearing first means a translucent background color is laid over transparent pixels
        // rather than blended with the previous frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // set canvas to transparent
        // override the color of the canvas with unified color
        canvas.drawColor(this.globalBackgroundColor);

        float plotWidth = canvas.getWidth();
        float plotHeight = canvas.getHeight();

        float spacer = 5; // spacer size between subplots
        YAxisRenderer axis = (YAxisRenderer) this.plotGroup.first;
        // update plot container dimension
        axis.bounds.left = 0;
        axis.bounds.right = plotWidth;
        axis.bounds.bottom = plotHeight;
        axis.bounds.top = plotHeight - axis.measureHeight();
        // calculate position of subplots and recalculate size
        plotHeight -= axis.measureHeight(); // remove display size used by axis
        // Worked layout: a 400-pixel-high view whose axis measures 40 leaves 360; three panels
        // each get (360 − 3·5)/3 = 115, with tops at 5, 125 and 245 and bottoms at 120, 240 and
        // 360, where the axis begins.
        float subplotHeight = (plotHeight - this.subplots.length * spacer) / this.subplots.length;
        for (int i = 0; i < this.subplots.length; i++) {
            ZoomableChartView subplot = this.subplots[i];
            subplot.bounds.left = 0;
            subplot.bounds.right = plotWidth;
            subplot.bounds.top = subplotHeight * i + spacer * (i+1);  // add a spacer inbetween..
            subplot.bounds.bottom = subplot.bounds.top + subplotHeight;
        }
        // Every panel is pointed at the shared axis on each draw, so any model set elsewhere is
        // replaced here.
        for (ZoomableChartView subPlot : this.subplots) {
            subPlot.dataModel = this.plotAxis;
        }

        // draw only if the bottom axis has more than one label
        if (this.plotAxis.getLabels().size() > 1) {
            for (ZoomableChartView subPlot : this.subplots) {
                // Each panel draws in its own coordinates: the canvas is clipped to the panel and
                // moved to its corner, and the draw area runs from 0 to the panel's width and
                // height. restore undoes both before the next panel.
                canvas.save();
                RectF bounds = subPlot.bounds;
                canvas.clipRect(bounds);
                canvas.translate(bounds.left, bounds.top);
                RectF drawArea = subPlot.bounds3;
                drawArea.left = 0;
                drawArea.top = 0;
                drawArea.right = bounds.width();
                drawArea.bottom = bounds.height();
                ChartSeries renderer = subPlot.renderer;
                if (renderer != null) {
                    YAxisRenderer model = subPlot.dataModel;
                    if (model != null) {
                        // first value of the time axis or the axis labels
                        float start;
                        // Mode 3 with at least one recorded time uses that time; with no labels at
                        // all the start falls back to 0.
                        if (model.mode == 3 && model.timeAxis.times.size() > 0) {
                            start = (Float) model.timeAxis.times.get(0);
                        } else {
                            ValueList labels = model.axisLabels;
                            start = labels.values.size() > 0 ? ((Float) labels.values.get(0)).floatValue() : 0.0F;
                        }
                        // The x range ends at the axis maximum, while the y range comes from the
                        // series' own minimum and maximum at index 3, so each panel scales its
                        // curve on its own.
                        float end = subPlot.dataModel.getMax();
                        float min = subPlot.renderer.getMinValue(3);
                        float max = subPlot.renderer.getMaxValue(3);
                        YAxisRenderer currentModel = subPlot.dataModel;
                        renderer.drawSeriesPoints(canvas, drawArea, start, end, min, max, currentModel,
                                subPlot.touchPoints, subPlot.zoomLevel, subPlot.needsRedraw,
                                subPlot.isAnimating, subPlot.isZoomed, subPlot.isDragging, currentModel.secondary);
                    }
                }
                canvas.restore();
            }
            // finally draw the axis on top of everything else ..
            float lastLabelEnd = 0.0F;
            YAxisRenderer bottomAxis = this.plotAxis;
            // Two saves: the inner one limits the background fill to the axis band and is undone
            // right away, while the outer one keeps the shift to the axis origin until the labels
            // are drawn.
            canvas.save();
            canvas.save();
            RectF axisBounds = bottomAxis.bounds;
            canvas.clipRect(axisBounds);
            canvas.drawColor(bottomAxis.color);
            canvas.restore();
            canvas.translate(axisBounds.left, axisBounds.top);
            canvas.drawLine(0.0F, 0.0F, axisBounds.width(), 0.0F, bottomAxis.axisPaint);
            ValueList axisLabels = bottomAxis.axisLabels;
            int size = axisLabels.values.size();
            if (size > 1) {
                float width = axisBounds.width();
                ArrayList values = axisLabels.values;
                int lastIndex = size - 1;
                // Label values map linearly onto the width, with the last value at the right edge:
                // for a width of 600 and labels 0, 25, 50 and 100 the scale is 6, and the ticks
                // fall at 0, 150, 300 and 600.
                float scaleX = width / (Float) values.get(lastIndex);
                for (int i = 0; i < size; i++) {
                    float x = (Float) values.get(i) * scaleX;
                    // The tick line uses the position cut down to whole pixels, while the label
                    // placement below keeps the fractional value.
                    float tickX = (int) x;
                    // Labels sit under the 8-pixel ticks, with their baseline one text size below
                    // the tick ends.
                    float tickLength = 8;
                    canvas.drawLine(tickX, 0.0F, tickX, tickLength, bottomAxis.gridPaint);
                    ValueFormatter formatter = bottomAxis.formatter;
                    String text;
                    if (formatter != null) {
                        text = formatter.format((Float) values.get(i));
                    } else {
                        // Without a formatter, the label is the value's default string form.
                        text = "" + values.get(i);
                    }
                    float textWidth = bottomAxis.labelPaint.measureText(text);
                    // The first label is left-aligned at its tick, and its right edge becomes
                    // lastLabelEnd.
                    if (i == 0) {
                        canvas.drawText(text, x, bottomAxis.labelPaint.getTextSize() + tickLength, bottomAxis.labelPaint);
                        x += textWidth;
                    } else {
                        if (i != lastIndex) {
                            // centered label, skipped if it overlaps the previous one
                            float halfWidth = textWidth / 2.0F;
                            float rightEdge = x + halfWidth;
                            // A centered label that would cross the right edge is right-aligned to
                            // the axis end instead, and it is still skipped if it would overlap
                            // the previous label.
                            if (rightEdge < axisBounds.width()) {
                                float leftEdge = x - halfWidth;
                                if (!(lastLabelEnd < leftEdge)) {
                                    continue;
                                }
                                canvas.drawText(text, leftEdge, bottomAxis.labelPaint.getTextSize() + tickLength, bottomAxis.labelPaint);
                            } else {
                                if (!(lastLabelEnd < axisBounds.width() - textWidth)) {
                                    continue;
                                }
                                canvas.drawText(text, axisBounds.width() - textWidth, bottomAxis.labelPaint.getTextSize() + tickLength, bottomAxis.labelPaint);
                            }
                            // The centered right edge is recorded even for a label moved to the
                            // axis end, and later labels are tested against it.
                            lastLabelEnd = rightEdge;
                            continue;
                        }
                        // last label is right aligned to its tick
                        float leftEdge = x - textWidth;
                        // With 30-pixel labels at ticks 0 and 20, the last label would start at
                        // −10, which does not lie right of the first label's end at 30, so it is
                        // skipped.
                        if (!(lastLabelEnd < leftEdge)) {
                            continue;
                        }
                        canvas.drawText(text, leftEdge, bottomAxis.labelPaint.getTextSize() + tickLength, bottomAxis.labelPaint);
                    }
                    lastLabelEnd = x;
                }
            }
            canvas.restore();
        }else {
            // With fewer than two labels, no series or axis is drawn, only the optional
            // placeholder.
            if(this.placeholderBitmap != null) {
                // The placeholder is centered using rect, which is set from the bitmap size.
                this.rect.set(0, 0, this.placeholderBitmap.getWidth(), this.placeholderBitmap.getHeight());
                // Example: a 100×50 bitmap on a 400×300 canvas lands at left 150 and top 125 and
                // is drawn at its own size.
                this.rectF.left = ((canvas.getWidth() - this.rect.width()) / 2f);
                this.rectF.right = this.rectF.left + this.rect.width();
                this.rectF.top = ((canvas.getHeight() - this.rect.height()) / 2f);
                this.rectF.bottom = this.rectF.top + this.rect.height();
                canvas.drawBitmap(this.placeholderBitmap, this.rect, this.rectF, this.paint);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(this.isInEditMode()) {
            this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Stores the value only; the axis picks it up on the next initPlotDefaults, which runs when
     * the panels are rebuilt.
     */
    public void setBottomAxisBackgroundColor(int color) {
        this.bottomAxisBackgroundColor = color;
    }

    public void setBottomAxisFontColor(int color) {
        this.bottomAxisFontColor = color;
    }

    /**
     * Goes straight to the axis, so it takes effect on the next draw without rebuilding the
     * panels.
     */
    public void setBottomAxisLabelFormatter(ValueFormatter formatter) {
        this.plotAxis.formatter = formatter;
    }

    /**
     * Unlike the plain setters, this refreshes the axis labels at once, using the new flag with
     * the stored unit length and time base.
     */
    public void setBottomAxisNetto(boolean netto) {
        this.bottomAxisNetto = netto;
        this.plotAxis.updateLabels(unitLength, bottomAxisTimeBase, netto);
    }

    /**
     * Also copies the flag into each panel's zoomed field, the same mapping createSubplots
     * applies, so rebuilt panels keep it.
     */
    public void setBottomAxisTimeBase(boolean base) {
        this.bottomAxisTimeBase = base;
        this.plotAxis.updateLabels(unitLength, base, bottomAxisNetto);
        for(ZoomableChartView view : this.subplots) {
            view.isZoomed = base;
        }
    }

    public void setBottomAxis_LabelAngle(int degree) {
        this.bottomAxisLabelAngle = degree;
    }

    public void setBottomAxis_ShowLables(boolean show) {
        this.bottomAxisShowLabels = show;
    }

    public void setBottomAxis_ShowTicks(boolean show) {
        this.bottomAxisShowTicks = show;
    }

    public void setDataValueCallback(DataValueCallback callback) {
        this.dataValueCallback = callback;
    }

    public void setGlobal_AxisLineColor(int color) {
        this.globalAxisLineColor = color;
    }

    public void setGlobal_AxisLineWidth(int width) {
        // The argument is in density-independent units and is stored in pixels: 3 at density 2
        // becomes 6.
        this.globalAxisLineWidth = width * this.density;
    }

    public void setGlobal_Backgroundcolor(int color) {
        this.globalBackgroundColor = color;
    }

    public void setGlobal_FontSizeLabels(int sizeSP) {
        this.globalFontSizeLabels = sizeSP * this.density;
    }

    public void setGlobal_FontSizeTitle(int sizeSP) {
        this.globalFontSizeTitle = sizeSP * this.density;
    }

    public void setGlobal_GridLineColor(int color) {
        this.globalGridLineColor = color;
    }

    public void setGlobal_GridLineWidth(int width) {
        this.globalGridLineWidth = width * this.density;
    }

    public void setGlobal_OnClickAxis(boolean enable) {
    }

    public void setGlobal_SubplotsNumber(int val) {
        // Rebuilding the panels also reapplies the stored styling to the axis.
        this.subplotsNumber = val;
        this.createSubplots();
    }

    public void setGlobal_TickLineColor(int color) {
        this.globalTickLineColor = color;
    }

    public void setGlobal_TickLineWidth(int width) {
        this.globalTickLineWidth = width * this.density;
    }

    /**
     * Refreshes the axis labels and copies the flag into each panel's dragging field, which onDraw
     * passes on to the series.
     */
    public void setSpeed(boolean dragging) {
        this.speed = dragging;
        this.plotAxis.updateLabels(unitLength, bottomAxisTimeBase, bottomAxisNetto);
        for(ZoomableChartView view : this.subplots) {
            view.isDragging = dragging;
        }
    }

    /**
     * Stored only; it takes effect on the next call that rebuilds the axis labels, such as
     * updateDataSets or redrawPlot.
     */
    public void setUnitLength(int val) {
        this.unitLength = val;
    }

    /**
     * Sets each panel's animating flag, not its zoomed flag, which setBottomAxisTimeBase controls
     * instead.
     */
    public void setZoomed(boolean zoomed) {
        for(ZoomableChartView view : this.subplots) {
            view.isAnimating = zoomed;
        }
    }

    /**
     * Unlike the attribute constructor, this one never calls readAttributes, so the axis, panels,
     * paint and rectangles stay unset.
     */
    public DataPlotV2(Context context) {
        super(context);
    }
}
