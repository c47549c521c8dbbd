package com.obterel.yuerbao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obterel.yuerbao.hybrid.WxLoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valsaro.android.share.ShareConfig;
import com.valsaro.android.share.event.ShareResponseEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Where WeChat answers the app (WeChat opens <package>.wxapi.WXEntryActivity). A sign-in answer goes
 * to the web page's account binding when that asked for it (WxLoginHelper), else to the login
 * pages as a ShareResponseEvent of platform 2 (WeChat).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ShareConfig.getWeixinAppId(), false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!WxLoginHelper.handleResponse(resp) && resp instanceof SendAuth.Resp) {
            Bundle data = new Bundle();
            resp.toBundle(data);
            EventBus.getDefault().post(new ShareResponseEvent(2, data));
        }
        finish();
    }
}
