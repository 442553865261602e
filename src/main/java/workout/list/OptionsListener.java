/*
 * Callback whose single method hands over the list's new selection mode as an int.
 */
package workout.list;

/**
 * The workout list screen as its adapter and the list's background tasks see it; it is told when
 * the selection mode of the list changes.
 */
public interface OptionsListener {
    void onSelectionChanged(int selection);
}
