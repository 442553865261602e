/*
 * Callback interface with a single method that receives an array of Lap values.
 */
package app.chart;

public interface SeriesListener
{
    void onSeriesLoaded(Lap[] points);
}
