/*
 * Wraps a provider so that its first result is computed once and then returned to every caller.
 */
package app.scoping;

import javax.inject.Provider;

public final class ScopedProvider implements Provider
{
    /**
     * A sentinel no delegate can return, so even a null result gets cached.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile Provider delegate;
    public volatile Object value;

    public static Provider of(DelegateProvider delegateProvider) {
        if ((Object) delegateProvider instanceof ScopedProvider) return delegateProvider;
        ScopedProvider scopedProvider = new ScopedProvider();
        scopedProvider.value = UNINITIALIZED;
        scopedProvider.delegate = delegateProvider;
        return scopedProvider;
    }

    @Override
    public final Object get() {
        // The volatile field is read once without locking; only the sentinel takes the lock, where
        // a second check keeps two threads from both calling the delegate.
        Object localInstance = value;
        if (localInstance == UNINITIALIZED) {
            synchronized (this) {
                localInstance = value;
                if (localInstance == UNINITIALIZED) {
                    localInstance = delegate.get();
                    // The delegate may have reentered get on this thread and already stored a
                    // value; a different object then throws, while the same object is accepted.
                    Object currentInstance = value;
                    if (currentInstance != UNINITIALIZED && currentInstance != localInstance) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning " +
                                "different results: " + currentInstance + " & " + localInstance + ". This is likely " +
                                "due to a circular dependency.");
                    }

                    value = localInstance;
                    // Dropping the delegate lets it be collected; it is never called again because
                    // value no longer holds the sentinel.
                    delegate = null;
                }
            }
        }

        return localInstance;
    }
}
