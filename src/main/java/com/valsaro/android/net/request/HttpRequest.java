package com.valsaro.android.net.request;

import com.valsaro.android.net.BaseApiRequest;

import okhttp3.HttpUrl;

/**
 * A GET on a full url (not the gateway) whose answer is the raw text. The url goes out as a URI
 * allows: characters a URI doesn't take (the raw JSON that AdManager appends as client_info) are
 * percent-encoded, as a server decodes them.
 */
public class HttpRequest extends BaseApiRequest<String> {

    public HttpRequest(String url) {
        setUrl(HttpUrl.get(url).uri().toString());
        // Not a gateway method: SignInterceptor leaves the url unsigned.
        setApiType(1);
    }

    public void setSync(boolean sync) {
        if (sync) {
            useSyncCallback();
        }
    }

    public void skipCache() {
        forceRefresh();
    }

    public void setCacheExpireSeconds(int seconds) {
        setCacheTime(seconds);
    }
}
