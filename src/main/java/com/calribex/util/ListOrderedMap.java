package com.calribex.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A string map that keeps insertion order, read by key or by position. Putting an existing key
 * replaces its value in place.
 */
public class ListOrderedMap {
    private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        map.put(key, value);
    }

    /** The value of key, or null. */
    public String getValue(String key) {
        return map.get(key);
    }

    /** The value at position index (0 is the first put). */
    public String getValue(int index) {
        return getAllValueList().get(index);
    }

    /** The values in order, as a new list. */
    public List<String> getAllValueList() {
        return new ArrayList<String>(map.values());
    }

    public int size() {
        return map.size();
    }

    public void remove(String key) {
        map.remove(key);
    }

    public void clear() {
        map.clear();
    }
}
