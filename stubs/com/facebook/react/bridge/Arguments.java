// Stand-in for React Native's bridge, the host app.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;

public class Arguments {

    /**
     * These are plain Java collections; React Native's Arguments returns native-backed
     * WritableNativeMap and WritableNativeArray.
     */
    public static WritableMap createMap() {
        return new JavaMap();
    }

    public static WritableArray createArray() {
        return new JavaArray();
    }

    static class JavaMap extends HashMap<String, Object> implements WritableMap {
        public boolean hasKey(String name) { return containsKey(name); }
        public String getString(String name) { return (String) get(name); }
        public boolean getBoolean(String name) { return (Boolean) get(name); }
        public int getInt(String name) { return (Integer) get(name); }
        public void putString(String key, String value) { put(key, value); }
        public void putBoolean(String key, boolean value) { put(key, value); }
        public void putInt(String key, int value) { put(key, value); }
    }

    static class JavaArray extends ArrayList<Object> implements WritableArray {
        public void pushMap(WritableMap map) { add(map); }
    }
}
