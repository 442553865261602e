/*
 * Each call returns a sink, so field writes can be chained one after another.
 */
package encoders;

import java.io.IOException;

/**
 * Takes the fields of an object being encoded.
 */
public interface FieldValueSink {
    FieldValueSink encodeLong(FieldDescriptor field, long value) throws IOException;

    FieldValueSink encodeObject(FieldDescriptor field, Object value) throws IOException;

    FieldValueSink encodeInt(FieldDescriptor field, int value) throws IOException;
}
