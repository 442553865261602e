package app.billing2;

/**
 * Told of the total distance, in metres, of the stored workouts once it is read.
 */
public interface TotalListener {
    void onTotalLoaded(Float total);
}
