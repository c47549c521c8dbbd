/*
 * Turns a latitude and longitude into address data through ReverseGeocodeRequest and reports the
 * parsed result to a ReverseGeocodeCallback. The response arrives wrapped in a function call. The
 * handler strips the wrapper and parses the inner JSON with Gson into ReverseGeocodeResponse. It
 * reports success only for status 0 with a non-null result. Each started request is kept in a list
 * so cancelAll can stop those still running.
 */
package com.obterel.yuerbao.time.edit.geo;

import android.util.Log;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ReverseGeocoder {
    private static String[] apiKeys = {"YOUR_BAIDU_AK"};
    // 取一个随机key
    private static String apiKey = apiKeys[new Random().nextInt(apiKeys.length)];

    /**
     * Requests are added on each lookup and never removed, so cancelAll also visits finished ones
     * and skips them through isFinished.
     */
    private List<BaseApiRequest> pendingRequests = new ArrayList<>();

    /**
     * 根据经纬度来反解析出地址信息
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param callback  回调
     */
    public void reverseGeocode(double latitude, double longitude, final ReverseGeocodeCallback callback) {
        // Location is sent as "latitude,longitude"; for example, 31.2 and 121.5 give "31.2,121.5".
        ReverseGeocodeRequest request = new ReverseGeocodeRequest(latitude + "," + longitude);
        pendingRequests.add(request);
        request.setCallback(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("onSuccess", result);
                // The body has a wrapper such as renderReverse({...}); the JSON sits after the
                // first '(' and before the final character. For example, in
                // "renderReverse({"status":0})" leftIndex is 13, so the substring runs from 14 to
                // length-1 and drops the closing parenthesis.
                int leftIndex = result.indexOf("(");
                int rightIndex = result.indexOf(")");
                ReverseGeocodeResponse response = null;
                // A '(' at index 0 or missing, or no ')' after it, leaves response null, which is
                // reported as failure.
                if (rightIndex > leftIndex && leftIndex > 0) {
                    result = result.substring(leftIndex + 1, result.length() - 1);
                    response = GsonUtils.fromJson(result, ReverseGeocodeResponse.class);
                }
                if (callback != null) {
                    if (response != null && response.result != null && response.status == 0) {
                        callback.onSuccess(response.result);
                    } else {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFinish() {

            }
        }).enqueue();
    }

    /**
     * Cancels only requests that are non-null and not yet finished; the list itself is left
     * unchanged.
     */
    public void cancelAll() {
        for (BaseApiRequest request : pendingRequests) {
            if (request != null && !request.isFinished()) {
                request.cancel();
            }
        }
    }
}
