package app.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The body of a multipart form field that holds a whole number, sent as its decimal text.
 */
public final class ZeroFileBody {
    public final int value;

    public ZeroFileBody(int value) {
        this.value = value;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(String.valueOf(this.value).getBytes(StandardCharsets.UTF_8));
    }
}
