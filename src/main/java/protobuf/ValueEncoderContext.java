/*
 * Lets a ValueEncoder write a single value into the field that ProtobufEncoder.encodeValue set on
 * it, using that call's ignoreDefault flag. The encoder clears valueAdded before each use, so a
 * second value in one call throws EncodingException. Booleans go out as varint 0 or 1, and strings
 * go through encodeValue.
 */
package protobuf;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ValueSink;

import java.io.IOException;

public final class ValueEncoderContext implements ValueSink {
    public final ProtobufEncoder encoder;
    public FieldDescriptor field;
    public boolean ignoreDefault = false;
    public boolean valueAdded = false;

    public ValueEncoderContext(ProtobufEncoder encoder) {
        this.encoder = encoder;
    }

    @Override // encoders.ValueSink
    public final ValueSink encodeBoolean(boolean value) throws IOException {
        if (this.valueAdded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueAdded = true;
        // With ignoreDefault set, false writes nothing.
        this.encoder.encodeInt(this.field, value ? 1 : 0, this.ignoreDefault);
        return this;
    }

    @Override // encoders.ValueSink
    public final ValueSink encodeString(String value) throws IOException {
        if (this.valueAdded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueAdded = true;
        this.encoder.encodeValue(this.field, value, this.ignoreDefault);
        return this;
    }
}
