/*
 * Wraps a text value that writeTo sends to a stream as UTF-8 bytes.
 */
package app.text;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The body of a multipart form field that holds text, sent as UTF-8.
 */
public final class StringBody {
    public final String text;

    public StringBody(String text) {
        this.text = text;
    }

    /**
     * Encodes on each call, writes all bytes at once and leaves the stream open.
     */
    public void writeTo(OutputStream out) throws IOException {
        out.write(this.text.getBytes(StandardCharsets.UTF_8));
    }
}
