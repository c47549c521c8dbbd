/* Stand-in for the KSYun streamer SDK (not served). Replaces KsyHttpResponse: an HTTP status code and body. */
package com.ksyun.media.streamer.util.https;

public class KsyHttpResponse {
    private final int responseCode;
    private final String data;

    public KsyHttpResponse(int responseCode, String data) {
        this.responseCode = responseCode;
        this.data = data;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getData() {
        return data;
    }
}
