/*
 * Class initialization creates the single INSTANCE and then builds SimpleClassType objects for
 * boolean, int, long, String, Object, Comparable, Enum and Class, each with empty bindings. Any
 * access to INSTANCE first runs this block.
 */
package typebind;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the shared instance; loading the class also creates the
 * commonly used simple types.
 */
public final class CommonTypes
    implements Serializable
{
    /**
     * Assigned once, in the static block.
     */
    public final static CommonTypes INSTANCE;

    static {
        CommonTypes instance = new CommonTypes();
        new ConcurrentHashMap<String,SimpleClassType>(16, 0.8f, 4);
        INSTANCE = instance;
        final TypeBindings empty = TypeBindings.EMPTY;

        Class<Boolean> _class = boolean.class;
        Class<Integer> _class2 = int.class;
        Class<Long> _class3 = long.class;
        new SimpleClassType(_class);
        new SimpleClassType(_class2);
        new SimpleClassType(_class3);
        new SimpleClassType(String.class);
        new SimpleClassType(Object .class);
        new SimpleClassType(Comparable.class);
        new SimpleClassType(Enum.class);
        new SimpleClassType(Class.class);
    }
}
