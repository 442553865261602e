/*
 * Feeds samples to a WorkoutTracker and collects the split summaries it reports through its
 * listener. The tests check where splits end, that a pause is left out and that imperial splits
 * are half miles. Each test builds a fresh tracker with lapTracker, whose listener appends to the
 * splits list; a true last flag closes the unfinished final split.
 */
package app.workout;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WorkoutTrackerTest {

    private final List<SplitSummary> splits = new ArrayList<>();

    @Test
    public void halfKilometreSplitsEndWhereTheTrackCrossesTheirBoundary() {
        WorkoutTracker tracker = lapTracker();
        tracker.addSample(48.0, 11.0, 100, 0, 0, 0, 0, 1, false);
        // From 300 m to 700 m, the 500 m boundary lies halfway. The first split ends at 300,000 +
        // 100,000 = 400,000 ms and gets 6 m plus half of the 4 m climb, 8 m; the rest, 200 m,
        // 100,000 ms and 2 m, forms the second.
        tracker.addSample(48.0, 11.0, 106, 0, 300, 300_000, 0, 1, false);
        tracker.addSample(48.0, 11.0, 110, 0, 700, 500_000, 0, 1, true);

        assertEquals(2, splits.size());
        assertSplit(500, 400_000, 8, splits.get(0));
        assertSplit(200, 100_000, 2, splits.get(1));
    }

    @Test
    public void aPauseAddsNeitherItsTimeNorTheDistanceAcrossIt() {
        WorkoutTracker tracker = lapTracker();
        tracker.addSample(48.0, 11.0, 100, 0, 0, 0, 0, 1, false);
        tracker.addSample(48.0, 11.0, 100, 0, 300, 300_000, 0, 1, false);
        // The segment value changes from 0 to 1, so the 10 m and 600 s between these samples are
        // not counted. 300 m in 300 s plus 200 m in 200 s make one 500 m split of 500,000 ms.
        tracker.addSample(48.0, 11.0, 100, 0, 310, 900_000, 1, 1, false);
        tracker.addSample(48.0, 11.0, 100, 0, 510, 1_100_000, 1, 1, true);

        assertEquals(1, splits.size());
        assertSplit(500, 500_000, 0, splits.get(0));
    }

    @Test
    public void imperialSplitsAreHalfMiles() {
        WorkoutTracker tracker = lapTracker();
        // With split unit 1 the splits are half miles, 804.672 m. Over 1000 m in 1,000,000 ms the
        // boundary is reached at 804,672 ms, and 195.328 m remain.
        tracker.setSplitUnit(1);
        tracker.addSample(48.0, 11.0, 100, 0, 0, 0, 0, 1, false);
        tracker.addSample(48.0, 11.0, 100, 0, 1000, 1_000_000, 0, 1, true);

        assertEquals(2, splits.size());
        assertSplit(804.672, 804_672, 0, splits.get(0));
        assertSplit(195.328, 195_328, 0, splits.get(1));
    }

    private WorkoutTracker lapTracker() {
        WorkoutTracker tracker = new WorkoutTracker(0);
        tracker.listener = new WorkoutListener() {
            @Override
            public void onPoint(WorkoutPoint point) {
            }

            @Override
            public void onSplit(SplitSummary split) {
                splits.add(split);
            }
        };
        return tracker;
    }

    private static void assertSplit(double distance, long duration, double climbing, SplitSummary split) {
        assertEquals(distance, split.distance, 0.001);
        assertEquals(duration, split.duration);
        assertEquals(climbing, split.climbing, 0.001);
    }
}
