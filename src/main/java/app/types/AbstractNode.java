/*
 * Abstract ValueBase subtype; it adds nothing to its parent.
 */
package app.types;

public abstract class AbstractNode extends ValueBase{

}
