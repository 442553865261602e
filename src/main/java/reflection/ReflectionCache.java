/*
 * Looks up addSuppressed once, when the class initializes, and keeps the result in a static field.
 */
package reflection;

import java.lang.reflect.Method;

/**
 * Methods looked up by reflection once: Throwable.addSuppressed, or null where the platform lacks it.
 */
public final class ReflectionCache {

    public static final Method addSuppressedMethod = find();

    private ReflectionCache() {
    }

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            // A missing method yields null, which callers must check for.
            return null;
        }
    }
}
