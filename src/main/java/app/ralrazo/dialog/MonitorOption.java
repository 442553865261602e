/*
 * One monitor-type list row: its label, its resolved color, and the value stored when it is
 * picked.
 */
package app.ralrazo.dialog;

public final class MonitorOption {
    public final int color;
    public final String label;
    public final int value;

    public MonitorOption(final String label, final int n, final int value) {
        this.label = label;
        this.color = n;
        this.value = value;
    }
}
