package app.tracking;

/**
 * The recording service as the tracking controller sees it: interval and goal events are
 * announced through it and add laps to it.
 */
public interface PlotSample {
}
