/*
 * Represents a class together with its type bindings and renders it two ways. appendSignature
 * writes a JVM-style descriptor and recurses into each bound type; describe writes the dotted name
 * with bound types in angle brackets, which toString wraps. equals matches on the exact raw class
 * and on the bindings. Null bindings become the shared empty instance, so the other methods read
 * bindings.types without a null check.
 */
package typebind;

import typecore.TypeBase;

final public class SimpleClassType
    extends TypeBase
{
    public final static TypeBindings EMPTY_BINDINGS = TypeBindings.EMPTY;

    /**
     * Type parameters for this type
     */
    public final TypeBindings bindings;

    public SimpleClassType(Class _class, TypeBindings b)
    {
        super(_class);
        bindings = (b == null) ? EMPTY_BINDINGS : b;
    }

    public SimpleClassType(Class cls)
    {
       this(cls, TypeBindings.EMPTY);
    }


    /**
     * Same as the one-argument constructor, since null bindings become EMPTY.
     */
    public static SimpleClassType of(Class<?> cls)
    {
        return new SimpleClassType(cls, null);
    }


    /*
    /**********************************************************************
    /* Public API
    /**********************************************************************
     */

    @Override
    public final StringBuilder appendSignature(StringBuilder sb) {
        // First: primitives (which are represented by single upper-case letters)
        Class _class = rawClass;
        // Primitives map to one letter, e.g. long gives J; other classes give L followed by the
        // name with slashes, e.g. Ljava/lang/String.
        if (_class.isPrimitive()) {
            if (_class == Boolean.TYPE) {
                sb.append('Z');
            } else if (_class == Byte.TYPE) {
                sb.append('B');
            } else if (_class == Short.TYPE) {
                sb.append('S');
            } else if (_class == Character.TYPE) {
                sb.append('C');
            } else if (_class == Integer.TYPE) {
                sb.append('I');
            } else if (_class == Long.TYPE) {
                sb.append('J');
            } else if (_class == Float.TYPE) {
                sb.append('F');
            } else if (_class == Double.TYPE) {
                sb.append('D');
            } else if (_class == Void.TYPE) {
                sb.append('V');
            } else {
                throw new IllegalStateException("Unrecognized primitive type: "+_class.getName());
            }
        } else {
            sb.append('L');
            String name = _class.getName();
            for (int i = 0, len = name.length(); i < len; ++i) {
                char c = name.charAt(i);
                if (c == '.') c = '/';
                sb.append(c);
            }
        }
        // Recursively add type parameter signatures
        int count = bindings.types.length;
        if (count > 0) {
            sb.append('<');
            for (int i = 0; i < count; ++i) {
                TypeBase t = bindings.types[i];
                sb = t.appendSignature(sb);
            }
            sb.append('>');
        }
        sb.append(';');
        return sb;
    }

    /*
    /**********************************************************************
    /* Public API
    /**********************************************************************
     */

    public final String describe()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(rawClass.getName());
        int count = bindings.types.length;
        if (count > 0) {
            sb.append('<');
            for (int i = 0; i < count; ++i) {
                TypeBase t = bindings.types[i];
                if (i > 0) {
                    sb.append(',');
                }
                // Each bound type is cast to SimpleClassType, so any other TypeBase subtype here
                // throws ClassCastException. Map bound to String and Integer gives
                // java.util.Map<java.lang.String,java.lang.Integer>.
                sb.append(((SimpleClassType) t).describe());
            }
            sb.append('>');
        }
        return sb.toString();
    }

    /*
    /**********************************************************************
    /* Standard methods
    /**********************************************************************
     */

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (o == null) return false;
        // Requires the exact class, then the identical raw Class and bindings that are equal in
        // order.
        if (o.getClass() != SimpleClassType.class)
            return false;
        SimpleClassType other = (SimpleClassType) o;
        return other.rawClass == rawClass
                && bindings.equals(other.bindings);
    }

    @Override
    public final String toString() {
        int initialCapacity = 20 + 20;
        StringBuilder sb = new StringBuilder(initialCapacity);
        // String gives [simple type, class java.lang.String].
        sb.append("[simple type, class " + describe() + ']');
        return sb.toString();
    }
}
