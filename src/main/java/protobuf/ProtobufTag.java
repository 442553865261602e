/*
 * An immutable marker value that carries the field number, fixed at construction.
 */
package protobuf;

/**
 * The protobuf attribute that gives a field its number on the wire.
 */
public final class ProtobufTag implements Protobuf {
    public final int tag;

    public ProtobufTag(int tag) {
        this.tag = tag;
    }
}
