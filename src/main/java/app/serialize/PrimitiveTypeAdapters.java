/*
 * Fills two shared lookup tables once, when the class is loaded, both keyed by the name
 * Class.getName returns. simpleAdapters maps a type name to a Value instance and cacheAdapters
 * maps a type name to a Class object. Strings, boxed and primitive numbers, booleans, big numbers,
 * Calendar and Date go straight into simpleAdapters. The other types are first staged in a local
 * map keyed by Class, then sorted into one table or the other by the kind of value they carry.
 */
package app.serialize;

import app.types.AbstractBranch;
import app.types.AbstractLeaf;
import app.types.AbstractNode;
import app.types.AbstractToken;
import app.types.AbstractValue;
import app.types.BaseValue;
import app.types.ByteValue;
import app.types.EmptyValue;
import app.types.FalseValue;
import app.types.FloatValue;
import app.types.HexCodec;
import app.types.NullValue;
import app.types.NullableValue;
import app.types.SealedValue;
import app.types.ShortValue;
import app.types.UnitValue;
import app.types.ValueBase;
import app.types.ValueHolder;
import app.types.ZeroValue;

import buffer.ValueBuffer;

import mapper.AdapterBase;
import values.Value;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public abstract class PrimitiveTypeAdapters extends AdapterBase implements Serializable {

    /**
     * Type name to Class: only staged entries whose value is a Class object land here, plus the
     * ValueBuffer entry added last.
     */
    static final HashMap cacheAdapters;
    /**
     * Type name to Value instance; a boxed type and its primitive are separate keys, since
     * Integer.class.getName() is "java.lang.Integer" but Integer.TYPE.getName() is "int".
     */
    static final Map simpleAdapters;

    static {

        cacheAdapters = new HashMap();
        simpleAdapters = new HashMap();
        String string = String.class.getName();
        simpleAdapters.put(string, new NullValue());

        // One shared NullableValue serves these four names, while the Integer, Long and Double
        // entries below each get their own new ZeroValue.
        NullableValue nullValue = NullableValue.INSTANCE;
        simpleAdapters.put(StringBuffer.class.getName(), nullValue);
        simpleAdapters.put(StringBuilder.class.getName(), nullValue);
        simpleAdapters.put(Character.class.getName(), nullValue);
        simpleAdapters.put(Character.TYPE.getName(), nullValue);

        simpleAdapters.put(Integer.class.getName(), new ZeroValue());
        simpleAdapters.put(Integer.TYPE.getName(), new ZeroValue());
        simpleAdapters.put(Long.class.getName(), new ZeroValue());
        simpleAdapters.put(Long.TYPE.getName(), new ZeroValue());
        simpleAdapters.put(Byte.class.getName(), ByteValue.INSTANCE);
        simpleAdapters.put(Byte.TYPE.getName(), ByteValue.INSTANCE);
        simpleAdapters.put(Short.class.getName(), ShortValue.INSTANCE);
        simpleAdapters.put(Short.TYPE.getName(), ShortValue.INSTANCE);
        simpleAdapters.put(Double.class.getName(), new ZeroValue());
        simpleAdapters.put(Double.TYPE.getName(), new ZeroValue());
        simpleAdapters.put(Float.class.getName(), FloatValue.INSTANCE);
        simpleAdapters.put(Float.TYPE.getName(), FloatValue.INSTANCE);

        simpleAdapters.put(Boolean.TYPE.getName(), new NullValue());
        simpleAdapters.put(Boolean.class.getName(), new NullValue());
        simpleAdapters.put(BigInteger.class.getName(), new ValueHolder());
        simpleAdapters.put(BigDecimal.class.getName(), new ValueHolder());

        simpleAdapters.put(Calendar.class.getName(), UnitValue.INSTANCE);
        simpleAdapters.put(Date.class.getName(), FalseValue.INSTANCE);
        // Staging map keyed by Class rather than by name; whether a value is a Value instance or a
        // Class object decides its target table in the loop below.
        Map objectAdapters = new HashMap();
        objectAdapters.put(URL.class, new NullableValue());
        objectAdapters.put(URI.class, new NullableValue());
        objectAdapters.put(Currency.class, new NullableValue());
        objectAdapters.put(UUID.class, new HexCodec());
        objectAdapters.put(Pattern.class, new NullableValue());
        objectAdapters.put(Locale.class, new NullableValue());
        // These map to Class objects, not instances, so they end up in cacheAdapters.
        objectAdapters.put(AtomicBoolean.class, AbstractLeaf.class);
        objectAdapters.put(AtomicInteger.class, AbstractBranch.class);
        objectAdapters.put(AtomicLong.class, AbstractToken.class);
        objectAdapters.put(File.class, AbstractValue.class);
        objectAdapters.put(Class.class, BaseValue.class);
        // Once the loop turns keys into names, Void.TYPE is stored under "void".
        objectAdapters.put(Void.class, EmptyValue.INSTANCE);
        objectAdapters.put(Void.TYPE, EmptyValue.INSTANCE);

        // The three puts run in order, so if a later java.sql class is missing, the entries
        // already put remain.
        try {
            objectAdapters.put(Timestamp.class, FalseValue.INSTANCE);
            objectAdapters.put(java.sql.Date.class, SealedValue.class);
            objectAdapters.put(Time.class, AbstractNode.class);
        } catch (NoClassDefFoundError e) {
            // java.sql classes may be absent
        }

        // Instances of Value go to simpleAdapters under the class name. Every other
        // value is cast to Class and goes to cacheAdapters, so a value that is neither would throw
        // ClassCastException here.
        Iterator adaptersItr = objectAdapters.entrySet().iterator();

        while (adaptersItr.hasNext()) {
            Map.Entry entry = (Map.Entry) adaptersItr.next();
            if (entry.getValue() instanceof Value) {
                // Both tables key on getName, so java.sql.Date and the java.util Date entry above
                // stay distinct keys.
                simpleAdapters.put(((Class) entry.getKey()).getName(), (Value) entry.getValue());
            } else {
                cacheAdapters.put(((Class) entry.getKey()).getName(), (Class) entry.getValue());
            }
        }

        // Added after the loop, straight into cacheAdapters, since it is already a name-to-Class
        // pair.
        cacheAdapters.put(ValueBuffer.class.getName(), ValueBase.class);
    }
}
