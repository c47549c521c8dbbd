/*
 * Shows the app's about screen: a version label, rows that open web pages in WebActivity, an
 * update check and a hidden developer entry. The developer button appears if the static
 * DeveloperActiviy.developerMode flag is already set, or once enough taps on the webchat row set
 * it. Every clickable view shares this activity's onClick, which branches on the view id.
 */
package com.obterel.yuerbao.main.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.activity.DeveloperActiviy;
import com.obterel.yuerbao.utils.UpdateHelper;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

/**
 * 关于我们界面
 */
@Router(bundleName = "Main", value = {"yb/about"}, login = true)
public class AboutActivity extends SwipeBackActivity implements View.OnClickListener {

    // Counts webchat-row taps for this instance only; it starts at 0 whenever the activity is
    // created again, so the unlock count does not carry over between visits.
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_yuer);
        setCenterTitle("关于育儿宝");
        initViews();
    }

    private void initViews() {

        findViewById(R.id.ll_law).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText(String.format("版本号 V%s", DeviceUtils.getAppVersionName(this)));
        findViewById(R.id.ll_webchat).setOnClickListener(this);
        // The flag is static, so once set it stays on for the rest of the process and the button
        // shows on each later creation of this screen.
        if (DeveloperActiviy.developerMode) {
            findViewById(R.id.btn_develop).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_develop).setOnClickListener(this);
        }
        findViewById(R.id.tv_error_upload).setOnClickListener(this);
        findViewById(R.id.tv_special_notice).setOnClickListener(this);
        findViewById(R.id.ll_checkupdate).setOnClickListener(this);
        findViewById(R.id.tv_privacy_clause).setOnClickListener(this);
        // The new-version label is filled only when an update is known, using the version string
        // kept in preferences under "version".
        if (UpdateHelper.hasNewVersion()) {
            ((TextView) findViewById(R.id.tv_update_version)).setText(getString(R.string.main_click_update_version, PreferenceUtils.getString(mContext, "version")));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_webchat) {
            clickCount++;
            // The test is strictly greater than 15, so the 16th tap unlocks; every tap after that
            // repeats the unlock and the toast.
            if (clickCount > 15) {
                DeveloperActiviy.developerMode = true;
                findViewById(R.id.btn_develop).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_develop).setOnClickListener(this);
                ToastUtils.showShortToast("你已经处于开发者模式");
            }
        } else if (id == R.id.btn_develop) {
            startActivity(new Intent(mContext, DeveloperActiviy.class));
        } else if (id == R.id.tv_error_upload) {
            // Web entries open WebActivity with a url extra and hide_share set to true; most also
            // pass a title extra.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", "https://m.app.example/environment_check.html");
            intent.putExtra("title", "环境诊断");
            intent.putExtra("hide_share", true);
            startActivity(intent);
        } else if (id == R.id.ll_checkupdate) {
            UpdateHelper.checkUpdate(true ,true);
        } else if (id == R.id.ll_law) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", "https://mp.shop.example/hms2_page_n/app/user_agreements.html?page_id=32436");
            intent.putExtra("title", "育儿宝用户使用协议");
            intent.putExtra("hide_share", true);
            startActivity(intent);
        } else if (id == R.id.tv_special_notice) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", "https://m.app.example/help/specialnotice.html");
            intent.putExtra("title", "特别说明");
            intent.putExtra("hide_share", true);
            startActivity(intent);
        } else if (id == R.id.tv_privacy_clause) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", "https://mp.shop.example/hms2_page_n/app/privacy_agreement.html?page_id=32439");
            intent.putExtra("hide_share", true);
            startActivity(intent);
        }
    }

}
