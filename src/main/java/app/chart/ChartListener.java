package app.chart;

/**
 * The recording screen, as the one that shows the first-run hint once its time has come.
 */
public interface ChartListener {
}
