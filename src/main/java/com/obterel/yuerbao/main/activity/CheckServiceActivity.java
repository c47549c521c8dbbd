/*
 * Blocking screen shown while the service is unavailable, registered with the router as
 * "bb/base/downtime" and reachable without login. The user can either log out through SessionUtils
 * or retry. The refresh button sends a CheckServiceRequest, and the screen closes only when the
 * server reports status 1.
 */
package com.obterel.yuerbao.main.activity;

import android.os.Bundle;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.checkservice.CheckServiceRequest;
import com.obterel.yuerbao.checkservice.CheckServiceResult;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.utils.SessionUtils;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ToastUtils;

@Router(bundleName = "Main", value = {"bb/base/downtime"}, login = false)
public class CheckServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_service);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
    }

    // Back is swallowed, so the only ways off this screen are the exit and refresh buttons.
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    private void checkServerStatus() {
        showLoadingDialog("正在检查服务器状态……");
        CheckServiceRequest request = new CheckServiceRequest();
        request.setCallback(new ResultCallback<CheckServiceResult>() {
            @Override
            public void onSuccess(CheckServiceResult ret) {
                // Only status 1 closes the screen; any other value keeps it open and shows a
                // toast.
                if (ret.status == 1) {
                    finish();
                } else {
                    ToastUtils.showShortToast("服务君还在走神");
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShortToast("网络请求异常");
            }

            // The loading dialog opened in checkServerStatus is dismissed here, not in onSuccess
            // or onError.
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
        request.enqueue();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_exit) {
            // Exit clears the session and sends the user to login through SessionUtils.
            SessionUtils.clearSessionAndLogin(this, true);
        } else if (id == R.id.btn_refresh) {
            checkServerStatus();
        }
    }
}
