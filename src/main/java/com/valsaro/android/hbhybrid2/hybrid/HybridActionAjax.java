/*
 * Runs an HTTP request for a web page and returns the result through the HybridCallback. When url
 * is the alias "<default-api-url>", the request goes through the private AjaxRequest subclass of
 * HBNetRequest, whose constructor sorts query and form into URL or body parameters. Any other url
 * is sent directly with a new OkHttpClient: query is appended to the URL and form is encoded as
 * the POST body. The alias path parses the reply as a JSON object, then a JSON array, then falls
 * back to the raw string, while the direct path always returns the raw body string.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;
import com.valsaro.android.netlibrary.HBNetRequest;
import com.valsaro.android.netlibrary.callback.NetCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行Ajax请求，可指定url，method（GET或POST），query（Object），form（Object）
 * 请求url遵循如下规则：
 * 1.url为<default-api-url>时：通过HBNetRequest请求，若提供了apiURL则以apiURL为请求地址。
 * 2.其他url：直接进行http请求。
 */
public class HybridActionAjax implements HybridAction {
    public static final String AJAX_API_URL_ALIAS = "<default-api-url>";

    @Override
    public void doAction(JSONObject param, WebView webView, final Context context, final HybridCallback callback) {
        String url = param.optString("url");
        if (TextUtils.isEmpty(url)) {
            callback.respond(HybridResponse.error("url"), null);
            return;
        }
        // The method defaults to GET and is upper-cased, so "post" and "POST" behave the same.
        String method = "GET";
        if (!TextUtils.isEmpty(param.optString("method"))) {
            method = param.optString("method").toUpperCase();
        }
        // 准备query
        JSONObject query = param.optJSONObject("query");
        // 准备form
        JSONObject form = param.optJSONObject("form");

        if (url.equals(AJAX_API_URL_ALIAS)) {
            // 使用默认AJAX地址代理
            String apiUrl = param.optString("apiURL");
            try {
                AjaxRequest ajaxRequest = new AjaxRequest(method, query, form);
                if (!TextUtils.isEmpty(apiUrl)) {
                    String requestAndQueryUrl = apiUrl + "?";
                    if (query != null) {
                        Iterator<String> keys = query.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = String.valueOf(query.get(key));
                            ajaxRequest.addUrlParam(key, value);
                        }
                    }
                    ajaxRequest.setUrl(requestAndQueryUrl);
                }
                ajaxRequest.executeAsync(new NetCallback<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        // Tries a JSONObject first, then a JSONArray, then plain text; an empty
                        // body is passed on as the empty string.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject object = NBSJSONObjectInstrumentation.init(response);
                                callback.respond(null, object);
                            } catch (JSONException e1) {
                                try {
                                    org.json.JSONArray array = NBSJSONArrayInstrumentation.init(response);
                                    callback.respond(null, array);
                                } catch (JSONException e2) {
                                    // 既不是JSONObject,也不是JSONArray,且不为空串,返回字符串
                                    callback.respond(null, response);
                                }

                            }
                        } else {
                            // 为空串
                            callback.respond(null, response);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Error code 1 carries the exception text so the page can see the cause.
                        callback.respond(new HybridResponse(1, "failed, " + e.toString()), null);
                    }
                });
            } catch (JSONException e) {
                callback.respond(HybridResponse.error("query or form, must be Dict"), null);
            }
        } else {
            // 拼接query字符串并加在url后面
            Request.Builder builder = new Request.Builder();
            StringBuilder stringBuilder = new StringBuilder();
            if (query != null) {
                Iterator<String> keys = query.keys();
                if (keys.hasNext()) {
                    if (!url.contains("?")) {
                        url += "?";
                    } else {
                        url += "&";
                    }
                }
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        String v = String.valueOf(query.get(key));
                        stringBuilder.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(v, "UTF-8"));
                        if (keys.hasNext()) {
                            stringBuilder.append("&");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            builder = builder.url(url + stringBuilder.toString());
            // 配置请求
            if (method.equals("GET")) {
                // 配置GET请求
                builder = builder.get();
            } else {
                // 配置POST请求
                MediaType media_type = MediaType.parse("application/x-www-form-urlencoded");
                StringBuilder formBuilder = new StringBuilder();
                // Form pairs are URL-encoded and joined with "&"; a null form sends an empty body.
                if (form != null) {
                    Iterator<String> keys = form.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            String v = String.valueOf(form.get(key));
                            formBuilder.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(v, "UTF-8"));
                            if (keys.hasNext()) {
                                formBuilder.append("&");
                            }
                        } catch (Exception e) {
                            callback.respond(HybridResponse.error(), null);
                        }
                    }
                }

                RequestBody requestBody = RequestBody.create(media_type, formBuilder.toString());
                builder = builder.header("Content-Type", "application/x-www-form-urlencoded");
                builder = builder.post(requestBody);
            }

            // 发起请求
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call = okHttpClient.newCall(builder.build());
            // These callbacks run on OkHttp's background thread, and every failure path reports
            // code 1 with "failed".
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.respond(new HybridResponse(1, "failed"), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        // The body is closed before returning so the connection is released.
                        response.body().close();
                        callback.respond(new HybridResponse(1, "failed"), null);
                        return;
                    }
                    String data;
                    try {
                        data = response.body().string();
                    } catch (IOException e) {
                        callback.respond(new HybridResponse(1, "failed"), null);
                        return;
                    } finally {
                        // response.close runs whether or not reading succeeded, and before the
                        // callback.
                        response.close();
                    }
                    callback.respond(null, data);
                }
            });
        }

    }

    /**
     * HBNetRequest subclass that maps the hybrid parameters onto the inherited bodyParams and
     * urlParams maps and onto the method and request-type setters.
     */
    private static class AjaxRequest extends HBNetRequest<String> {

        /*
         * <p>GET时query放入请求参数</p>
         * <p>POST时query放入url参数，form放入body参数</p>
         * <p>query中的method键用于设置接口方法</p>
         * */
        private AjaxRequest(String method, JSONObject query, JSONObject form) throws JSONException {
            String key;
            String value;
            // Example: GET with query {method:"user.get", id:5} calls setMethod("user.get") and
            // puts id="5" in bodyParams. A method other than GET or POST adds no parameters.
            switch (method) {
                case "GET":
                    if (query != null) {
                        Iterator<String> keys = query.keys();
                        while (keys.hasNext()) {
                            key = keys.next();
                            value = String.valueOf(query.get(key));
                            if (key.equals("method")) {
                                setMethod(value);
                            } else {
                                bodyParams.put(key, value);
                            }
                        }
                    }
                    break;
                case "POST":
                    if (query != null) {
                        Iterator<String> keys = query.keys();
                        while (keys.hasNext()) {
                            key = keys.next();
                            value = String.valueOf(query.get(key));
                            if (key.equals("method")) {
                                setMethod(value);
                            } else {
                                urlParams.put(key, value);
                            }
                        }
                    }
                    if (form != null) {
                        Iterator<String> keys = form.keys();
                        while (keys.hasNext()) {
                            key = keys.next();
                            value = form.getString(key);
                            bodyParams.put(key, value);
                        }
                    }
                    setRequestType(RequestType.POST);
                    break;
                default:
                    break;
            }
        }
    }
}
