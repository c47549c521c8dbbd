/*
 * Builds the gateway request that fetches contact profiles, parsed into C2CContactList.
 * setContacts joins the wanted uids into one query parameter.
 */
package com.obterel.yuerbao.im.request;

import android.text.TextUtils;

import com.obterel.yuerbao.im.model.C2CContactList;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 获取IM联系人信息的请求，多个联系人以"_"连接
 *
 */

public class ContactsRequest extends BaseApiRequest<C2CContactList> {

    public ContactsRequest() {
        setBaseUrl("https://api.shop.example/gw/route");
        setMethod("minebex.im.contacts.get");
        setRequestType(Integer.MAX_VALUE);
    }

    /**
     * Joins non-empty entries with "_" and skips empty or null ones, so {"a", "", "b"} becomes
     * "a_b". The array itself must not be null. If every entry is empty, the parameter is sent as
     * an empty string.
     */
    public ContactsRequest setContacts(String[] contacts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < contacts.length; i++) {
            if (!TextUtils.isEmpty(contacts[i])) {
                // The first kept entry gets no separator, even when earlier entries were skipped.
                if (TextUtils.isEmpty(builder)) {
                    builder.append(contacts[i]);
                } else {
                    builder.append("_").append(contacts[i]);
                }
            }
        }
        addQueryParam("contacts", builder.toString());
        return this;
    }
}
