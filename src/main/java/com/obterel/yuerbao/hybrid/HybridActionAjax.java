/*
 * Performs an HTTP request for the web page and returns the response to it. When url equals
 * AJAX_API_URL_ALIAS, the call goes through the app's API layer as an AjaxRequest queued on the
 * hosting BaseActivity, and JSON replies are checked for operate_code. Any other url is sent
 * straight through the shared OkHttp client. In that case query values are appended to the url,
 * and for non-GET methods the form values are sent as a urlencoded body. Results and errors go
 * back through actionDidFinish.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.action.ActionSender;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.net.ResultCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridActionAjax implements HybridAction {

    // 使用默认API地址
    public static final String AJAX_API_URL_ALIAS = "<default-api-url>";

    @Override
    public void doAction(JSONObject jsonObject, WebView webview, Context context, final HybridCallback callback) {
        String url = jsonObject.optString("url");
        if (TextUtils.isEmpty(url)) {
            callback.actionDidFinish(HybridResult.invalidParam("url"), null);
        } else {
            String method;
            // The method is upper-cased so that "post" matches "POST" below; a missing method
            // means GET.
            if (!TextUtils.isEmpty(jsonObject.optString("method"))) {
                method = jsonObject.optString("method").toUpperCase();
            } else {
                method = "GET";
            }

            JSONObject query = jsonObject.optJSONObject("query");
            JSONObject form = jsonObject.optJSONObject("form");

            if (url.equals(AJAX_API_URL_ALIAS)) { // api接口请求使用AjaxRequest
                String apiURL = jsonObject.optString("apiURL");
                try {
                    // Builds the params from query and form according to the method. A method
                    // other than GET or POST leaves the request with no params and no method name.
                    AjaxRequest request = new AjaxRequest(method, query, form);
                    // When apiURL is given, the query entries are also added as query params and
                    // the request url is set to apiURL.
                    if (!TextUtils.isEmpty(apiURL) && query != null) {
                        Iterator<String> iterator = query.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            request.addQueryParam(key, String.valueOf(query.get(key)));
                        }

                        request.setUrl(apiURL);
                    }
                    // Needs a BaseActivity to queue on and a method name, which AjaxRequest sets
                    // only from a query key named method; otherwise the action reports
                    // operationFailed.
                    if (context instanceof BaseActivity && !TextUtils.isEmpty(request.getMethod())) {
                        request.setCallback(new ResultCallback<String>() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(String result) {
                                if (!TextUtils.isEmpty(result)) {
                                    try {
                                        // The reply is returned as a JSONObject if it parses as
                                        // one, else as a JSONArray, else as the raw string. An
                                        // empty reply is returned as is.
                                        final JSONObject json = new JSONObject(result);

                                        // 返回结果拦截做通用处理
                                        int operateCode = json.optInt("operate_code");
                                        if (operateCode > 0) {
                                            String operateData = json.optString("operate_data");
                                            ActionSender.send("action://operation_support?operate_code=" + operateCode
                                                    + (TextUtils.isEmpty(operateData) ? "" : ("&operate_data=" + operateData)));
                                        }

                                        callback.actionDidFinish(null, json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        try {
                                            callback.actionDidFinish(null, new JSONArray(result));
                                        } catch (JSONException e1) {
                                            e.printStackTrace();
                                            callback.actionDidFinish(null, result);
                                        }
                                    }
                                } else {
                                    callback.actionDidFinish(null, result);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // Failures come back with code 1 and the exception text.
                                callback.actionDidFinish(new HybridResult(1, "failed, " + e.toString()), null);
                            }
                        });

                        ((BaseActivity) context).addRequestToQueue(request);
                    } else {
                        callback.actionDidFinish(HybridResult.operationFailed(), null);
                    }
                } catch (JSONException e) {
                    // A JSONException raised while building the AjaxRequest is reported as
                    // invalidParam.
                    e.printStackTrace();
                    callback.actionDidFinish(HybridResult.invalidParam("query or form, must be Dict"), null);
                }
            } else {
                Request.Builder requestBuilder = new Request.Builder();
                StringBuilder queryString = new StringBuilder();
                // 拼装query值
                if (query != null) {
                    Iterator<String> iterator = query.keys();
                    if (iterator.hasNext()) {
                        if (!url.contains("?")) {
                            url += "?";
                        } else {
                            url += "&";
                        }
                    }
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try {
                            String value = String.valueOf(query.get(key));

                            // Keys and values are URL-encoded as UTF-8, and values are converted
                            // with String.valueOf, so numbers and booleans become their text.
                            queryString.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
                            if (iterator.hasNext()) {
                                queryString.append("&");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                requestBuilder = requestBuilder.url(url + queryString.toString());
                // Only GET is sent without a body. Any other method, such as PUT, is sent as POST
                // with the form body.
                if (method.equals("GET")) {
                    requestBuilder = requestBuilder.get();
                } else {
                    // With no form, the POST body stays empty.
                    String body = "";
                    // 拼装数据
                    StringBuilder postData = new StringBuilder();
                    if (form != null) {
                        Iterator<String> iterator = form.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                String value = String.valueOf(form.get(key));

                                postData.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
                                if (iterator.hasNext()) {
                                    postData.append("&");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.actionDidFinish(HybridResult.operationFailed(), null);
                            }
                        }

                        body = postData.toString();
                    }

                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);

                    requestBuilder = requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
                    requestBuilder =  requestBuilder.post(requestBody);
                }

                // 发送http请求
                HttpClientManager.getClient().newCall(requestBuilder.build()).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        callback.actionDidFinish(new HybridResult(1, "failed"), null);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        // A response outside 2xx has its body closed and reports failure with code
                        // 1. A successful response returns the body text without any JSON parsing.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            callback.actionDidFinish(new HybridResult(1, "failed"), null);
                            return;
                        }
                        String data;
                        try {
                            data = response.body().string();
                        } catch (IOException e) {
                            callback.actionDidFinish(new HybridResult(1, "failed"), null);
                            return;
                        }
                        callback.actionDidFinish(null, data);
                    }
                });
            }
        }
    }

    /**
     * API request whose result is the raw response string. GET puts query entries into params,
     * while POST puts query entries into url query params and form entries into params. For both
     * methods, a query key named method sets the API method name instead of being sent.
     */
    private static class AjaxRequest extends BaseApiRequest<String> {

        private AjaxRequest(String method, JSONObject query, JSONObject form) throws JSONException {
            switch (method) {
                case "GET":
                    if (query != null) {
                        Iterator<String> iterator = query.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = String.valueOf(query.get(key));

                            if (key.equals("method")) {
                                setMethod(value);
                            } else {
                                addParam(key, value);
                            }
                        }
                    }

                    break;
                case "POST":
                    if (query != null) {
                        Iterator<String> iterator = query.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = String.valueOf(query.get(key));

                            if (key.equals("method")) {
                                setMethod(value);
                            } else {
                                addQueryParam(key, value);
                            }
                        }
                    }

                    if (form != null) {
                        Iterator<String> iterator = form.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            addParam(key, form.getString(key));
                        }
                    }

                    setRequestType(2147483646);
                    break;
            }
        }
    }
}
