/* Stand-in for the Qupai SDK's MapUtil (Qupai recorder SDK, not served): a map's value, or a default when absent. */
package com.duanqu.common.utils;

import java.util.Map;

public class MapUtil {
    public static Object parseMapValue(Map<String, Object> map, String key, Object defaultValue) {
        Object value = map.get(key);
        return value != null ? value : defaultValue;
    }
}
