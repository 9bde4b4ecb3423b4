// Stand-in for React Native's com.facebook.react.bridge.WritableArray: here a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WritableArray {

    private final List<Object> values = new ArrayList<Object>();

    public void pushString(String value) {
        values.add(value);
    }

    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    public int size() {
        return values.size();
    }

    /** Nested maps come back as HashMap. */
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<Object>();
        for (Object value : values) {
            list.add(value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value);
        }
        return list;
    }

    /** The array as JSON. */
    @Override
    public String toString() {
        return new JSONArray(toArrayList()).toString();
    }
}
