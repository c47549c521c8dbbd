package com.valsaro.android.netlibrary;

import com.valsaro.android.net.HttpClientManager;

import okhttp3.OkHttpClient;

/**
 * Where HBNetRequest goes when a request names no client or base url: the shared gateway client.
 */
public class NetConfig {
    /** Mock urls are honoured only while this is on. */
    public static boolean mockEnabled = false;

    public static String getBaseUrl() {
        return HttpClientManager.getGatewayUrl();
    }

    public static OkHttpClient getClient() {
        return HttpClientManager.getClient();
    }
}
