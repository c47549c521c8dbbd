package com.obterel.yuerbao.weex;

import android.os.Bundle;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.weex.utils.WeexAnalyser;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXRenderStrategy;
import com.taobao.weex.WXSDKInstance;
import com.valsaro.android.base.activity.BaseActivity;

/**
 * Weex page: renders the weex bundle named by the "url" extra (routes bb/base/weex and weex). Its
 * instance hands this activity to the "hybrid" module (HBHybrid) as the context of the page's
 * actions, so HybridActionClose can close it. A render failure is reported to WeexAnalyser.
 */
@Router(bundleName = "YbBase", value = {"bb/base/weex", "weex"})
public class WXDevActivity extends BaseActivity implements IWXRenderListener {

    private WXSDKInstance wxInstance;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        wxInstance = new WXSDKInstance(this);
        wxInstance.registerRenderListener(this);
        wxInstance.renderByUrl(getPackageName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        setContentView(view);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        WeexAnalyser.collectException(url, msg, errCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wxInstance.onActivityDestroy();
    }
}
