/*
 * Filled in two stages. First SeriesBuilder sets the measured and planned fields; then fillRow
 * copies them into the second set of fields that the split list reads. The derived getters measure
 * from baseDistance and baseTime (the split's start) to distance and time (its end).
 * getElapsedTime and getAverageValue are synonyms of getElapsed and getMetric.
 */
package stats;

/**
 * One split or interval of a recorded workout, as SeriesBuilder measures it: where it starts and
 * ends in distance (m) and time (ms), the climb and descent inside it, and the settings of the
 * planned interval it stands for.
 */
public final class TrainingRecord {
    /** 1 not reached, 2 reached in part (the track ended inside it), 3 complete. */
    public int state;
    public int index;
    /** 1 a timed interval, 2 one of a distance. */
    public int kind;
    public boolean stacked;
    public double size;
    public double baseDistance;
    public long baseTime;
    public double distance;
    public long time;
    public double ascent;
    public double descent;
    public int sportNumber;
    public int goalType;
    public int hrZone;
    public int specialType;
    public int indication;
    public int speedType;
    public double minSpeed;
    public double maxSpeed;
    public double maxMetric;
    public double maxElapsed;
    public double averagePace;
    public boolean isPeak;
    public boolean isLowest;

    // The same values under the names the split list's rows read them by (TrainingListAdapter),
    // copied by fillRow once SeriesBuilder has finished the record.
    public int number;
    public boolean isStep;
    public double goalValue;
    public int status;
    public double coveredDistance;
    public long totalTime;
    public double targetValue;
    public double markerValue;
    public boolean reached;
    public boolean missed;
    public double targetTime;
    public double firstSplit;
    public double secondSplit;
    public int category;
    public int targetMode;
    public int zone;
    public int stepType;
    public int sportId;
    public double rangeMin;
    public double rangeMax;

    /**
     * The time spent inside the split, in ms, as end minus start: for example 605000 - 5000 =
     * 600000.
     */
    public final long getElapsed() {
        return time - baseTime;
    }

    /** The speed inside the split, in m/s; 0 while no time has passed. */
    public final double getMetric() {
        long elapsed = getElapsed();
        // Metres covered divided by seconds elapsed: 1500 m over 600000 ms gives 1500 / 600.0 =
        // 2.5 m/s. The guard returns 0 for a zero or negative span instead of dividing by it.
        return elapsed > 0 ? (distance - baseDistance) / (elapsed / 1000.0) : 0.0;
    }

    public final long getElapsedTime() {
        return getElapsed();
    }

    public final double getAverageValue() {
        return getMetric();
    }

    /** Copies the measured and planned values into the row names. */
    public final void fillRow() {
        number = index;
        isStep = stacked;
        goalValue = size;
        status = state;
        coveredDistance = baseDistance;
        totalTime = time;
        targetValue = maxMetric;
        markerValue = averagePace;
        reached = isPeak;
        missed = isLowest;
        targetTime = maxElapsed;
        firstSplit = ascent;
        secondSplit = descent;
        category = goalType;
        targetMode = indication;
        zone = speedType;
        stepType = hrZone;
        sportId = sportNumber;
        rangeMin = minSpeed;
        rangeMax = maxSpeed;
    }
}
