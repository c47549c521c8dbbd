/*
 * Returns the logged-in user's identifier, passed through DesCipher.encryptDes, and the user tag
 * under "userId" and "userTag". When no user is logged in, or the object cannot be built, the page
 * gets no error and null data. If encryptDes throws, "userId" is sent as an empty string.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.UserInfo;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.utils.DesCipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class HybridActionGetUserInfo implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        if (AccountManager.getInstance().isLoggedIn()) {
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            int userTag = userInfo.mUserTag;
            String uid="";
            try {
                 uid = DesCipher.encryptDes(String.valueOf(userInfo.mUId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject obj=new JSONObject();
            try {
                obj.put("userId", uid);
                obj.put("userTag", userTag);
                hybridCallback.actionDidFinish(null,obj);
            } catch (JSONException e) {
                e.printStackTrace();
                hybridCallback.actionDidFinish(null, null);
            }
        }else{
            hybridCallback.actionDidFinish(null, null);
        }
    }
}
