/* Stand-in for the Qupai SDK's HTTP client (Qupai recorder SDK, not served): a request's headers and body. */
package com.duanqu.qupaiokhttp;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String requestBody;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setRequestBodyString(String body) {
        requestBody = body;
    }
}
