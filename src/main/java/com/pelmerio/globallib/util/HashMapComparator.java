package com.pelmerio.globallib.util;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders rows by the value under one key, as String.compareTo does. Every row must hold a non-null
 * value under that key.
 */
public class HashMapComparator implements Comparator<HashMap<String, String>> {
    private final String key;

    public HashMapComparator(String key) {
        this.key = key;
    }

    @Override
    public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
        return lhs.get(key).compareTo(rhs.get(key));
    }
}
