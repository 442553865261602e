/*
 * Wraps the provider's loader as an untyped object, fixed at construction.
 */
package emoji;

/**
 * The font provider found on the device: the loader that fetches the emoji font from it.
 */
public final class FontProviderResult {
    public final Object callback;

    public FontProviderResult(Object callback) {
        this.callback = callback;
    }
}
