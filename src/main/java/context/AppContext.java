/*
 * params is an untyped Object, set once in the constructor and final after that.
 */
package context;

/**
 * A built product details query: the builder that holds its products.
 */
public final class AppContext {
    public final Object params;

    public AppContext(Object params) {
        this.params = params;
    }
}
