package mapper;

/**
 * Base of the adapter factories in app.serialize.
 */
public abstract class AdapterBase {
}
