package com.valsaro.android.net;

/**
 * A gateway request whose extra parameters travel in the query string.
 */
public class ApiRequest<T> extends BaseApiRequest<T> {

    public ApiRequest addExtraParam(String key, Object value) {
        addQueryParam(key, value);
        return this;
    }
}
