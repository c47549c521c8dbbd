/*
 * Null-tolerant emptiness checks for collections, arrays and maps: null counts as empty, so
 * callers need no separate null check.
 */
package com.valsaro.android.utils;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection collection) {
        return (collection == null || collection.isEmpty());
    }

    public static <V> boolean isEmpty(V[] collection) {
        return (collection == null || collection.length == 0);
    }

    public static <V> boolean isEmpty(Map collection) {
        return (collection == null || collection.isEmpty());
    }

}
