/*
 * Callback interface through which listeners receive range, position, data and series updates,
 * each carrying an isPreCached flag.
 */
package callbacks2;

public interface DataValueCallback {

    void onRangeChanged(double[] dataAbsolute, boolean needsRedraw, boolean isPreCached);

    void onPositionChanged(double dataPosition, boolean isPreCached);

    void onDataChanged(double[] data, boolean isPreCached);

    void onSeriesChanged(double[] interpolatedData, boolean isPreCached);
}
