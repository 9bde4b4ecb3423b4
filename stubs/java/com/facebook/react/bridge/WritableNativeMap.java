// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap: here a plain Java map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class WritableNativeMap implements WritableMap {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public String getString(String name) {
        // A value of another type throws ClassCastException here, where React Native throws
        // UnexpectedNativeTypeException.
        return (String) values.get(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        // A LinkedHashMap, so the keys keep the order they were put in.
        HashMap<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof ReadableMap) {
                value = ((ReadableMap) value).toHashMap();
            } else if (value instanceof WritableArray) {
                value = ((WritableArray) value).toArrayList();
            }
            map.put(entry.getKey(), value);
        }
        return map;
    }

    /** The map as JSON. */
    @Override
    public String toString() {
        return new JSONObject(toHashMap()).toString();
    }
}
