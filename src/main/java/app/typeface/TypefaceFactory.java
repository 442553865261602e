/*
 * Exposes one shared TypefaceImpl through a static field; the class cannot be instantiated.
 */
package app.typeface;

import app.typeface.impl.TypefaceImpl;

/**
 * Makes typefaces from fetched font files.
 */
public final class TypefaceFactory {
    public static final TypefaceImpl impl = new TypefaceImpl();

    private TypefaceFactory() {
    }
}
