/*
 * Abstract ValueBase parent of FalseValue, UnitValue and SealedValue.
 */
package app.types;

public abstract class BaseValue extends ValueBase{

}
