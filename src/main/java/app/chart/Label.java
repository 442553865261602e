/*
 * Plain mutable holder for a key, display text, and enabled and visible flags.
 */
package app.chart;

public final class Label {
    public String key;
    public CharSequence text;
    public boolean enabled;
    public boolean visible;
}
