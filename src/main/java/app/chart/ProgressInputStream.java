/*
 * Counts the bytes that pass through a wrapped stream and turns the count into a whole percent of
 * an expected size, calling the listener only when that percent changes.
 */
package app.chart;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a stream through and tells the listener how much of it, in percent of the given size, has
 * been read. A size of 0 or less reports nothing.
 */
public final class ProgressInputStream extends FilterInputStream {
    public final long size;
    public long position;
    /**
     * Starts at -1, so the first counted byte always produces a report, even one of 0 percent.
     */
    public int percent = -1;
    public ProgressListener listener;

    public ProgressInputStream(InputStream in, long size) {
        super(in);
        this.size = size;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // A result of -1 marks the end of the stream and is not counted.
        if (b >= 0) {
            advance(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        if (count > 0) {
            advance(count);
        }
        return count;
    }

    @Override
    public long skip(long count) throws IOException {
        long skipped = super.skip(count);
        advance(skipped);
        return skipped;
    }

    /**
     * Integer percent of size, capped at 100: size 200 at position 50 gives 25, and position 250
     * gives 100.
     */
    public final void advance(long count) {
        position += count;
        if (size > 0) {
            int now = (int) Math.min(100, position * 100 / size);
            if (now != percent) {
                percent = now;
                if (listener != null) {
                    listener.onProgress(now);
                }
            }
        }
    }
}
