/*
 * Stores key-value pairs in two parallel lists, so a key and its value share one index. Lookup
 * works in either direction through linear equals-based indexOf.
 */
package com.cymetro.mondeerscale.util;

import java.util.ArrayList;
import java.util.List;

public class BiMap<K, V> {
    private List<K> keys = new ArrayList<K>();
    private List<V> values = new ArrayList<V>();

    public K getKeyByValue(V value) {
        int index = values.indexOf(value);
        if (index != -1) {
            return keys.get(index);
        }
        return null;
    }

    public void put(K key, V value) {
        int indexKey = keys.indexOf(key);
        int indexValue = values.indexOf(value);
        // Equal indexes mean both are new (-1) or this exact pair already sits at one index. A new
        // key with an existing value, or an existing key with a new value, throws.
        if (indexKey != indexValue) {
            throw new RuntimeException("key:value不唯一" + key + "：" + indexKey + "；" + value + ":" + indexValue);
        }

        if (indexKey == -1) {
            keys.add(key);
            values.add(value);
        } else {
            // Replaces the pair at the same index, so the positions of the other pairs stay
            // unchanged.
            keys.remove(indexKey);
            values.remove(indexKey);

            keys.add(indexKey, key);
            values.add(indexKey, value);
        }
    }

    public V getValueByKey(K key) {
        int index = keys.indexOf(key);
        return index == -1 ? null : values.get(index);
    }
}
