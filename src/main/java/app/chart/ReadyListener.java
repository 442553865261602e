/*
 * Single-method callback that is told which StartupTimer ran out.
 */
package app.chart;

/**
 * Hears that a StartupTimer has run out.
 */
public interface ReadyListener {
    void onReady(StartupTimer source);
}
