/*
 * Turns one map entry into the two fields of a nested message for a field sink.
 */
package encoding;

import encoders.FieldValueSink;
import encoders.ObjectEncoder;

import java.io.IOException;
import java.util.Map;

import protobuf.ProtobufEncoder;

/**
 * Writes a map entry as a nested message: the key as field 1, the value as field 2.
 */
public final class IntegerEncoder implements ObjectEncoder {
    public final int kind;

    public IntegerEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object sink) throws IOException {
        // The value must be a Map.Entry and the sink a FieldValueSink; anything else fails with
        // ClassCastException.
        Map.Entry entry = (Map.Entry) value;
        FieldValueSink fields = (FieldValueSink) sink;
        // Key before value, whatever their types.
        fields.encodeObject(ProtobufEncoder.KEY_DESCRIPTOR, entry.getKey());
        fields.encodeObject(ProtobufEncoder.VALUE_DESCRIPTOR, entry.getValue());
    }
}
