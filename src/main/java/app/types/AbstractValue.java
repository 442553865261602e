/*
 * Abstract ValueBase parent of OneValue, TwoValue, ThreeValue and ZeroValue.
 */
package app.types;

public abstract class AbstractValue extends ValueBase{

}
