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

    public final long getElapsed() {
        return time - baseTime;
    }

    /** The speed inside the split, in m/s; 0 while no time has passed. */
    public final double getMetric() {
        long elapsed = getElapsed();
        return elapsed > 0 ? (distance - baseDistance) / (elapsed / 1000.0) : 0.0;
    }
}
