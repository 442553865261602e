package app.log;

/**
 * Told when a store's state changes: which part (2 is the provider preferences) and its new state
 * (1 loaded, 2 failed to load).
 */
public interface DimensionListener {

    void onDimensionsChanged(int part, int state);
}
