/*
 * Callbacks for a changed sport id and a changed selection flag.
 */
package app.chart;

public interface SportListener {
    void onSportChanged(int sportId);
    void onFlagChanged(Boolean hasSelection);
}
