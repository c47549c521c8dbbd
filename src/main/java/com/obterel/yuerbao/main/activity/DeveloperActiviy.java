/*
 * Developer settings screen, routed as "yb/main/developer", that shows device and account
 * identifiers and exposes switches for debug behaviour. Most checkboxes start from a saved
 * preference or a static flag. When toggled, they save the new state or apply it at once to a
 * static setting such as HttpClientManager, WebViewFragment.cacheDisabled or
 * YuerbaoAnalyseConfig.testServer, and many do both. Other controls request camera permission
 * before scanning a QR code, inject a test push, open BuildInfoActivity or send an action URL. A
 * scanned result is first tried as a URL route and only then as an action.
 */
package com.obterel.yuerbao.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.YuerbaoAnalyseConfig;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.hybrid.WebViewFragment;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.request.TestUserRequest;
import com.obterel.yuerbao.push.PushManager;
import com.obterel.yuerbao.utils.HostOverrideInterceptor;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

/**
 * 开发者模式
 */
@Router(bundleName = "Main", value = "yb/main/developer")
public class DeveloperActiviy extends SwipeBackActivity {
    /**
     * Read from LogUtils.debugEnabled once, at class load. The dev checkbox below changes
     * LogUtils.debugEnabled but never this field.
     */
    public static boolean developerMode = LogUtils.debugEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);

        setCenterTitle("开发者模式");

        TextView tvUserId = (TextView) findViewById(R.id.tv_channel);
        // The user info from AccountManager must be non-null here, because mUId is read from it
        // directly; each value goes on its own line of one text block.
        tvUserId.setText("uid:" + AccountManager.getInstance().getUserInfo().mUId + "\ndeviceId:" + DeviceUtils.getOpenUdid(this) +
                "\n渠道:" + AppInfoUtils.getChannel(this) +
                "\n版本号:" + AppInfoUtils.getAppVersionCode(this) +
                "\npush_token:" + PreferenceUtils.getString(this, "push_token") +
                "\npush_type:" + PreferenceUtils.getInt(this, "push_type"));

        // Camera permission is requested through CameraPermissions, and the grant result is handed
        // back to it in onRequestPermissionsResult.
        findViewById(R.id.tv_qrcode).setOnClickListener(v -> {
            CameraPermissions.requestCamera(DeveloperActiviy.this);
        });

        findViewById(R.id.tv_cache).setOnClickListener(v -> {
            // 清空缓存
            PreferenceUtils.getPrefs(mContext).edit().clear().apply();
        });
//打开关闭数据分析
        final CheckBox cb = (CheckBox) findViewById(R.id.tv_analyse);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Created on the first check and kept across later toggles, so the float windows are
            // built only once per listener. As used below, index 0 runs on check, 1 runs on
            // uncheck, and 2 runs after each new analytics message.
            private ParamRunnable[] runnables = null;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (runnables == null) {
                        runnables = FloatWindowFactory.createFloatWindows(getApplication());
                    }
                    // 控制浮窗显隐
                    runnables[0].run();

                    AnalyseAgent instance = (AnalyseAgent) AnalyseAgent.peekInstance();
                    // Each analytics message is appended to the "msg_list" ArrayList held in
                    // runnables[2].params, which is created on the first message. runnables[2] is
                    // rerun after every append, so the list keeps growing for as long as the
                    // switch stays on.
                    instance.setListener(msg -> {
                        // 锁住其中一个浮窗的lock, 同时处理多线程情况
                        synchronized (runnables[2].params) {
                            if (runnables[2].params.get("msg_list") == null) {
                                runnables[2].params.put("msg_list", new ArrayList<String>());
                            }
                            //noinspection unchecked
                            ((ArrayList<String>) runnables[2].params.get("msg_list")).add(msg);
                            runnables[2].run();
                        }
                    });
                } else {
                    ((AnalyseAgent) AnalyseAgent.peekInstance()).setListener(null);
                    // runnables stays null if the box was never checked, in which case there are
                    // no windows to hide.
                    if (runnables != null) {
                        runnables[1].run();
                    }
                }
            }
        });


//打开关闭开发者模式
        final CheckBox develeper = (CheckBox) findViewById(R.id.tv_dev);
        // Stored under "dosomethings" and also applied to LogUtils.debugEnabled for the running
        // process.
        develeper.setChecked(PreferenceUtils.getBoolean(mContext, "dosomethings"));
        develeper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean(mContext, "dosomethings", isChecked);
                LogUtils.debugEnabled = isChecked;
            }
        });
        final CheckBox channel = (CheckBox) findViewById(R.id.tv_channel_10);
        // This switch reads its state from HostOverrideInterceptor and writes it back there; it is
        // not saved to preferences on this screen.
        channel.setChecked(HostOverrideInterceptor.isNetChannelDebug());
        channel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //切换debug/release
                HostOverrideInterceptor.setNetChannelDebug(isChecked);
            }
        });
//切换环境
        CheckBox cbAnalyse = (CheckBox) findViewById(R.id.cb_analyse);
        // testServer, and cacheDisabled below, are static fields set in memory only; nothing on
        // this screen saves them.
        cbAnalyse.setChecked(YuerbaoAnalyseConfig.testServer);
        cbAnalyse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                YuerbaoAnalyseConfig.testServer = isChecked;
            }
        });

        CheckBox cbHybridCache = (CheckBox) findViewById(R.id.cb_disable_hybrid_cache);
        cbHybridCache.setChecked(WebViewFragment.cacheDisabled);
        cbHybridCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WebViewFragment.cacheDisabled = isChecked;
            }
        });

        CheckBox cbTrustAllCertificate = (CheckBox) findViewById(R.id.cb_trust_all_certificate);
        // The next switches save their key and apply the change to the running client at once.
        // Note the inverted flags: disable_https calls setHttpsEnabled(!isChecked), and
        // disable_dns calls setDnsEnabled(!isChecked) and ImageLoader.setDnsEnabled(!isChecked).
        cbTrustAllCertificate.setChecked(PreferenceUtils.getBoolean(mContext, "trust_all_certificate"));
        cbTrustAllCertificate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean(mContext, "trust_all_certificate", isChecked);
                HttpClientManager.ignore(isChecked);
            }
        });

        CheckBox cbDisableHttps = (CheckBox) findViewById(R.id.cb_disable_https);
        cbDisableHttps.setChecked(PreferenceUtils.getBoolean(mContext, "disable_https"));
        cbDisableHttps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean(mContext, "disable_https", isChecked);
                HttpClientManager.setHttpsEnabled(!isChecked);
            }
        });

        CheckBox cbDisableDns = (CheckBox) findViewById(R.id.cb_disable_dns);
        cbDisableDns.setChecked(PreferenceUtils.getBoolean(mContext, "disable_dns"));
        cbDisableDns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean(mContext, "disable_dns", isChecked);
                HttpClientManager.setDnsEnabled(!isChecked);
                ImageLoader.setDnsEnabled(!isChecked);
            }
        });

        CheckBox cbApolloTest = (CheckBox) findViewById(R.id.cb_apollo_test);
        cbApolloTest.setChecked(PreferenceUtils.getBoolean(mContext, "apollo_test"));
        cbApolloTest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved before the request is sent, so the stored flag matches
                // the switch even when the request fails.
                PreferenceUtils.putBoolean(mContext, "apollo_test", isChecked);
                TestUserRequest requestTask = new TestUserRequest(isChecked);
                requestTask.setCallback(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A toast appears only when the response parses to an integer above 0;
                        // errors give no feedback.
                        if (AndroidUtils.parseInt(result) > 0) {
                            ToastUtils.showShortToast("操作成功");
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                requestTask.enqueue();
            }
        });
    }

    /**
     * Starts the scanner through an implicit intent action with request code 100, the same code
     * onActivityResult checks. If no activity handles the action, the exception is printed and
     * nothing else happens.
     */
    void scanQrCode() {
        try {
            Intent qrCodeIntent = new Intent("com.valsaro.android.qrcode.scan");
            startActivityForResult(qrCodeIntent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The denied case and the rationale case below both show the same camera permission dialog.
     */
    void showCameraPermissionDenied() {
        PermissionDialogHelper.showPermissionDialog(mContext, R.string.string_permission_camera);
    }

    void showCameraPermissionRationale() {
        PermissionDialogHelper.showPermissionDialog(mContext, R.string.string_permission_camera);
    }

    /**
     * Passes text to PushManager as if it had arrived as a push. If the trimmed input is empty, a
     * built-in JSON sample is used instead, with push_id set to 1011103 plus a random value from 0
     * to 99. Repeated tests therefore get ids between 1011103 and 1011202.
     */
    public void startTestPushNotificationUI(View view) {
        String pushBody = ((EditText) findViewById(R.id.ed_push_body)).getText().toString().trim();
        PushManager.receivePushMessage(TextUtils.isEmpty(pushBody) ? "{\"desc\":\"别忘了与家人sdfsdfsadfasdfasdf一同分享宝宝成长点滴\"" +
                ",\"push_id\":" + (1011103 + new Random().nextInt(100)) + "," +
                "\"push_img\":\"" +
                "http://h0.cdn.example/open/201747/394a5aa0a6951f24_158x58.png\"," +
                "\"res_url\":\"http://b8.cdn.example/upload/time/1710/16/43380889948531_960x600.jpg\"," +
                "\"silent\":0," +
                "\"source\":\"2\"," +
                "\"target\":\"http://m.app.example?beibeiapp_info\\u003d{\\\"target\\\":\\\"yb/tool/index\\\",\\\"ver\\\":\\\"2.0.0\\\",\\\"push_id\\\":10103}\"," +
                "\"title\":\"发现10张新照片可上传\"" +
                ",\"type\":1,\"yeb_type\":1}" : pushBody);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CameraPermissions.onCameraPermissionResult(this, requestCode, grantResults);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 100, the code used by scanQrCode, is handled.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String qrResult = data.getStringExtra("com.valsaro.android.qrcode.result");
            if (!TextUtils.isEmpty(qrResult)) {
                // UrlRouter is tried first. Only if it does not open the text is the text sent as
                // an action, and only when ActionSender has a handler for it; otherwise the scan
                // result is dropped without notice.
                if (!UrlRouter.openUrl(qrResult, mContext)) {
                    if (ActionSender.hasHandler(qrResult)) {
                        ActionSender.send(qrResult);
                    }
                }
            }
        }
    }

    public void printMoment(View view) {
        // Sends a fixed action URL through ActionSender, the same channel scanned QR codes fall
        // back to.
        ActionSender.send("yuerbao://yb/timebook/create");
    }

    /**
     * Opens the list of bundled build.txt assets.
     */
    public void showBuildInfo(View view) {
        startActivity(new Intent(this, BuildInfoActivity.class));
    }
}
