/*
 * Pairs a field name with its attribute map and serves as the key a sink receives for each field.
 */
package encoders;

import java.util.Map;

/**
 * A named field of an encoded message, with its attributes keyed by attribute type, such as the
 * protobuf field number under protobuf.Protobuf.
 */
public final class FieldDescriptor {
    public final String name;
    public final Map attributes;

    public FieldDescriptor(String name, Map attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // Only the attribute values are printed, not their keys.
        return "FieldDescriptor{name=" + name + ", properties=" + attributes.values() + "}";
    }
}
