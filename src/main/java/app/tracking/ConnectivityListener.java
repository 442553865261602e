/*
 * Callback told when internet availability changes, with the new state.
 */
package app.tracking;

public interface ConnectivityListener {
    void onAvailabilityChanged(boolean isAvailable);
}
