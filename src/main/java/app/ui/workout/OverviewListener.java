/*
 * Callbacks for opening a waypoint's info dialog or the dialog that lists laps.
 */
package app.ui.workout;

import app.chart.Lap;

public interface OverviewListener {

    void showWaypointDialog(ListItem waypoint);

    void showLapDialog(Lap[] segments);
}
