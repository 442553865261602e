/*
 * A single-method callback, so it can be written as a lambda.
 */
package app.chart;

/**
 * Takes the route that a SampleLoader has read.
 */
public interface WaypointListener {
    void onWaypointSelected(RouteUpdate routeUpdate);
}
