/*
 * Wraps a report callback so that it runs at most once, however often execute is called.
 */
package app.activity;

/**
 * Reports that an activity is fully drawn, once.
 */
public final class ReportTask {
    public final Runnable report;
    public boolean reported;

    public ReportTask(Runnable report) {
        this.report = report;
    }

    public static void execute(ReportTask task) {
        // The flag is set before the callback runs, so a repeat call made from inside the callback
        // does nothing.
        if (!task.reported) {
            task.reported = true;
            task.report.run();
        }
    }
}
