/*
 * Adapts progress callbacks to the worker's notifier, passing on each call the percent, a
 * localized body string and the file name.
 */
package app.dispatch2;

import android.content.Context;

import app.chart.ProgressListener;

import com.mivatec.R;
import com.mivatec.utils.tcx.GpxImportWorker;

/**
 * Forwards a GPX import's progress to the worker's notification, titled with the importing text
 * and showing the file's name.
 */
public final class ImportProgressListener implements ProgressListener {
    public final GpxImportWorker worker;
    public final Context context;
    public final String fileName;

    public ImportProgressListener(GpxImportWorker worker, Context context, String fileName) {
        this.worker = worker;
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void onProgress(int percent) {
        // The percent is passed on unchecked, and the string resource is looked up again on every
        // update.
        this.worker.notifier.notifyProgress(percent, this.context.getString(R.string.notification_importing_body), this.fileName);
    }
}
