package protobuf;

/**
 * The protobuf attribute of a field, filed in its FieldDescriptor under this type.
 */
public interface Protobuf {
}
