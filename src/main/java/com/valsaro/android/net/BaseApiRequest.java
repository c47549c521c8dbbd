/*
 * Builds an OkHttp request from the params, headers, query params and flags set on this object,
 * runs it once (asynchronously or synchronously) and turns the response into a T through Gson, or
 * returns the raw text when T is String. The setters only fill fields; buildRequest reads them
 * when enqueue or execute first creates the Call, so all configuration must come before that call.
 * parseResponse reads 2xx bodies, throws ApiException for a server error code or a parse failure,
 * and throws ResponseException for any other status. handleSuccess and handleError then report the
 * outcome and deliver it to the callback, on the main thread or, with useSyncCallback, on the
 * delivering thread.
 */
package com.valsaro.android.net;

import android.content.Context;
import android.net.ParseException;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.net.exception.ApiException;
import com.valsaro.android.net.exception.ResponseException;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.net.progress.ProgressListener;
import com.valsaro.android.net.progress.ProgressRequestBody;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.IoUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.Md5Utils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.StatUtils;
import com.valsaro.android.utils.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 基础网络访问类
 *
 * @param <T> 对应的Model类型
 */
public abstract class BaseApiRequest<T extends Object> {

    /**
     * Body parameters: default-type gateway requests append them to the URL, other request types
     * encode them into the body, and signed requests also hash them for the signature header.
     */
    private Map<String, Object> params;
    private Map<String, String> headers;
    /**
     * 查询参数
     */
    private Map<String, Object> queryParams;

    /**
     * May stay null; in that case handleSuccess and handleError deliver nothing, and handleError
     * also skips reporting and the toast.
     */
    private ResultCallback<T> callback;
    // 真正的请求地址
    private String url;
    // gateway地址，也可自定义业务线baseUrl
    private String baseUrl;
    // 接口方法名
    private String method;
    // 是否强刷
    private boolean forceRefresh;
    // 缓存过期时间
    private int cacheTime;
    // 只读取缓存
    private boolean cacheOnly;
    // 上传进度监听
    private ProgressListener progressListener;
    // 是否强制使用https 1: 强制https, 2: 强制http
    private int httpsMode = 0;
    // 接口返回之后，使用同步回调返回给callback。
    private boolean syncCallback = false;
    // 网关、rest接口 0: 网关, 非0: rest
    private int apiType = 0;
    // 强制mock地址
    private String mockUrl;
    // 请求方式，Integer.MAX_VALUE 为默认方式
    private int requestType = Integer.MAX_VALUE;

    // 以下错误消息提示，根据业务控制，默认提示消息
    private boolean showErrorToast = true;
    /**
     * Suppresses statistics events and crash reports only; the error toast is governed by
     * showErrorToast.
     */
    private boolean silent = false;
    /**
     * When true, default-type requests that are neither force-refresh nor cache-only carry the
     * load_cache_if_request_error header.
     */
    private boolean loadCacheOnError = true;
    // 加载框上显示的文字
    private String loadingMessage;

    /**
     * Created lazily, once, under the instance lock; cancel reads it under the same lock.
     */
    private Call call;
    /**
     * When null, buildCall uses the shared client from HttpClientManager.
     */
    private OkHttpClient httpClient;
    /**
     * Makes the request single-use: a second enqueue or execute throws IllegalStateException.
     */
    private boolean executed;
    /**
     * Volatile so that a cancel from any thread is seen by OkHttp's callback threads and by the
     * check after the lock in enqueue and execute.
     */
    private volatile boolean canceled;
    /**
     * Set by handleSuccess, and by handleError when a callback exists, before the callback is
     * delivered.
     */
    private boolean finished;
    /**
     * Bound to the main looper, so posted toasts, login actions and asynchronous callbacks run on
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 异步提交
     */
    public void enqueue() {
        // The executed flag is checked and set under the lock, so of two racing calls only one
        // proceeds. Build errors are captured rather than thrown, so, for example, a missing
        // method reaches the callback as onError followed by onFinish.
        Call _call;
        Exception _error = null;

        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;

            _call = call;
            if (_call == null) {
                try {
                    _call = call = buildCall();
                } catch (Exception e) {
                    _error = e;
                }
            }
        }

        // 构建请求过程抛出异常
        if (_error != null) {
            handleError(_error);
            return;
        }

        // Covers a cancel that arrived before the call existed; the canceled call then fails, and
        // onFailure returns early because canceled is set.
        if (canceled) {
            _call.cancel();
        }

        try {
            _call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    // Once canceled, no callback method runs at all, not even onFinish.
                    if (canceled) {
                        return;
                    }
                    handleError(e);
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    if (canceled) {
                        return;
                    }

                    T result = null;
                    try {
                        // Returns null for a 2xx response with an empty body.
                        result = parseResponse(response);
                    } catch (Exception e) {
                        handleError(e);
                        return;
                    }

                    // A null result is replaced by a fresh T made with its no-arg constructor, so
                    // with T as String an empty body yields "". When T is not a plain Class or
                    // cannot be instantiated, the error is printed and onSuccess receives null.
                    if (result == null) {
                        try {
                            result = (T) ((Class) getType()).newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    handleSuccess(result);
                }

            });
        } catch (SecurityException e) {
            // Failures thrown by enqueue itself go through the same error path as network
            // failures.
            e.printStackTrace();
            handleError(e);
        }
    }

    /**
     * 同步提交
     */
    @SuppressWarnings("unchecked")
    public T execute() throws ApiException, ResponseException, IOException {
        // Same single-use and lazy-build rules as enqueue, but no callback is involved: every
        // exception is logged and then propagates to the caller.
        try {
            Call _call = null;
            synchronized (this) {
                if (executed) {
                    throw new IllegalStateException("Already executed.");
                }

                executed = true;

                _call = call;
                if (_call == null) {
                    _call = call = buildCall();
                }
            }

            if (canceled) {
                _call.cancel();
            }

            // A call canceled before this point makes OkHttp's execute fail, and that failure goes
            // through the catch below.
            return parseResponse(_call.execute());
        } catch (Exception e) {
            e.printStackTrace();
            Context appContext = AndroidUtils.getAppContext();
            // Diagnostics are gathered only when the network is available.
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                // The label is the method name (or the URL when there is no method), then the
                // params map, then "--" and the stack trace.
                StringBuilder customPrintText = new StringBuilder();
                if (!TextUtils.isEmpty(method)) {
                    customPrintText.append(method);
                } else {
                    customPrintText.append(url);
                }

                if (null != params && !params.isEmpty()) {
                    customPrintText.append(params.toString());
                }
                StringWriter sw = null;
                PrintWriter pw = null;
                try {
                    sw = new StringWriter();
                    pw = new PrintWriter(sw, true);
                    e.printStackTrace(pw);
                    customPrintText.append("--" + sw.getBuffer().toString());
                } catch (Exception ex) {
                    // 堆栈信息只是附加内容，获取失败时忽略
                } finally {
                    IoUtils.closeQuietly(sw);
                    IoUtils.closeQuietly(pw);
                }

                // With debug logging on, the label only goes to logcat. Otherwise, unless silent,
                // it is sent as a statistics event whose name depends on the https switch, and the
                // exception goes to the crash reporter.
                if (HttpClientManager.debugLogEnabled) {
                    android.util.Log.e("kExcuteHttpRequestError", "" + customPrintText.toString());
                } else if (!silent) {
                    if (HttpClientManager.getHttpsEnabled()) {
                        StatUtils.trackEventWithLabel("kExcuteHttpRequestError", customPrintText.toString());
                    } else {
                        StatUtils.trackEventWithLabel("kExcuteHttpsRequestError", customPrintText.toString());
                    }
                    CrashReport.postCatchedException(e);
                }
            }
            // Precise rethrow: the exception keeps its original type, which the throws clause
            // permits.
            throw e;
        }
    }

    /**
     * A per-request client, when set, takes precedence over the shared one.
     */
    private Call buildCall() {
        Request request = buildRequest();
        return httpClient != null ?
                httpClient.newCall(request) :
                HttpClientManager.getClient().newCall(request);
    }

    /**
     * Only 2xx responses have their body read; any other status throws ResponseException carrying
     * the status code and message. The body is closed in finally on every path.
     */
    private T parseResponse(Response response) throws ApiException, ResponseException, IOException {
        T result = null;
        String resultString = null;
        ResponseBody body = response.body();
        int statusCode = response.code();
        try {
            // For example, a 204 with an empty body returns null, while a 304 throws
            // ResponseException(304, ...).
            if (statusCode >= 200 && statusCode < 300) {
                resultString = body.string();

                if (TextUtils.isEmpty(resultString)) {
                    return null;
                }

                // The raw text is handed to the optional parser before JSON conversion, whatever T
                // is.
                parseUtData(resultString);

                result = parseJson(resultString);

                // Any non-String result is cast to ApiError. If T is not an ApiError, the
                // ClassCastException is caught, apiError stays null and the result is returned
                // unchanged.
                if (result != null && !(result instanceof String)) {
                    ApiError apiError = null;
                    try {
                        apiError = (ApiError) result;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (apiError != null) {
                        // A non-empty error code becomes an ApiException whose code is parsed from
                        // the string and whose message is the server message followed by "--" and
                        // the method.
                        if (!TextUtils.isEmpty(apiError.mErrorCode)) {
                            throw new ApiException(AndroidUtils.parseInt(apiError.mErrorCode),
                                    apiError.mErrorMsg + "--" + method);
                        }

                        // A positive operation code sends an action URI with operate_code, plus
                        // operate_data when that is present; the result is still returned.
                        if (apiError.mOperationCode > 0) {
                            ActionSender.send("action://operation_support?operate_code=" + apiError.mOperationCode
                                    + (TextUtils.isEmpty(apiError.mOperationData) ? "" : "&operate_data=" + apiError.mOperationData));
                        }
                    }
                }

                return result;
            }


            throw new ResponseException(statusCode, response.message());
        } catch (JsonParseException | NullPointerException | ParseException e) {
            Map<String, String> props = new ArrayMap<>();
            props.put("method", method + "");
            props.put("result", resultString + "");
            props.put("url", url);
            if (!silent) {
                if (HttpClientManager.getHttpsEnabled()) {
                    StatUtils.trackEventWithProps("kHttpsJsonParseException", props);
                } else {
                    StatUtils.trackEventWithProps("kJsonParseException", props);
                }
            }
            throw new ApiException(1001, "数据解析异常，我们会抓紧修复--" + method + "--" + url);
        } finally {
            body.close();
        }
    }

    /**
     * 存在自动化解析类时，把原始返回数据交给它处理
     */
    public void parseUtData(String resultString) {
        // The parser class is looked up by name and its static parse(String) is invoked with a
        // null receiver. When the class is absent, the ClassNotFoundException is caught and
        // printed, so parsing continues.
        try {
            Method m = Class.forName("com.valsaro.minebex.automation.UTDataParser").getMethod("parse", String.class);
            m.invoke(null, resultString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public T parseJson(String jsString) {
        T result = null;
        Type type = getType();
        // For String the raw text is returned unchanged. Any other type goes through the shared
        // Gson with the full generic Type, so a T such as List<Foo> keeps its element type.
        if (type == String.class) {
            result = (T) jsString;
        } else {
            result = GsonUtils.getGson().fromJson(jsString, type);
        }
        return result;
    }

    private void handleError(final Exception error) {
        // With no callback this returns at once: nothing is reported, no toast is shown and
        // finished stays false.
        if (callback == null) {
            return;
        }

        if (error != null) {
            error.printStackTrace();
        }

        StringBuilder errorMessage = new StringBuilder();
        String message = null;
        // ResponseException gives a busy message with the status code. ApiException codes 2 and
        // 100 post a login-dialog action and leave message null, so no toast is shown; other codes
        // use the exception's own message. Connection, timeout and all other exceptions get fixed
        // network texts.
        if (error instanceof ResponseException) {// 针对网络错误
            errorMessage.append(((ResponseException) error).errCode).append("--");
            message = "网络服务繁忙(" + ((ResponseException) error).errCode + ")";
        } else if (error instanceof ApiException) {// 针对服务器返回的错误
            if (2 == ((ApiException) error).code
                    || 100 == ((ApiException) error).code) {
                // 需要重新登录
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ActionSender.send("action://login_dialog");
                    }
                });
            } else {
                message = error.getMessage();
            }
        } else if (error instanceof UnknownHostException
                || error instanceof ConnectException) {
            message = "连接服务器失败，请检查网络设置";
        } else if (error instanceof SocketTimeoutException) {
            message = "网络连接超时，请检查网络设置";
        } else if (error instanceof Exception) {
            message = "网络连接错误，请检查网络设置";
        }
        // The report label is built as prefix, message, "--", method or URL, then the exception
        // message. For example, a 500 for method m gives "500--<busy text>(500)--m" followed by
        // the exception message.
        errorMessage.append(message).append("--");
        if (!TextUtils.isEmpty(method)) {
            errorMessage.append(method);
        } else {
            errorMessage.append(url);
        }
        errorMessage.append(error.getMessage());

        if (!silent) {
            // Reporting needs all of the following: not silent, debug logging off, the network
            // available, and the request not cache-only.
            if (!LogUtils.debugEnabled && NetworkUtils.isNetworkAvailable(AndroidUtils.getAppContext())) {
                // 只读缓存时，无需上报
                if (!cacheOnly) {
                    if (HttpClientManager.getHttpsEnabled()) {
                        StatUtils.trackEventWithLabel("kHttpsNetRequestFailed", errorMessage.toString());
                    } else {
                        StatUtils.trackEventWithLabel("kNetRequestFailed", errorMessage.toString());
                    }
                    CrashReport.postCatchedException(error);
                }
            }
        }

        finished = true;
        final String msg = message;
        // The toast is always posted to the main thread, whatever the callback mode. It is skipped
        // for cache-only requests, when showErrorToast is false, when there is no message, or when
        // the message contains "Socket closed" or "Canceled"; when offline, a no-network text
        // replaces the message.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!cacheOnly) {
                    if (showErrorToast && !TextUtils.isEmpty(msg) && !msg.contains("Socket closed") && !msg.contains("Canceled")) {
                        if (NetworkUtils.isNetworkAvailable(AndroidUtils.getAppContext())) {
                            ToastUtils.showShortToast(msg);
                        } else {
                            ToastUtils.showShortToast("无网络连接，请检查网络设置");
                        }
                    }
                }

            }
        });

        // Sync callbacks run on the thread that delivered the failure. Exceptions thrown by
        // callback methods are reported and never propagate. onFinish is called after onError.
        if (syncCallback) {
            try {
                callback.onError(error);
            } catch (Throwable e) {
                CrashReport.postCatchedException(e);
            }

            try {
                callback.onFinish();
            } catch (Throwable e) {
                CrashReport.postCatchedException(e);
            }
        } else {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        callback.onError(error);
                    } catch (Throwable e) {
                        CrashReport.postCatchedException(e);
                    }

                    try {
                        callback.onFinish();
                    } catch (Throwable e) {
                        CrashReport.postCatchedException(e);
                    }
                }
            });
        }
    }

    /**
     * finished is set before the callback check, unlike the error path. onFinish follows onSuccess
     * in both delivery modes.
     */
    private void handleSuccess(final T result) {
        finished = true;
        if (callback == null) {
            return;
        }
        if (syncCallback) {
            try {
                callback.onSuccess(result);
            } catch (Throwable e) {
                CrashReport.postCatchedException(e);
            }
            try {
                callback.onFinish();
            } catch (Throwable e) {
                CrashReport.postCatchedException(e);
            }
        } else {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        callback.onSuccess(result);
                    } catch (Throwable e) {
                        CrashReport.postCatchedException(e);
                    }
                    try {
                        callback.onFinish();
                    } catch (Throwable e) {
                        CrashReport.postCatchedException(e);
                    }
                }
            });
        }
    }

    /**
     * canceled is set before call is read. A concurrent enqueue that builds the call after this
     * read still sees the flag in its own check and cancels the call itself.
     */
    public void cancel() {
        canceled = true;

        Call _call;

        synchronized (this) {
            _call = call;
        }

        if (_call != null) {
            _call.cancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Reads T from the direct generic superclass, so it works only for a subclass declared like
     * new BaseApiRequest<List<Foo>>() {}, which returns List<Foo>. A subclass declared without
     * type arguments throws.
     */
    public Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return parameterized.getActualTypeArguments()[0];
    }

    public BaseApiRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * A per-request base URL overrides the gateway address from HttpClientManager.
     */
    private String resolveBaseUrl() {
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        return HttpClientManager.getGatewayUrl();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The map is created on first use; repeating a key replaces its value.
     */
    public BaseApiRequest addParam(String key, Object value) {
        if (null == params) {
            params = new ArrayMap<String, Object>();
        }
        params.put(key, value);
        return this;
    }

    public BaseApiRequest addHeader(String key, String value) {
        if (null == headers) {
            headers = new ArrayMap<String, String>();
        }
        headers.put(key, value);
        return this;
    }

    /**
     * Values that are Strings are URL-encoded when they are appended; other values are appended
     * through their toString.
     */
    public BaseApiRequest addQueryParam(String key, Object value) {
        if (null == queryParams) {
            queryParams = new ArrayMap<String, Object>();
        }
        queryParams.put(key, value);
        return this;
    }

    public BaseApiRequest setCallback(ResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public BaseApiRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    /**
     * The same as setMethod; many requests name it so.
     */
    public BaseApiRequest setApiMethod(String method) {
        return setMethod(method);
    }

    /**
     * The same as setCallback; many callers name it so.
     */
    public BaseApiRequest setRequestListener(ResultCallback<T> callback) {
        return setCallback(callback);
    }

    public String getLoadingMessage() {
        return loadingMessage;
    }

    public BaseApiRequest setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
        return this;
    }

    public String getMethod() {
        return this.method;
    }

    /**
     * Makes callbacks run on the thread that delivers the response or failure instead of being
     * posted to the main thread.
     */
    public BaseApiRequest useSyncCallback() {
        this.syncCallback = true;
        return this;
    }

    public BaseApiRequest setApiType(int apiType) {
        this.apiType = apiType;
        return this;
    }

    public final void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /**
     * Both a non-empty mockUrl and debug logging are required.
     */
    private boolean isMockEnabled() {
        return !TextUtils.isEmpty(mockUrl) && HttpClientManager.debugLogEnabled;
    }

    /**
     * Takes precedence over cacheOnly in the default branch of buildRequest.
     */
    public void forceRefresh() {
        this.forceRefresh = true;
    }

    public void cacheOnly() {
        this.cacheOnly = true;
    }

    /**
     * true gives 1 and false gives 2. The initial 0 means "follow the global https switch".
     */
    public void setHttpsMode(boolean httpsMode) {
        this.httpsMode = httpsMode ? 1 : 2;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public BaseApiRequest setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
        return this;
    }

    public BaseApiRequest setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    /**
     * Returns null for the default request type, which is sent as GET. For the multipart type,
     * File values become file parts and String values become fields; other value types are
     * skipped.
     */
    public RequestBody buildRequestBody() {
        RequestBody requestBody = null;
        switch (requestType) {
            // multipart表单，可带文件
            case 2147483643:
                MultipartBody.Builder formBuilder = null;
                formBuilder = new MultipartBody.Builder();
                formBuilder.setType(MultipartBody.FORM);
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        Object value = entry.getValue();
                        if (value instanceof File) {
                            File file = (File) value;
                            // When params also holds a byte[] under "data", every File part sends
                            // those bytes under the file's name instead of the file's contents.
                            // That entry is not itself a File or String, so it adds no part of its
                            // own.
                            byte[] data = (byte[]) params.get("data");
                            if (null != data) {
                                formBuilder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(null, data));
                            } else {
                                formBuilder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(null, file));
                            }
                        } else if (value instanceof String) {
                            formBuilder.addFormDataPart(entry.getKey(), (String) value);
                        }
                        if (HttpClientManager.debugLogEnabled) {
                            android.util.Log.d("value", "value : " + value);
                        }
                    }
                }
                if (progressListener == null) {
                    requestBody = formBuilder.build();
                } else {
                    // Wraps the multipart body so that upload progress reaches the listener.
                    requestBody = new ProgressRequestBody(formBuilder.build(), progressListener);
                }
                break;
            case 2147483644:
            case 2147483645:
            case 2147483646:
                // The urlencoded bytes have a null media type; buildRequest sets the Content-Type
                // header for these types.
                requestBody = RequestBody.create(null, encodeParams(params, "UTF-8"));
                break;
        }

        return requestBody;
    }

    /**
     * Joins URL-encoded key=value pairs with & and then drops the trailing &, so {a:"x y", b:1}
     * becomes "a=x+y&b=1". Null values encode as "null". A null or empty map, or an unsupported
     * encoding, yields an empty array.
     */
    private byte[] encodeParams(Map<String, Object> params, String paramsEncoding) {
        if (params == null) {
            return new byte[0];
        }
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), paramsEncoding));
                encodedParams.append('&');
            }
            int enLen = encodedParams.length();
            if (enLen > 0) {
                return encodedParams.substring(0, enLen - 1).getBytes(paramsEncoding);
            } else {
                return new byte[0];
            }
        } catch (UnsupportedEncodingException uee) {
            return new byte[0];
        }
    }

    /**
     * Writes the final address back into the url field. An explicit url takes precedence;
     * otherwise the address is the base URL with method and parameters.
     */
    public Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        // Mock mode replaces the URL, adds a marker header and later forces the default GET type.
        // Query params are not appended in mock mode.
        if (isMockEnabled()) {
            url = mockUrl;
            builder.addHeader("mock", "mock");
        }
        // 指定了url时，直接在url后拼接查询参数
        if (!TextUtils.isEmpty(url)) {
            String urlTemp = url;
            if (!isMockEnabled() && null != queryParams && !queryParams.isEmpty()) {
                if (!urlTemp.contains("?")) {
                    urlTemp += "?";
                } else {
                    urlTemp += "&";
                }
                for (String key : queryParams.keySet()) {
                    if (queryParams.get(key) instanceof String) {
                        try {
                            urlTemp += (key + "=" + URLEncoder.encode((String) queryParams.get(key), "UTF-8") + "&");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        urlTemp += (key + "=" + queryParams.get(key) + "&");
                    }
                }
                url = urlTemp.substring(0, urlTemp.length() - 1);
            }
        } else {
            // The gateway form requires a method; otherwise IllegalArgumentException is thrown,
            // which enqueue delivers through handleError.
            String baseUrl = resolveBaseUrl();
            if (!TextUtils.isEmpty(method)) {
                String fullUrl = baseUrl + "?method=" + method + "&";
                if (null != queryParams && !queryParams.isEmpty()) {
                    for (String key : queryParams.keySet()) {
                        if (queryParams.get(key) instanceof String) {
                            try {
                                fullUrl += (key + "=" + URLEncoder.encode((String) queryParams.get(key), "UTF-8") + "&");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            fullUrl += (key + "=" + queryParams.get(key) + "&");
                        }
                    }
                }
                // For the default type, body params also go into the URL, appended unencoded
                // through their toString.
                if (requestType == Integer.MAX_VALUE
                        && null != params && !params.isEmpty()) {
                    for (String key : params.keySet()) {
                        fullUrl += (key + "=" + params.get(key) + "&");
                    }
                }
                // Trims the trailing &, so with no extra parameters "base?method=m&" becomes
                // "base?method=m".
                url = fullUrl.substring(0, fullUrl.length() - 1);
            } else {
                throw new IllegalArgumentException("method不能为空");
            }
        }

        // https is used when the global https switch is on or httpsMode is 1. httpsMode 2 always
        // keeps http.
        if (HttpClientManager.getHttpsEnabled() || httpsMode == 1) {
            if (httpsMode != 2) { // 强制使用http的接口不替换为https
                url = url.replace("http://", "https://");
            }
        }

        builder.url(url);
        // The final URL also serves as the request tag.
        builder.tag(url);
        // apiType 0 sends "gate"; any other value sends "rest".
        builder.addHeader("api_type", (apiType == 0) ? "gate" : "rest");
        if (null != headers && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }

        // Mock requests are always sent as plain GET with the default cache handling.
        if (isMockEnabled()) {
            requestType = Integer.MAX_VALUE;
        }

        // The default branch handles GET with its cache options. Every other type sends a body and
        // forces the network.
        switch (requestType) {
            default:
                if (forceRefresh) {
                    builder.cacheControl(CacheControl.FORCE_NETWORK);
                } else if (cacheOnly) {
                    builder.cacheControl(CacheControl.FORCE_CACHE);
                }
                builder.get();
                // The header is added only for a positive cache time; 0 leaves it out.
                if (cacheTime > 0) {
                    builder.addHeader("max_cache_time", String.valueOf(cacheTime));
                }
                // 请求失败时读取缓存
                if (loadCacheOnError && !forceRefresh && !cacheOnly) {
                    builder.addHeader("load_cache_if_request_error", "ok");
                }
                break;
            // 2147483644 sends DELETE with an urlencoded body and 2147483645 sends PUT with one.
            // For 2147483643, the multipart body supplies its own content type.
            case 2147483644:
                builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                builder.delete(buildRequestBody());
                builder.cacheControl(CacheControl.FORCE_NETWORK);
                break;
            case 2147483645:
                builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                builder.put(buildRequestBody());
                builder.cacheControl(CacheControl.FORCE_NETWORK);
                break;
            case 2147483643:
                builder.post(buildRequestBody());
                builder.cacheControl(CacheControl.FORCE_NETWORK);
                break;
            // 带签名的请求体
            case 2147483646:
                builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                // The signature header is computed from the same params that are encoded into the
                // body.
                builder.addHeader("sign_post_body", buildSignBody());
                builder.post(buildRequestBody());
                builder.cacheControl(CacheControl.FORCE_NETWORK);
                break;
        }

        return builder.build();
    }

    /**
     * 对post body的参数做md5签名
     */
    private String buildSignBody() {
        // Returns "" when there are no params or when hashing throws. Otherwise it joins key=value
        // pairs with & in the map's iteration order, with values unencoded, and returns the
        // lowercase MD5 of that string; {a:1} hashes "a=1".
        String body = "";
        if (CollectionUtils.isEmpty(params)) {
            return body;
        }
        if (null != params && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Object[] keys = params.keySet().toArray();
            try {
                for (int i = 0; i < keys.length; i++) {
                    String key = (String) keys[i];
                    sb.append(key);
                    sb.append('=');
                    sb.append(params.get(key));
                    if (i != keys.length - 1) {
                        sb.append('&');
                    }
                }
                if (LogUtils.debugEnabled) {
                    Log.e("BaseApiRequest", sb.toString());
                }
                return Md5Utils.md5(sb.toString()).toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body;
    }
}
