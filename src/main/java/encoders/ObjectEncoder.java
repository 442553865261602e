package encoders;

/**
 * Encodes an object field by field into a FieldValueSink.
 */
public interface ObjectEncoder extends Encoder {
}
