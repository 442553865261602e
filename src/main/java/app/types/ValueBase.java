/*
 * Abstract SerializableValue subtype that most types in this package extend.
 */
package app.types;

public abstract class ValueBase extends SerializableValue{

}
