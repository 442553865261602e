/*
 * Callback taking an array of chart series plus an integer chart duration.
 */
package app.chart;

import app.chart.series.ChartSeries;

public interface ItemsListener {

    void onItemsReady(final ChartSeries[] series, final int chartDuration);
}
