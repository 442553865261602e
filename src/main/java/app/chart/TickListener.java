package app.chart;

/**
 * The recording service, as the one that TaskScheduler's ticks work for.
 */
public interface TickListener {
}
