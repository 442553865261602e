/*
 * Immutable pairing of a text label with an integer count.
 */
package app.chart;

public final class LabeledCount {
    public final int count;
    public final String label;

    public LabeledCount(String label, int count) {
        this.label = label;
        this.count = count;
    }
}
