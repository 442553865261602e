/*
 * Abstract BaseValue subtype that declares no members of its own.
 */
package app.types;

public abstract class SealedValue extends BaseValue{

}
