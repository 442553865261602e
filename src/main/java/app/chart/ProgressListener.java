/*
 * Single-method callback that receives read progress as a whole percent.
 */
package app.chart;

/**
 * Takes the progress of a long read, in percent.
 */
public interface ProgressListener {
    void onProgress(int percent);
}
