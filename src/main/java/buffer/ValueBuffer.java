package buffer;

/**
 * Buffer type that the adapter tables map, by class name, to app.types.ValueBase.
 */
public final class ValueBuffer {
}
