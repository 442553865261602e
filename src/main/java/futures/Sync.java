package futures;

/**
 * A future whose value, listeners ({@link Node}) and waiting threads ({@link Waiter}) WeightFunctions'
 * compare-and-set methods swap.
 */
public class Sync {
}
