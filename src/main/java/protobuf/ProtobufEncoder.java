/*
 * Writes objects in the protobuf wire format to output, each field as a varint key of tag << 3
 * plus wire type, followed by its payload. encodeValue picks the encoding from the value's runtime
 * type. For messages, it hands the object to an ObjectEncoder that calls back into this sink for
 * each field. encodeNested measures a message by pointing output at a ByteCountingStream, then
 * writes the length prefix and encodes again for real, so an encoder must give the same bytes on
 * both runs. ValueEncoder types write through the shared valueContext.
 */
package protobuf;

import encoders.Encoder;
import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.FieldValueSink;
import encoders.ObjectEncoder;
import encoders.ValueEncoder;

import encoding.IntegerEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ProtobufEncoder implements FieldValueSink {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final FieldDescriptor KEY_DESCRIPTOR;
    public static final FieldDescriptor VALUE_DESCRIPTOR;
    /**
     * ObjectEncoder used for every map entry in encodeValue.
     */
    public static final IntegerEncoder INTEGER_ENCODER;
    /**
     * A single context is shared and reset before each ValueEncoder call.
     */
    public final ValueEncoderContext valueContext = new ValueEncoderContext(this);
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    /**
     * Swapped for a counting stream while encodeNested measures a message, then restored.
     */
    public OutputStream output;

    static {
        HashMap keyAttributes = new HashMap(Collections.singletonMap(Protobuf.class, new ProtobufTag(1)));
        KEY_DESCRIPTOR = new FieldDescriptor("key", Collections.unmodifiableMap(keyAttributes));
        HashMap valueAttributes = new HashMap(Collections.singletonMap(Protobuf.class, new ProtobufTag(2)));
        VALUE_DESCRIPTOR = new FieldDescriptor("value", Collections.unmodifiableMap(valueAttributes));
        INTEGER_ENCODER = new IntegerEncoder(1);
    }

    public ProtobufEncoder(ByteArrayOutputStream outputStream, Map objectEncoders, Map valueEncoders, ObjectEncoder fallbackEncoder) {
        this.output = outputStream;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Reads the field number from the Protobuf attribute. A field without one throws
     * EncodingException only when a value for it is actually written; fields skipped as default
     * never reach this.
     */
    public static int tagOf(FieldDescriptor fieldDescriptor) {
        Protobuf protobuf = (Protobuf) fieldDescriptor.attributes.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return ((ProtobufTag) protobuf).tag;
    }

    @Override // encoders.FieldValueSink
    public final FieldValueSink encodeLong(FieldDescriptor fieldDescriptor, long value) throws IOException {
        // Zero counts as the default and is omitted; wire type 0 means a varint follows.
        if (value != 0) {
            writeVarInt32(tagOf(fieldDescriptor) << 3);
            writeVarInt64(value);
        }
        return this;
    }

    @Override // encoders.FieldValueSink
    public final FieldValueSink encodeObject(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        encodeValue(fieldDescriptor, obj, true);
        return this;
    }

    @Override // encoders.FieldValueSink
    public final FieldValueSink encodeInt(FieldDescriptor fieldDescriptor, int value) throws IOException {
        encodeInt(fieldDescriptor, value, true);
        return this;
    }

    public final void encodeInt(FieldDescriptor fieldDescriptor, int value, boolean ignoreDefault) throws IOException {
        // With ignoreDefault false, zero is written too, as list elements and value encoders
        // require.
        if (!ignoreDefault || value != 0) {
            writeVarInt32(tagOf(fieldDescriptor) << 3);
            writeVarInt32(value);
        }
    }

    public final void encodeValue(FieldDescriptor fieldDescriptor, Object obj, boolean ignoreDefault) throws IOException {
        // Type checks run in order, so Double and Float take fixed-width encodings before the
        // general Number case. Registered encoders are found by exact class, not by superclass.
        if (obj == null) {
            return;
        }
        if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (ignoreDefault && charSequence.length() == 0) {
                return;
            }
            // Wire type 2: tag 1 with "hi" writes key 10, length 2, then the two UTF-8 bytes.
            writeVarInt32((tagOf(fieldDescriptor) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(UTF8);
            writeVarInt32(bytes.length);
            this.output.write(bytes);
            return;
        }
        if (obj instanceof Collection) {
            Iterator it = ((Collection) obj).iterator();
            while (it.hasNext()) {
                // Elements repeat the same field and are written even when default, so an empty
                // string in a list still appears as a key with length 0.
                encodeValue(fieldDescriptor, it.next(), false);
            }
            return;
        }
        if (obj instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                // Each entry becomes a nested message under the same field, written even when
                // empty.
                encodeNested(INTEGER_ENCODER, fieldDescriptor, entry, false);
            }
            return;
        }
        if (obj instanceof Double) {
            double doubleValue = ((Double) obj).doubleValue();
            if (!ignoreDefault || doubleValue != 0.0d) {
                writeVarInt32((tagOf(fieldDescriptor) << 3) | 1);
                // Wire type 1: eight little-endian bytes of the IEEE 754 double.
                this.output.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
                return;
            }
            return;
        }
        if (obj instanceof Float) {
            float floatValue = ((Float) obj).floatValue();
            if (!ignoreDefault || floatValue != 0.0f) {
                // Wire type 5: four little-endian bytes.
                writeVarInt32((tagOf(fieldDescriptor) << 3) | 5);
                this.output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
                return;
            }
            return;
        }
        if (obj instanceof Number) {
            // Other numbers go through longValue as a varint, so any fractional part is dropped.
            long longValue = ((Number) obj).longValue();
            if (!ignoreDefault || longValue != 0) {
                writeVarInt32(tagOf(fieldDescriptor) << 3);
                writeVarInt64(longValue);
                return;
            }
            return;
        }
        if (obj instanceof Boolean) {
            encodeInt(fieldDescriptor, ((Boolean) obj).booleanValue() ? 1 : 0, ignoreDefault);
            return;
        }
        if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            if (ignoreDefault && bytes.length == 0) {
                return;
            }
            writeVarInt32((tagOf(fieldDescriptor) << 3) | 2);
            writeVarInt32(bytes.length);
            this.output.write(bytes);
            return;
        }
        Class<?> objectClass = obj.getClass();
        ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(objectClass);
        if (objectEncoder != null) {
            encodeNested(objectEncoder, fieldDescriptor, obj, ignoreDefault);
            return;
        }
        Class<?> valueClass = obj.getClass();
        Encoder valueEncoder = (ValueEncoder) this.valueEncoders.get(valueClass);
        if (valueEncoder != null) {
            ValueEncoderContext valueEncoderContext = this.valueContext;
            // Clearing valueAdded lets the value encoder add exactly one value to this field.
            valueEncoderContext.valueAdded = false;
            valueEncoderContext.field = fieldDescriptor;
            valueEncoderContext.ignoreDefault = ignoreDefault;
            valueEncoder.encode(obj, valueEncoderContext);
            return;
        }
        if (obj instanceof ProtoEnum) {
            // Enums are always written with ignoreDefault true, so a zero value or ordinal is
            // omitted even inside a list.
            encodeInt(fieldDescriptor, ((ProtoEnum) obj).value(), true);
            return;
        }
        if (obj instanceof Enum) {
            encodeInt(fieldDescriptor, ((Enum) obj).ordinal(), true);
        } else {
            // Anything unmatched is encoded as a nested message by fallbackEncoder.
            encodeNested(this.fallbackEncoder, fieldDescriptor, obj, ignoreDefault);
        }
    }

    /**
     * Each call runs objectEncoder twice, and a nested call repeats inside both passes, so a
     * message n levels deep has its innermost encoder run 2^n times.
     */
    public final void encodeNested(ObjectEncoder objectEncoder, FieldDescriptor fieldDescriptor, Object obj, boolean ignoreDefault) throws IOException {
        // The message is first encoded into a counting stream to learn its length prefix.
        ByteCountingStream byteCountingStream = new ByteCountingStream(0);
        byteCountingStream.byteCount = 0L;
        long length;
        try {
            OutputStream previousOutput = this.output;
            this.output = byteCountingStream;
            try {
                objectEncoder.encode(obj, this);
            } finally {
                // Restored in finally, so a failing encoder leaves output on the real stream.
                this.output = previousOutput;
            }
            length = byteCountingStream.byteCount;
        } catch (Throwable error) {
            try {
                byteCountingStream.close();
            } catch (Throwable closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
        byteCountingStream.close();
        // An empty message is skipped only when defaults are ignored; inside lists and maps it is
        // written as a key plus length 0.
        if (ignoreDefault && length == 0) {
            return;
        }
        writeVarInt32((tagOf(fieldDescriptor) << 3) | 2);
        writeVarInt64(length);
        objectEncoder.encode(obj, this);
    }

    // Base-128 varint, lowest seven bits first.
    public final void writeVarInt32(int value) throws IOException {
        // The mask tests for bits above the low seven, and the unsigned shift ends the loop for
        // negatives after five bytes. For example, 300 writes 0xAC and then 0x02.
        while ((value & (-128)) != 0) {
            this.output.write((value & 127) | 128);
            value >>>= 7;
        }
        this.output.write(value & 127);
    }

    public final void writeVarInt64(long value) throws IOException {
        // Same scheme over 64 bits; a negative value takes ten bytes.
        while ((-128L & value) != 0) {
            this.output.write((((int) value) & 127) | 128);
            value >>>= 7;
        }
        this.output.write(((int) value) & 127);
    }
}
