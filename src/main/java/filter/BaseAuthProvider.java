/*
 * Plain mutable coefficients, each 0.0 until set, read by the filter step.
 */
package filter;

/**
 * The coefficients of a second-order filter step (PixelPoint.transform): b0, b1 and b2 weigh the
 * state, a1 and a2 feed it back.
 */
public final class BaseAuthProvider {
    public double a1;
    public double a2;
    public double b0;
    public double b1;
    public double b2;
}
