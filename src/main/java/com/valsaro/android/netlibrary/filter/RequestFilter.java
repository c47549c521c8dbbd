package com.valsaro.android.netlibrary.filter;

import java.util.HashSet;
import java.util.Set;

/**
 * Gateway methods that must not be sent (for example switched off by configuration).
 */
public class RequestFilter {
    private static final Set<String> filtered = new HashSet<>();

    public static synchronized void setFiltered(String method, boolean filter) {
        if (filter) {
            filtered.add(method);
        } else {
            filtered.remove(method);
        }
    }

    public static synchronized boolean isFiltered(String method) {
        return method != null && filtered.contains(method);
    }
}
