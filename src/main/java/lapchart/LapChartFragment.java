package lapchart;

import app.laptime.LaptimeListFragment;

/**
 * The lap page of a workout's details when lap times are on: the laps as bars scaled to the
 * workout's average speed, regrouped by the unit buttons, with the loading and the column choice
 * of the lap list it extends.
 */
public class LapChartFragment extends LaptimeListFragment {
}
