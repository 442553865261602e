package values;

/**
 * Root of the serializer value hierarchy in app.types; the adapter tables in
 * app.serialize.PrimitiveTypeAdapters tell its instances from adapter classes by this type.
 */
public abstract class Value {
}
