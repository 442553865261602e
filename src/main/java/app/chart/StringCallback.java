/*
 * Single-method callback through which one String result is handed to the implementer.
 */
package app.chart;

public interface StringCallback {

    void onValue(String result);
}
