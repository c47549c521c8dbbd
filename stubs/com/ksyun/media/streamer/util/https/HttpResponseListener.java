/* Stand-in for the KSYun streamer SDK (not served). Replaces HttpResponseListener, told the answer of a KsyHttpConnection. */
package com.ksyun.media.streamer.util.https;

public interface HttpResponseListener {
    void onHttpResponse(KsyHttpResponse response);
}
