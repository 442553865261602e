/*
 * Joins values.Value with Java Serializable as the root of these types.
 */
package app.types;

import java.io.Serializable;

import values.Value;

public abstract class SerializableValue extends Value implements Serializable {
}
