/*
 * Hands the page the current login state as a text fragment of quoted key-value pairs, or null
 * data when no user is logged in. generateResult appends session, ts, udid and uid to the text
 * while putting the same values into SignParams. It then adds a sign value computed by Md5Utils
 * over signParams.toSignString(true).
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.UserInfo;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.net.interceptor.SignParams;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.Md5Utils;
import com.valsaro.android.utils.TimeUtils;

import org.json.JSONObject;

/**
 * 客户传入登录态信息
 */
public class HybridActionLogin implements HybridAction{
    private HybridCallback mCallback;

    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        if (AccountManager.getInstance().isLoggedIn()) {
            hybridCallback.actionDidFinish(null, generateResult());
        } else {
            hybridCallback.actionDidFinish(null, null);
        }
    }

    private String generateResult() {
        // The fragment has no enclosing braces, shaped like
        // "session":"s","ts":123,"udid":"d","uid":"7","sign":"..."; ts is written as a bare number
        // while uid is quoted.
        StringBuilder sb = new StringBuilder();
        SignParams signParams = new SignParams();
        String session = AccountManager.getInstance().getSession();
        sb.append("\"session\":\"").append(session).append("\"");
        // Each value goes into SignParams exactly as it is written to the text, so the sign covers
        // the same session, ts, udid and uid that the page receives.
        signParams.putParam("session", session);
        long ts = TimeUtils.serverTimeElapsed(0L);
        sb.append(",\"ts\":").append(ts);
        signParams.putParam("ts", String.valueOf(ts));
        String udid = DeviceUtils.getOpenUdid(AndroidUtils.getAppContext());
        sb.append(",\"udid\":\"").append(udid).append("\"");
        signParams.putParam("udid", udid);
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // A missing UserInfo yields uid 0, both in the text and in the signed values.
        int uid = userInfo == null ? 0 : userInfo.mUId;
        sb.append(",\"uid\":\"").append(uid).append("\"");
        signParams.putParam("uid", String.valueOf(uid));
        sb.append(",\"sign\":\"").append(Md5Utils.md5WithSalt(signParams.toSignString(true), true)).append("\"");
        return sb.toString();
    }

}
