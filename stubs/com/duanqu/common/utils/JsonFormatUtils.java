/* Stand-in for the Qupai SDK's JsonFormatUtils (Qupai recorder SDK, not served): JSON text laid out with indents. */
package com.duanqu.common.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class JsonFormatUtils {
    public static String formatJson(String json) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(json));
    }
}
