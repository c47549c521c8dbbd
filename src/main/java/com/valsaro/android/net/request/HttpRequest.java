package com.valsaro.android.net.request;

import com.valsaro.android.net.BaseApiRequest;

/**
 * A GET on a full url (not the gateway) whose answer is the raw text.
 */
public class HttpRequest extends BaseApiRequest<String> {

    public HttpRequest(String url) {
        setUrl(url);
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
