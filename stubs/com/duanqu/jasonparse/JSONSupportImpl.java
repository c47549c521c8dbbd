/* Stand-in for the Qupai SDK's JSON support (Qupai recorder SDK, not served): objects to and from JSON, on Gson. */
package com.duanqu.jasonparse;

import com.google.gson.Gson;

public class JSONSupportImpl {
    private final Gson gson = new Gson();

    public String writeValue(Object value) throws Exception {
        return gson.toJson(value);
    }

    public <T> T readValue(String json, Class<T> type) throws Exception {
        return gson.fromJson(json, type);
    }
}
