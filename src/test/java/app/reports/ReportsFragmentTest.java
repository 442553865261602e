/*
 * Saves three workouts through AppHost, opens the statistics screen from the drawer and checks
 * that the plot's per-year totals hold only this year's distance. yearTotals reads the plot's
 * cached rows, each a double array whose second entry is a year's distance, and the test polls it
 * until the data set is filled.
 */
package app.reports;

import static org.junit.Assert.assertEquals;

import com.mivatec.AppHost;
import com.mivatec.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsFragmentTest {

    @Test
    public void statisticsSumTheDistanceOfThisYearsWorkouts() throws Exception {
        long now = System.currentTimeMillis();
        AppHost.saveWorkout("Morning run", 1, 0, now - 3_600_000, 2000, 0, false);
        AppHost.saveWorkout("Evening ride", 2, 0, now - 3_600_000, 10000, 0, false);
        AppHost.saveWorkout("Old ride", 2, 0, now - 20L * 365 * 86_400_000, 50000, 0, false);

        ReportsFragment reports = (ReportsFragment) AppHost.openDrawerScreen(R.id.nav_view_statistics);
        // The plot's data arrive after the screen opens, so the test polls until a year with
        // distance appears; a null data set reads as empty.
        AppHost.waitFor(() -> !yearTotals(reports).isEmpty());

        assertEquals("Distance", reports.fieldLabel.getText().toString());
        // The two recent workouts give 2000 + 10000 = 12000; the 50000 ride saved twenty years
        // back must not show among the plotted years.
        assertEquals(List.of(12000.0), yearTotals(reports));
    }

    /** The distances of the plot's years that have any, oldest first. */
    private static List<Double> yearTotals(ReportsFragment reports) {
        List<Double> totals = new ArrayList<>();
        if (reports.plot.dataSet != null) {
            for (Object year : reports.plot.dataSet.cachedData) {
                // Years with zero distance are skipped, so the list holds only years that have
                // workouts.
                if (((double[]) year)[1] > 0) {
                    totals.add(((double[]) year)[1]);
                }
            }
        }
        return totals;
    }
}
