/*
 * Mutable holder of a label, start and duration times, and an enabled flag.
 */
package app.chart;

public final class PlotOptions
{
    public String label;
    public long startMillis;
    public long durationMillis;
    public boolean enabled;
}
