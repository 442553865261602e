/*
 * Three mutable number fields; this class converts and checks none of them.
 */
package pooling;

/**
 * One Withings measure: value times ten to the power unit; type says what it measures (1 weight, 6 body fat).
 */
public final class MeasureItem {
    public long value;
    public int type;
    public int unit;
}
