/*
 * The shared contract for object and value encoders; the sink's type depends on which kind is
 * used.
 */
package encoders;

import java.io.IOException;

/**
 * Encodes one value into the sink it is handed.
 */
public interface Encoder {
    void encode(Object value, Object sink) throws IOException;
}
