// Stand-in for React Native's com.facebook.react.bridge.ReadableMap: a map JS sends to native code.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    ReadableMapKeySetIterator keySetIterator();

    String getString(String name);

    /** Nested maps and arrays come back as HashMap and ArrayList. */
    HashMap<String, Object> toHashMap();
}
