package com.valsaro.android.net.time;

import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.GsonUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the server time from the gateway before the first signed request. It goes through the
 * plain client, so it is not signed itself (SignInterceptor calls it).
 */
public class TimeStampFetcher {

    public TimeStamp fetch() throws IOException {
        Request request = new Request.Builder()
                .url(HttpClientManager.getGatewayUrl() + "?method=minebex.system.timestamp.get")
                .build();
        Response response = HttpClientManager.getPlainClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            return GsonUtils.fromJson(response.body().string(), TimeStamp.class);
        } finally {
            response.close();
        }
    }
}
