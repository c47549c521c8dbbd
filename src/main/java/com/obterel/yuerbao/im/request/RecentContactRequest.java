/*
 * Builds the recent-contacts request, parsed into RecentContactReqResult. It sends a Basic
 * Authorization header derived from both tokens, and also sends the first token as the uid query
 * parameter.
 */
package com.obterel.yuerbao.im.request;

import android.util.Base64;

import com.obterel.yuerbao.im.model.RecentContactReqResult;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.Md5Utils;

/**
 * 最近联系人请求
 *
 */

public class RecentContactRequest extends BaseApiRequest<RecentContactReqResult> {

    public RecentContactRequest(String ingToken, String imToken) {
        // HttpClientManager's HTTPS flag picks which of two full endpoint URLs is set.
        if(HttpClientManager.getHttpsEnabled()) {
            setUrl("https://imapi.shop.example/iservice/recentcontact/getContacts");
        } else {
            setUrl("https://ims.csc.shop.example/ims/recentcontact/getContacts");
        }

        setRequestType(Integer.MAX_VALUE);
        // The credentials are "0" + ingToken, a colon, then the lowercased Md5Utils.md5 of
        // ingToken + imToken. trim strips the trailing line break that Base64.DEFAULT appends.
        addHeader("Authorization", ("Basic " + Base64.encodeToString(
                ("0" + ingToken + ":" + Md5Utils.md5(ingToken + imToken).toLowerCase()).getBytes(),
                Base64.DEFAULT)).trim());
        addHeader("Content-Type", "application/json");
        addQueryParam("uid",ingToken);
    }
}
