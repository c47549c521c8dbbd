/*
 * Runs a WeChat login through the open SDK using static state. login keeps the activity softly,
 * creates and registers the API once, sends an auth request and stores the hybrid callback.
 * handleResponse must then receive the SDK's response. On success it sends the code through
 * WeChatBindRequest and reports the server result; otherwise it reports the error. It then drops
 * the API object. Each path clears the callback after invoking it, and reset clears the remaining
 * state. Since every field is static, a second login replaces the pending callback of the first.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.share.ShareConfig;
import com.valsaro.android.share.util.ShareUtil;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.yuerbaobase.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.SoftReference;

public class WxLoginHelper {
    /**
     * Set only after a request is sent, and cleared first thing in handleResponse whatever the
     * response is.
     */
    private static boolean authInProgress = false;
    static void finishLoading(){
        dismissLoadingDialog();
    }

    private static HybridCallback pendingCallback;
    private static IWXAPI wxApi;
    /**
     * Soft so the helper does not pin the activity; it is read only to dismiss that activity's
     * loading dialog.
     */
    private static SoftReference<Activity> activityRef;

    public static void login(Activity activity, HybridCallback hybridCallback) {
        activityRef = new SoftReference<>(activity);
        ensureWxApi(activity);
        // Returning here leaves the callback unstored, so it is never invoked for this call.
        if (!wxApi.isWXAppInstalled()) {
            ShareUtil.showToast(activity, "您还没有安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        wxApi.sendReq(req);
        // Stored after sendReq, so handleResponse must run after login has returned to find it.
        pendingCallback = hybridCallback;
        authInProgress = true;
    }

    private static void ensureWxApi(Context context) {
        if (wxApi == null) {
            // Uses the application context, so the cached API object does not hold the activity.
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), ShareConfig.getWeixinAppId(), false);
            wxApi.registerApp(ShareConfig.getWeixinAppId());
        }
    }

    public static boolean handleResponse(BaseResp baseResp) {
        authInProgress = false;
        // A response that is not an auth response, or that arrives with no pending callback,
        // returns false. The API is dropped either way, so the next login creates a fresh one.
        if (pendingCallback == null || !(baseResp instanceof SendAuth.Resp)) {
            wxApi = null;
            return false;
        }
        // Copies the response through a Bundle to get a typed SendAuth.Resp.
        Bundle bundle = new Bundle();
        baseResp.toBundle(bundle);
        SendAuth.Resp authResp = new SendAuth.Resp(bundle);
        if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
            new WeChatBindRequest(authResp.code)
                    .setCallback(new ResultCallback<ApiError>() {
                        @Override
                        public void onSuccess(ApiError result) {
                            // Null-checked because reset may clear the callback before the network
                            // reply arrives. A successful server result reports no error, and a
                            // failed one reports code 1 with the server message.
                            if (pendingCallback != null) {
                                pendingCallback.actionDidFinish(result.isSuccess() ? null
                                        : new HybridResult(1, result.mMessage), null);
                                pendingCallback = null;
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            String message = TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage();
                            if (pendingCallback != null) {
                                // Network failures report code 2 with the exception message, or ""
                                // when it has none.
                                pendingCallback.actionDidFinish(new HybridResult(2, message), null);
                                pendingCallback = null;
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Runs after either outcome, so the loading dialog closes on both
                            // paths.
                            finishLoading();
                        }
                    }).enqueue();
        } else if (authResp.errCode == -5) {
            dismissLoadingDialog();
            ToastUtils.showToastById(R.string.login_not_weixin_support);
        } else if (authResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            dismissLoadingDialog();
            ToastUtils.showToastById(R.string.cancel_weixin_bind);
        } else {
            dismissLoadingDialog();
        }
        // Every non-OK code reports code 2 with errStr, or "" when empty. The OK path leaves the
        // callback for the bind request's listener.
        if (authResp.errCode != BaseResp.ErrCode.ERR_OK) {
            pendingCallback.actionDidFinish(new HybridResult(2,
                    TextUtils.isEmpty(authResp.errStr) ? "" : authResp.errStr), null);
            pendingCallback = null;
        }
        wxApi = null;
        return true;
    }

    /**
     * Does nothing when the activity has been collected or destroyed, or is not a BaseActivity.
     */
    private static void dismissLoadingDialog() {
        Activity activity =  null;
        if(activityRef != null){
            activity = activityRef.get();
        }
        if (activity instanceof BaseActivity && !AndroidUtils.isActivityDestroyed(activity)) {
            ((BaseActivity) activity).dismissLoadingDialog();
        }
    }

    public static boolean isAuthInProgress() {
        return authInProgress;
    }

    /**
     * authInProgress is left as it was.
     */
    public static void reset() {
        pendingCallback = null;
        wxApi = null;
        dismissLoadingDialog();
        if(activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }
}
