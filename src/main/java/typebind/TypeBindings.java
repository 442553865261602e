/*
 * Holds an ordered array of bound types with a hash computed once; the names only serve to check
 * the count. equals compares the types element by element, and toString joins each type's
 * signature with commas.
 */
package typebind;

import typecore.TypeBase;

import java.io.Serializable;

final public class TypeBindings
    implements Serializable
{
    /**
     * Marker instance that indicates "totally empty" bindings;
     * can be freely shared.
     */
    public static final TypeBindings EMPTY =
            new TypeBindings(new String[0], new TypeBase[0]);

    public final TypeBase[] types;

    /**
     * Starts at 1 and adds each type's hash, wrapping on int overflow: hashes 3 and 4 give 8, and
     * EMPTY gives 1.
     */
    public final int hash;

    /**
     * The names array must match types in length or this throws; the names themselves are not
     * kept.
     */
    public TypeBindings(String[] names, TypeBase[] types) {
        this.types = types;
        if (names.length != types.length) {
            throw new IllegalArgumentException("Mismatching names (" + names.length + "), types (" + types.length + ")");
        } else {
            int count = types.length;
            int hash = 1;

            for(int i = 0; i < count; ++i) {
                TypeBase type = this.types[i];
                int next = hash + type.hash;
                hash = next;
            }

            this.hash = hash;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != TypeBindings.class) return false;
        TypeBindings other = (TypeBindings) o;
        final int len = types.length;
        if (len != other.types.length) {
            return false;
        }
        // Order matters, so the same types in different positions are unequal.
        for (int i = 0; i < len; ++i) {
            TypeBase t1 = other.types[i];
            TypeBase t2 = types[i];
            if (!t1.equals(t2)) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        int length = this.types.length;
        // String and Integer give <Ljava/lang/String;,Ljava/lang/Integer;>.
        if (length == 0) {
            return "<>";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append('<');
            int count = this.types.length;

            for(int i = 0; i < count; ++i) {
                TypeBase type = this.types[i];
                if (i > 0) {
                    sb.append(',');
                }

                StringBuilder signature = new StringBuilder(40);
                type.appendSignature(signature);
                sb.append(signature.toString());
            }

            sb.append('>');
            return sb.toString();
        }
    }
}
