/*
 * Builds and runs one OkHttp request from state set through chained setters. Callers fill in
 * either a full url or a method, along with the url, body and header maps and the request type.
 * buildRequest turns this state into an OkHttp Request, calling buildBody for the body types.
 * executeSync or executeAsync then sends it on the request's own client or the shared NetConfig
 * client, keeping the Call so cancel can stop it. The response type T is read from the generic
 * superclass, so results are typed only when a subclass fixes T.
 */
package com.valsaro.android.netlibrary;

import android.text.TextUtils;

import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HBlink net cilent implements of okhttp3
 */
public class HBNetRequest<T> {

    /**
     * Selects how the request is shaped. GET on the method path adds body params to the query.
     * POST, PUT and DELETE send a form-encoded body. UPLOAD sends a multipart body wrapped in
     * UploadRequestBody.
     */
    public static enum RequestType {
        GET,
        POST,
        PUT,
        DELETE,
        UPLOAD;

        RequestType() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }
    }

    /**
     * When this is set, both execute methods use it; when it is null they fall back to
     * NetConfig.getClient().
     */
    public OkHttpClient client;
    /**
     * The Call from the latest execute; cancel reads it and does nothing while it is null.
     */
    private Call call;

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * A single-thread scheduler that runs cancel off the calling thread; each request creates its
     * own.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * baseUrl，未设置时使用默认地址
     */
    protected String baseUrl;
    /**
     * 完全url
     */
    protected String url;
    /**
     * 接口方法名
     */
    protected String method;
    /**
     * 请求是否已经完成
     */
    protected boolean done = false;

    /**
     * 是否强制不使用缓存
     */
    protected boolean noCache = false;
    /**
     * 上传回调
     */
    private com.valsaro.android.netlibrary.upload.UploadListener callback;
    /**
     * 0为"gate"，其他为"rest"
     */
    private int apiType = 0;
    /**
     * Defaults to GET; a mock url forces the type back to GET in buildRequest.
     */
    private RequestType requestType = RequestType.GET;
    //缓存相关
    private boolean useCache = true;

    /**
     * When this is non-empty and mocking is enabled in NetConfig, buildRequest sends the request
     * to this address instead of url.
     */
    private String mockUrl;

    public HBNetRequest() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * A non-empty url is used as is, plus urlParams. It skips baseUrl and the method query, and a
     * GET on this path ignores bodyParams.
     */
    public HBNetRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * These are plain HashMaps, so the order of the query and form pairs built from them is not
     * fixed.
     */
    protected Map<String, Object> bodyParams = new HashMap();
    protected Map<String, Object> urlParams = new HashMap();
    protected Map<String, String> headers = new HashMap();

    /**
     * A null or empty baseUrl falls back to the NetConfig default.
     */
    private String resolveBaseUrl() {
        return !TextUtils.isEmpty(baseUrl) ? baseUrl : NetConfig.getBaseUrl();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Values may be any object. Form and query encoding use String.valueOf, while UPLOAD keeps
     * only File and String values and skips the rest.
     */
    public HBNetRequest addBodyParam(String key, Object value) {
        this.bodyParams.put(key, value);
        return this;
    }

    public HBNetRequest addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }

    public HBNetRequest addUrlParam(String key, Object value) {
        this.urlParams.put(key, value);
        return this;
    }

    /**
     * On the base-url path the method goes into the query as method=..., and whenever it is
     * non-empty it is also sent as a "method" header. RequestFilter checks it before every
     * execute.
     */
    public HBNetRequest setMethod(String method) {
        this.method = method;
        return this;
    }


    protected HBNetRequest setApiType(int apiType) {
        this.apiType = apiType;
        return this;
    }

    public final void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }


    public HBNetRequest setUploadCallback(com.valsaro.android.netlibrary.upload.UploadListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * This only changes GET requests, which then get FORCE_NETWORK; every other type always gets
     * it.
     */
    public void enableNoCache() {
        this.noCache = true;
    }

    /**
     * executeAsync passes this flag to a CacheableCallback listener; buildRequest does not read
     * it.
     */
    public HBNetRequest setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    /**
     * Returns null for GET, so buildRequest calls it only for the types that carry a body.
     */
    public RequestBody buildBody() {
        RequestBody body = null;
        switch (requestType) {

            case POST:
            case DELETE:
            case PUT:
                // The media type is null here; buildRequest adds the Content-Type header
                // separately for these types.
                body = RequestBody.create(null, encodeForm(bodyParams, "UTF-8"));
                break;
            case UPLOAD:
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                multipartBodyBuilder.setType(MultipartBody.FORM);

                if (bodyParams != null) {
                    // Values of other types, including null, are skipped without notice.
                    Iterator entryIterator = bodyParams.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) entryIterator.next();
                        Object value = entry.getValue();
                        if (value instanceof File) {  //上传图片
                            File file = (File) value;
                            RequestBody imageBody = RequestBody.create(null, file);
                            // The file's own name becomes the part's filename, and its content is
                            // read from disk when the body is written.
                            multipartBodyBuilder.addFormDataPart((String) entry.getKey(), file.getName(), imageBody);
                        } else if (value instanceof String) {     //表单提交
                            multipartBodyBuilder.addFormDataPart((String) entry.getKey(), (String) value);
                        }
                    }
                }
                // The multipart body is wrapped together with the upload callback, which stays
                // null if none was set.
                body = new UploadRequestBody(multipartBodyBuilder.build(), this.callback);
                break;
            default:
                break;
        }
        return body;
    }

    /**
     * Builds key=value pairs joined by '&', with both keys and values URL-encoded in the given
     * charset. For example, {a: "x y", b: 1} gives "a=x+y&b=1", in HashMap order. A null or empty
     * map, or an unknown charset, yields an empty array.
     */
    private byte[] encodeForm(Map<String, Object> params, String charset) {

        if (params == null) {
            return new byte[0];
        }

        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(param.getKey(), charset));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(String.valueOf(param.getValue()), charset));
                encodedParams.append('&');
            }

            int length = encodedParams.length();
            if (length > 0) {
                // Drops the trailing '&' left by the loop.
                encodedParams.deleteCharAt(length - 1);
                return encodedParams.toString().getBytes(charset);
            }

            return new byte[0];
        } catch (UnsupportedEncodingException ex) {
        }
        return new byte[0];
    }

    public Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder();
        // A mock url replaces url and is marked with a "mock" header.
        if (hasMockUrl()) {
            this.url = this.mockUrl;
            requestBuilder.addHeader("mock", "mock");
        }

        if (!TextUtils.isEmpty(this.url)) {
            //urlParams处理
            String url = this.url;
            String key;
            // A mock url is used unchanged, without urlParams.
            if (!hasMockUrl() && !this.urlParams.isEmpty()) {
                // Continues an existing query with '&', or else starts one with '?'.
                if (!url.contains("?")) {
                    url = url + "?";
                } else {
                    url = url + "&";
                }

                Iterator iterator = this.urlParams.keySet().iterator();

                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    // Only String values are URL-encoded; other values go in through their string
                    // form, unencoded.
                    if (this.urlParams.get(key) instanceof String) {
                        try {
                            url = url + key + "=" + URLEncoder.encode((String) this.urlParams.get(key), "UTF-8") + "&";
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        url = url + key + "=" + this.urlParams.get(key) + "&";
                    }
                }
                url = url.substring(0, url.length() - 1);
            }
            this.url = url;
            requestBuilder.url(url);
        } else {
            //url处理，拼接url参数
            String url = resolveBaseUrl();
            // Without a url the method is required. This exception leaves buildRequest and so
            // leaves both execute methods too.
            if (TextUtils.isEmpty(this.method)) {
                throw new IllegalArgumentException("method不能为空");
            }
            url = url + "?method=" + this.method + "&";
            if (!this.urlParams.isEmpty()) {
                for (String key : this.urlParams.keySet()) {
                    if (this.urlParams.get(key) instanceof String) {
                        try {
                            url = url + key + "=" + URLEncoder.encode((String) this.urlParams.get(key), "UTF-8") + "&";
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        url = url + key + "=" + this.urlParams.get(key) + "&";
                    }
                }
            }

            // For GET on this path, body params join the query with their String.valueOf values
            // encoded, since the GET request is built without a body.
            if (requestType == RequestType.GET && !this.bodyParams.isEmpty()) {
                for (String key : this.bodyParams.keySet()) {
                    try {
                        url = url + key + "=" + URLEncoder.encode(String.valueOf(this.bodyParams.get(key)), "UTF-8") + "&";
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            url = url.substring(0, url.length() - 1);

            this.url = url;
            requestBuilder.url(url);

        }
        // The final url is used as the tag, so it can be read back from the Call's request.
        requestBuilder.tag(this.url);
        requestBuilder.addHeader("api_type", apiType == 0 ? "gate" : "rest");

        if (!TextUtils.isEmpty(method))
            requestBuilder.addHeader("method", method);

        //headers处理
        if (!this.headers.isEmpty()) {
            // These are added after api_type and method, so an entry with the same name adds a
            // second value instead of replacing them.
            Iterator iterator = this.headers.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                requestBuilder.addHeader(key, this.headers.get(key));
            }
        }

        // Mock requests are always sent as GET, whatever type was set.
        if (hasMockUrl()) {
            this.requestType = RequestType.GET;
        }
        switch (requestType) {
            case PUT:
                requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                requestBuilder.put(buildBody());
                requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
                break;
            case DELETE:
                requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                requestBuilder.delete(buildBody());
                requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
                break;
            case POST:
                requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                requestBuilder.post(buildBody());
                requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
                break;
            case UPLOAD:
                requestBuilder.post(buildBody());
                requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
                break;
            default:
                //如果是强制不从缓存读的话，直接是不用读本地缓存，直接去服务器拿数据
                if (noCache) {
                    requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
                }
                requestBuilder.get();
        }
        return requestBuilder.build();
    }


    /**
     * 取消http请求，已取消时不起作用
     */
    public void cancel() {
        // Does nothing before an execute has created a call, or once that call is cancelled.
        if (call == null || call.isCanceled()) {
            return;
        }
        // The cancel runs on the scheduler thread with no delay, so this method returns without
        // waiting for it.
        scheduler.schedule(new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void run() {
                if (call != null) {
                    call.cancel();
                }
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * 判断该请求是否已完成
     */
    public boolean isDone() {
        return done;
    }

    /**
     * Blocks the caller. It returns null when RequestFilter filters the method, on a non-2xx
     * response, or on an IOException, which is printed. done is set in every case that reaches the
     * call.
     */
    public T executeSync() {
        T result = null;
        if (com.valsaro.android.netlibrary.filter.RequestFilter.isFiltered(method)) {
            return result;
        }
        Request request = buildRequest();
        if (client != null) {
            call = client.newCall(request);
        } else {
            call = NetConfig.getClient().newCall(request);
        }
        Response response = null;

        try {
            response = call.execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory before parsing.
                String body = response.body().string();
                result = parseResponse(body);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            finish();
            if (response != null) {
                response.body().close();
            }
        }
        return result;
    }

    /**
     * Returns at once. The listener receives T's type and this request before the call is queued,
     * and OkHttp calls it back on its own thread. A filtered method returns without ever calling
     * the listener.
     */
    public void executeAsync(com.valsaro.android.netlibrary.callback.RequestCallback listener) {
        if (com.valsaro.android.netlibrary.filter.RequestFilter.isFiltered(method)) {
            return;
        }
        listener.setResponseType(getResponseType());
        listener.setRequest(this);

        // Only a CacheableCallback receives the useCache flag.
        if (listener instanceof com.valsaro.android.netlibrary.callback.CacheableCallback) {
            ((com.valsaro.android.netlibrary.callback.CacheableCallback) listener).setUseCache(this.useCache);
        }

        Request request = buildRequest();
        if (client != null) {
            call = client.newCall(request);
        } else {
            call = NetConfig.getClient().newCall(request);
        }

        call.enqueue(listener);
    }

    /**
     * 检查是否有设置mock url，模拟返回假数据
     */
    private boolean hasMockUrl() {
        // Needs both a non-empty mockUrl and the global NetConfig.mockEnabled switch.
        return !TextUtils.isEmpty(mockUrl) && NetConfig.mockEnabled;
    }

    /**
     * A String response type returns the body unchanged; any other type is parsed by Gson through
     * GsonUtils.
     */
    private T parseResponse(String data) {
        T result;
        if (getResponseType() == String.class) {
            result = (T) data;
        } else {
            result = GsonUtils.fromJsonType(data, getResponseType());
        }
        return result;
    }

    private Type getResponseType() {
        // Reads T from the subclass's declared superclass; for example, class UserReq extends
        // HBNetRequest<User> yields User. A plain new HBNetRequest<User>() has Object, a Class, as
        // its generic superclass, so null is returned.
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof Class<?>) {
            return null;
        }
        ParameterizedType parameterized = (ParameterizedType) superClass;
        return parameterized.getActualTypeArguments()[0];
    }

    /**
     * Only marks the request done for isDone; it neither cancels nor releases anything.
     */
    public void finish() {
        done = true;
    }
}
