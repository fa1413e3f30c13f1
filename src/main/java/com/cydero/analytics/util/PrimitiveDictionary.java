/*
 * HashMap of string keys to primitive values that serializes itself with MessagePack. writeTo
 * packs all entries as one map value built from alternating key and value elements, and readFrom
 * rebuilds entries from such a map, so the two methods must agree on that layout. getString and
 * getStringOrElse give a text view of any value.
 */
package com.cydero.analytics.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.msgpack.MessagePackable;
import org.msgpack.annotation.Message;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;
import org.msgpack.type.ValueType;
import org.msgpack.unpacker.Unpacker;

@Message
public class PrimitiveDictionary extends HashMap<String, Object> implements MessagePackable {
    public PrimitiveDictionary() {
        super();
    }
    
    public PrimitiveDictionary(Map<? extends String, ?> map) {
        super(map);
    }

    /**
     * Skipping null keeps the key absent, so getStringOrElse later returns its fallback instead of
     * "null".
     */
    public void putIfNotNull(String key, Object value) {
        if (value != null) {
            put(key, value);
        }
    }

    @Override
    public void writeTo(Packer packer) throws IOException {
        // create a list of map key-value pairs
        List<Value> mapElems = new ArrayList<Value>();
        Set<Entry<String, Object>> entries = entrySet();
        for (Entry<String, Object> entry: entries) {
            // Keys and values go into one flat list in pair order, so {"a": 1} becomes [raw "a",
            // integer 1], which createMapValue reads as pairs.
            mapElems.add(ValueFactory.createRawValue(entry.getKey()));

            Object obj = entry.getValue();
            Value v;
            if (obj instanceof String) {
                v = ValueFactory.createRawValue((String) obj);
            } else if (obj instanceof Integer) {
                v = ValueFactory.createIntegerValue(((Integer) obj).intValue());
            } else if (obj instanceof Long) {
                v = ValueFactory.createIntegerValue(((Long) obj).longValue());
            } else if (obj instanceof Double) {
                v = ValueFactory.createFloatValue(((Double) obj).doubleValue());
            } else if (obj instanceof Float) {
                v = ValueFactory.createFloatValue(((Float) obj).floatValue());
            } else if (obj instanceof Boolean) {
                v = ValueFactory.createBooleanValue(((Boolean) obj).booleanValue());
            } else if (obj == null) {
                // A null value is written with createRawValue() rather than as nil, so readFrom
                // handles it in the RAW branch.
                v = ValueFactory.createRawValue();
            } else {
                // Any other type is written as its toString and reads back as a String.
                v = ValueFactory.createRawValue(obj.toString());
            }
            mapElems.add(v);
        }
        Value[] keyValuePairs = mapElems.toArray(new Value[mapElems.size()]);

        // wrap the pairs in a map value
        Value map = ValueFactory.createMapValue(keyValuePairs);

        packer.write(map);
    }
    
    @Override
    public void readFrom(Unpacker unpacker) throws IOException {
        // readMapBegin returns the number of key-value pairs, not the number of elements.
        int num = unpacker.readMapBegin();
        for (int i = 0; i < num; i++) {
            String key = unpacker.read(String.class);
            
            // Values come back as Boolean, Float, Integer, Long, null or String. A Long in int
            // range written above is read as int, and a Double as float.
            ValueType type = unpacker.getNextType();
            if (type == ValueType.BOOLEAN) {
                put(key, unpacker.readBoolean());
            } else if (type == ValueType.FLOAT) {
                put(key, unpacker.readFloat());
            } else if (type == ValueType.INTEGER) {
                long l = unpacker.readLong();
                // For example, 3000000000 exceeds Integer.MAX_VALUE (2147483647) and stays a Long,
                // while 42 becomes an Integer.
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    put(key, (int) l);
                } else {
                    put(key, l);
                }
            } else if (type == ValueType.NIL) {
                put(key, null);
            } else if (type == ValueType.RAW) {
                put(key, unpacker.read(String.class));
            }
        }
        // Closes the map opened by readMapBegin once all pairs have been read.
        unpacker.readMapEnd();
    }

    public String getString(String key) {
        // A missing key gives an empty string, while a key mapped to null gives "null" through
        // String.valueOf.
        return getStringOrElse(key, "");
    }

    public String getStringOrElse(String key, String alternative) {
        return containsKey(key) ? String.valueOf(get(key)) : alternative;
    }
}
