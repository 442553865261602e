package pooling;

/**
 * One Withings measure: the value is a times ten to the power c; b is its type (1 weight, 6 body fat).
 */
public final class MeasureItem {
    public long a;
    public int b;
    public int c;
}
