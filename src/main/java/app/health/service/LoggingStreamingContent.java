package app.health.service;

import com.google.api.client.util.LoggingByteArrayOutputStream;
import com.google.api.client.util.LoggingOutputStream;
import com.google.api.client.util.StreamingContent;

import app.dialogs2.ListItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A streaming content which writes the wrapped content through a logging stream to the given
 * stream, then closes the log stream and flushes the given stream.
 */
public final class LoggingStreamingContent implements StreamingContent {
    /** Content logging limit, also used as an index into {@link #data}. */
    public int index;
    /** The content to stream. */
    public Object content;
    /** Logger level, or an array of details. */
    public Object data;
    /** Logger used to log. */
    public Object logger;

    /**
     * Reads data as a list item array; it fails with a cast error while data holds a logger level.
     */
    public int getPartSize() {
        return ((ListItem[]) data)[this.index].detailValue;
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        // The index doubles as the content logging limit, so writes beyond it reach the stream but
        // not the log.
        LoggingOutputStream logStream = new LoggingOutputStream(stream,
                (Logger) this.logger, (Level) this.data, this.index);
        LoggingByteArrayOutputStream shareStream = logStream.getLogStream();
        try {
            ((StreamingContent) this.content).writeTo(logStream);
        } finally {
            // Closing the log buffer in finally flushes what was captured even when the wrapped
            // content throws.
            shareStream.close();
        }
        // Flush happens only after a successful write, since an exception skips it.
        stream.flush();
    }
}
