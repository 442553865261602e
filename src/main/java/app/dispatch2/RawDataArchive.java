/*
 * Queues every archive operation on one single-thread executor, so open, the writes and close run
 * strictly in the order they were submitted, off the caller's thread. The two stream fields are
 * public, so the queued jobs can reach them through the archive they are given.
 */
package app.dispatch2;

import android.content.Context;

import app.tracking.RawZipCloser;
import app.tracking.RawZipWriter;

import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipOutputStream;

/**
 * A recording's raw data archive, "<name>_raw.zip" in the app's external files folder, whose one
 * entry takes a text line for each raw record. Opening, writing and closing run in order on the
 * archive's own thread, through RawZipWriter and RawZipCloser.
 */
public final class RawDataArchive {
    public final Context context;
    public FileOutputStream fileStream;
    public ZipOutputStream zipStream;
    /**
     * With one thread, a write queued after open sees the opened archive, and close runs only
     * after every write queued before it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public RawDataArchive(Context context) {
        this.context = context;
    }

    /** One record a line. */
    public static String formatLine(RawDataArchive holder, String line) {
        // holder is not used; each record just gets a trailing newline, so "70,5" becomes
        // "70,5\n".
        return line + "\n";
    }

    public void open(String name) {
        // RawZipWriter kind 0 carries the archive name and kind 1 a record line; both go through
        // the same queue.
        this.executor.execute(new RawZipWriter(this, name, 0));
    }

    public void write(String line) {
        this.executor.execute(new RawZipWriter(this, line, 1));
    }

    /** Writes the closing record "40,<timestamp>" and closes the archive. */
    public void close(long timestamp) {
        this.executor.execute(new RawZipCloser(this, timestamp));
    }
}
