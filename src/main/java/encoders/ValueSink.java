/*
 * Both methods return the sink, so calls can be chained.
 */
package encoders;

import java.io.IOException;

/**
 * Takes the single value that a ValueEncoder writes for a field.
 */
public interface ValueSink {
    ValueSink encodeBoolean(boolean value) throws IOException;

    ValueSink encodeString(String value) throws IOException;
}
