package app.async;

/**
 * The one instance that WeightFunctions.getInstance hands out.
 */
public final class SharedInstance {
}
