/*
 * Unchecked, so it can leave encode without being declared.
 */
package encoders;

/**
 * A value could not be encoded.
 */
public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
