package com.obterel.yuerbao.utils;

import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostOverrideInterceptor implements Interceptor {

    /**
     * Maps a debug channel number to the setting (system property) naming the host, "host:port",
     * that replaces the request's authority.
     */
    private ArrayMap<Integer, String> hostOverrides = new ArrayMap<>();

    public HostOverrideInterceptor() {
        // 配置 channel 对应的 host: the development network, a setting of the run
        hostOverrides.put(10, "yuerbao.devnet.host");
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        // Read on every request, so a channel or host change takes effect without rebuilding the client.
        int channel = PreferenceUtils.getInt(AndroidUtils.getAppContext(), "net_channel_debug");
        String destHost = hostOverrides.containsKey(channel) ? System.getProperty(hostOverrides.get(channel)) : null;

        // A non-empty "mock" value sends the request on unchanged, whatever channel is set.
        if (!TextUtils.isEmpty(request.header("mock"))) {
            response = chain.proceed(chain.request());
        } else if (!TextUtils.isEmpty(destHost)) {
            Uri originalUri = Uri.parse(request.url().toString());
            // The development network speaks plain http; encodedAuthority replaces both host and port;
            // path and query stay as they were.
            String url = originalUri.buildUpon().scheme("http").encodedAuthority(destHost).toString();
            Request.Builder builder = request.newBuilder();
            // The original host name and the channel go along with the rewritten request, e.g.
            // "HX-BETA=10" for channel 10.
            builder.header("host", originalUri.getHost());
            builder.header("Cookie", "HX-BETA=" + channel);
            builder.url(url);
            response = chain.proceed(builder.build());
        } else {
            response = chain.proceed(chain.request());
        }
        return response;
    }

    /**
     * 获取由于调试因素而被修改的网络通道。
     * <p>
     * 主要用于调试时替换 host.
     *
     * @return 如果调试 channel 已经设置，则返回 true
     */
    public static boolean isNetChannelDebug() {
        // True only for a positive stored channel. The -1 written on disable reads as false.
        return PreferenceUtils.getInt(AndroidUtils.getAppContext(), "net_channel_debug") > 0;
    }

    /**
     * 配置网络通道专用于调试
     */
    public static void setNetChannelDebug(boolean enable) {
        // 当前仅仅提供开发网的 channel
        PreferenceUtils.putInt(AndroidUtils.getAppContext(), "net_channel_debug", enable ? 10 : -1);
    }
}
