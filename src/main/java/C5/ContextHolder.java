/*
 * A mutable bundle of six renderers, each null until assigned, with a kind fixed at construction,
 * so one object carries every renderer a plot's draw pass needs.
 */
package C5;

import app.chart.view.ChartRenderer;

/**
 * The parts of a DataPlot that its onDraw lays out together: the title bar, the three axes, the
 * graph and the zoom overlay. The kind says which plot it was made for.
 */
public final class ContextHolder {
    public final int kind;
    public ChartRenderer titleRenderer;
    public ChartRenderer bottomAxisRenderer;
    public ChartRenderer leftAxisRenderer;
    public ChartRenderer rightAxisRenderer;
    public ChartRenderer graphRenderer;
    public ChartRenderer overlayRenderer;

    public ContextHolder(int kind) {
        this.kind = kind;
    }
}
