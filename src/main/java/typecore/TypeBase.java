/*
 * Subclasses pass their class to the constructor, which computes hash once from the class name, so
 * two descriptions of the same class share a hash. appendSignature is left to each subclass.
 */
package typecore;

/**
 * Base of the type descriptions in typebind: the raw class and a hash taken from its name.
 */
public abstract class TypeBase {
    public final Class rawClass;
    public final int hash;

    protected TypeBase(Class rawClass) {
        this.rawClass = rawClass;
        this.hash = rawClass.getName().hashCode();
    }

    /**
     * Appends the JVM-style generic signature of this type to the builder and returns it.
     */
    public abstract StringBuilder appendSignature(StringBuilder sb);
}
