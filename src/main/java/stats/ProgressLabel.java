package stats;

/**
 * The progress line of a running goal or planned workout, as ProgressFormatter builds it.
 */
public final class ProgressLabel {
    /** The goal's name, or the planned workout's. */
    public String text;
    /** The share reached, as "45%", or the interval count, as "3/10". */
    public String percent;
    /** The share reached, 0 to 1. */
    public double fraction;
    /** What is left, or the current interval's time or distance. */
    public String detail;
    /** The current interval's target, such as a zone or speed. */
    public String extra;
    /** Whether the planned workout is over. */
    public boolean finished;
    /** The current interval, counted from 1. */
    public int index;
}
