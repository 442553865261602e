/*
 * Turns one axis value into the label text drawn for it.
 */
package app.chart.view;

public interface ValueFormatter {

    String format(float viewportValue);
}
