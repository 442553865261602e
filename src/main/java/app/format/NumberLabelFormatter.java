/*
 * Formats chart axis values as short decimal text.
 */
package app.format;

import java.text.DecimalFormat;

import app.chart.view.ValueFormatter;

/**
 * Formats axis values as plain numbers with at most two decimals and no trailing zeros, such as
 * 12, 0.5 or 3.25; the kind says which chart or holder it was made for.
 */
public final class NumberLabelFormatter implements ValueFormatter {
    public final int kind;
    public final DecimalFormat format = new DecimalFormat("0.##");

    public NumberLabelFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public String format(float viewportValue) {
        // DecimalFormat rounds half-even by default, so 3.256 gives 3.26 and 0.125 gives 0.12.
        return this.format.format(viewportValue);
    }
}
