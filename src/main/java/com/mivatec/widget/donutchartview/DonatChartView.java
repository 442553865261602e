/*
 * The setters only store numbers without invalidating, so new values show at the next draw. onDraw
 * derives every size from the side of a square fitted into the padded area, and sweepOf turns both
 * the value and the target into degrees of that ring, which set the arc's length and the tick's
 * place.
 */
package com.mivatec.widget.donutchartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Donut chart of a long-term goal's current period: a grey ring, the value as an arc of the ring
 * (a full ring once the goal is reached) and a tick where the target for today lies.
 */
public class DonatChartView extends View {

    public double value;
    public double target;
    public double goal;

    /**
     * The rectangle and paints are made once and reused, so drawing allocates nothing.
     */
    public final RectF ringRect = new RectF();
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DonatChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.argb(100, 66, 66, 66));
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setColor(Color.argb(255, 255, 71, 13));
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setColor(Color.argb(255, 66, 66, 66));
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setTarget(double target) {
        this.target = target;
    }

    public void setGoal(double goal) {
        this.goal = goal;
    }

    /** The share of the goal that amount stands for, as degrees of the ring from 0 to 360. */
    public float sweepOf(double amount) {
        // A goal of zero or less cannot be divided by: any positive amount then fills the ring,
        // and anything else leaves it empty.
        if (goal <= 0.0) {
            return amount > 0.0 ? 360f : 0f;
        }
        // With a goal of 10, an amount of 2.5 gives 90°, 12 gives 432° clamped to 360°, and a
        // negative amount gives 0°.
        return (float) Math.max(0.0, Math.min(360.0, 360.0 * amount / goal));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // For a 120 px square with no padding the stroke is 20 px and the ring's box runs from 10
        // to 110, a radius of 50 px.
        float stroke = size / 6f;
        ringPaint.setStrokeWidth(stroke);
        valuePaint.setStrokeWidth(stroke);
        targetPaint.setStrokeWidth(stroke / 4f);
        // The stroke is centred on the oval, so insetting by half the stroke keeps it inside the
        // padding.
        float left = getPaddingLeft() + stroke / 2f;
        float top = getPaddingTop() + stroke / 2f;
        ringRect.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(ringRect, ringPaint);
        // Arcs start at the top and run clockwise.
        canvas.drawArc(ringRect, -90f, sweepOf(value), false, valuePaint);
        // Subtracting 90° moves the zero angle from the x axis to the top; a target at a quarter
        // of the goal sweeps 90° and lands at 0 rad, on the right.
        float targetAngle = (float) Math.toRadians(sweepOf(target) - 90f);
        float radius = ringRect.width() / 2f;
        float cx = ringRect.centerX() + (float) Math.cos(targetAngle) * radius;
        float cy = ringRect.centerY() + (float) Math.sin(targetAngle) * radius;
        // dx and dy run along the radius for half the stroke each way, so the tick spans the
        // ring's width.
        float dx = (float) Math.cos(targetAngle) * stroke / 2f;
        float dy = (float) Math.sin(targetAngle) * stroke / 2f;
        canvas.drawLine(cx - dx, cy - dy, cx + dx, cy + dy, targetPaint);
    }
}
