/*
 * Implementers return the number to write instead of relying on ordinal order.
 */
package protobuf;

/**
 * An enum constant written as its protobuf number rather than its ordinal.
 */
public interface ProtoEnum {
    int value();
}
