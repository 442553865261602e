/*
 * Adapts UnitFormatter to the chart's ValueFormatter interface: each axis value is handed to
 * formatDistanceAdaptive unchanged.
 */
package axisformat;

import android.content.Context;

import app.chart.UnitFormatter;
import app.chart.view.ValueFormatter;

/**
 * Labels the bottom axis of a workout chart while it runs over the distance: metres shown in the
 * distance unit of the settings, with fewer decimals for longer distances.
 */
public final class TimeAxisLabelFormatter implements ValueFormatter {
    public final UnitFormatter formatter;

    public TimeAxisLabelFormatter(Context context) {
        // One UnitFormatter is built per formatter from the given context and reused for every
        // label.
        this.formatter = new UnitFormatter(context);
    }

    @Override
    public String format(float viewportValue) {
        return formatter.formatDistanceAdaptive(viewportValue);
    }
}
