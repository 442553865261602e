package encoders;

/**
 * Encodes an object as one plain value into a ValueSink.
 */
public interface ValueEncoder extends Encoder {
}
