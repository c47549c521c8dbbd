/*
 * Fetches ads for an AdRequest over HTTP and reports them as an AdEvent on the default EventBus.
 * requestAds builds the URL through the registered AdRequests.Provider and optionally saves the
 * raw response per position. parseResponse and the recursive parseJson then turn the response into
 * either a list of AdItem or a map from key to list, and postResult picks what to post. A failed
 * request posts an event with null items.
 */
package com.valsaro.android.ad;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.request.HttpRequest;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告管理类
 * */
class AdManager {

    private static volatile AdManager instance;

    /**
     * Retrieves a singleton instance of this class.
     *
     * @return An instance of this class.
     */
    public static AdManager getInstance() {
        // Double-checked locking on the volatile field, so only one instance is built across
        // threads.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private AdManager() {
        // 删除旧的广告缓存目录
        File adsDiskLruCacheDir = new File(AndroidUtils.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "ads_disk_lru_cache");
        // Removes an older on-disk ad cache directory when the singleton is first built.
        if (adsDiskLruCacheDir.exists()) FileUtils.deleteRecursively(adsDiskLruCacheDir);
    }

    public synchronized void requestAds(final AdRequest request) {
        // Without a provider nothing is requested and no AdEvent is posted.
        if (AdRequests.getProvider() == null) {
            return;
        }

        // 创建request
        String requestUrl = AdRequests.getProvider().buildUrl(request);

        // Parameters are joined with '&', so the provider's URL must already carry a query string.
        String url = requestUrl + "&client_info=" + AppInfoUtils.getCommonParams();

        if (request.babyGender > 0) {
            url += "&baby_gender=" + request.babyGender;
        }

        if (request.babyBirthday > 0) {
            url += "&baby_birthday=" + request.babyBirthday;
        }

        HttpRequest dataRequest = new HttpRequest(url);
        if (request.forceRefresh) {
            dataRequest.skipCache();
        } else {
            // The default cacheTimeMillis of 7,200,000 ms becomes an expiry of 7200 seconds; the
            // int cast truncates sub-second parts.
            dataRequest.setCacheExpireSeconds((int) (request.cacheTimeMillis / 1000));
        }
        // 发起请求
        dataRequest.setCallback(new ResultCallback<String>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String response) {
                // The raw response is stored as text under the position, e.g. "5", before it is
                // parsed.
                if (request.cacheEnabled) {
                    AndroidUtils.getAppContext().getSharedPreferences("com.obterel.yuerbao.ads", Context.MODE_PRIVATE).edit()
                            .putString(request.position + "", response).apply();
                }

                Object data = parseResponse(response);
                postResult(request, data);
            }

            @Override
            public void onError(Exception e) {
                postResult(request, null);
            }

        }).enqueue();
    }

    private Object parseResponse(String response) {
        Object data = null;
        Map<String, String> jsonResult = JsonUtils.parseStringMap(response);
        if (!CollectionUtils.isEmpty(jsonResult)) {
            Iterator<String> iterator = jsonResult.keySet().iterator();
            // Only the first key the map yields is used; its value is the JSON to parse.
            String key = iterator.hasNext() ? iterator.next() : null;
            data = parseJson(jsonResult.get(key));
        }

        return data;
    }

    private Object parseJson(String response) {
        Object data = null;
        if (TextUtils.isEmpty(response))
            return null;

        // Anything not starting with '{' is read as an array, and malformed JSON returns null.
        if (response.startsWith("{")) {
            Map<String, List<AdItem>> jsonResult = new HashMap<>();
            JSONObject object = null;
            try {
                object = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();

                // Nested objects return maps, which are dropped here; only non-empty lists are
                // kept for each key.
                Object result = parseJson(object.optString(key));
                if (result != null) {
                    if (result instanceof List) {
                        List<AdItem> items = (List<AdItem>) result;
                        if (!items.isEmpty()) {
                            jsonResult.put(key, items);
                        }
                    }
                }
            }

            data = jsonResult;
        } else {
            List<AdItem> items = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    String jsonObject = array.getString(i);
                    AdItem item = GsonUtils.fromJson(jsonObject, AdItem.class);
                    Map<String, String> map = JsonUtils.parseStringMap(jsonObject);
                    // Set to an empty map first, so the map is non-null even when the entry cannot
                    // be read as a string map.
                    item.keyAndValueMap = new ArrayMap<>();
                    if (map != null) {
                        item.keyAndValueMap.putAll(map);
                    }
                    items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            data = items;
        }

        return data;
    }

    private void postResult(AdRequest request, Object data) {
        if (data instanceof List) {
            EventBus.getDefault().post(new AdEvent(request.position, (List<AdItem>) data));
        } else if (data instanceof Map && !TextUtils.isEmpty(request.key)) {
            EventBus.getDefault().post(new AdEvent(request.position, ((Map<String, List<AdItem>>) data).get(request.key), request.key));
        } else {
            EventBus.getDefault().post(new AdEvent(request.position, null));
        }
    }
}
