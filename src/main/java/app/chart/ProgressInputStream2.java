/*
 * Decodes a byte stream as UTF-8 while a wrapped ProgressInputStream counts the bytes beneath,
 * forwarding each percent change to callback.
 */
package app.chart;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a UTF-8 text stream and tells the callback how much of it, in percent of the given size,
 * has been read.
 */
public final class ProgressInputStream2 extends InputStreamReader {
    public ProgressListener callback;

    public ProgressInputStream2(InputStream in, long size) {
        this(new ProgressInputStream(in, size));
    }

    private ProgressInputStream2(ProgressInputStream stream) {
        super(stream, StandardCharsets.UTF_8);
        // Reports go through this reader, so callback can be set after construction; while it is
        // null they are dropped.
        stream.listener = this::report;
    }

    private void report(int percent) {
        if (callback != null) {
            callback.onProgress(percent);
        }
    }
}
