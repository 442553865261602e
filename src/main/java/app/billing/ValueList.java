/*
 * Keeps the computed label values in one list that is reused between calls.
 */
package app.billing;

import java.util.ArrayList;

import app.chart.view.AxisScale;

/**
 * The values of a y-axis' labels, from zero up to the data's maximum in round steps.
 */
public final class ValueList {
    public ArrayList values = new ArrayList();

    /**
     * Fills values with about hint round label values from zero to the maximum; the mode and the
     * stacking only decide which maximum the caller passes.
     */
    public void computeValues(float max, int hint, int mode, boolean stacked) {
        AxisScale scale = new AxisScale();
        scale.compute(0.0F, max, hint, true);
        // Cleared first, so each call replaces the previous labels instead of adding to them. The
        // ticks come from AxisScale with zero as the lower bound.
        this.values.clear();
        this.values.addAll(scale.ticks);
    }
}
