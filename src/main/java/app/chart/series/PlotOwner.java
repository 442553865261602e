package app.chart.series;

/**
 * The plot that shows a series and takes the reports of its cursor.
 */
public interface PlotOwner {
}
