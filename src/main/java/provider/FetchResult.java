/*
 * An immutable pair of a result code and an untyped value, both set in the constructor.
 */
package provider;

/**
 * The result of a background fetch: a result code, 0 on success, and the fetched value.
 */
public final class FetchResult {
    public final int resultCode;
    public final Object value;

    public FetchResult(int resultCode, Object value) {
        this.resultCode = resultCode;
        this.value = value;
    }
}
