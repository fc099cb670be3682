package com.cymetro.mondeerscale.util;

import java.util.List;

public class CollectionUtils {

    /** The first element, or null for an empty list. */
    public static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /** The last element, or null for an empty list. */
    public static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static <T> T lastOf(List<T> list) {
        return last(list);
    }

    /**
     * Puts item in place of the equal element the list holds; false when it holds none.
     */
    public static <T> boolean replaceIfContains(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index < 0) return false;
        list.set(index, item);
        return true;
    }
}
