/*
 * Settings screen that wires its rows to other screens, a store rating link, an account web page,
 * logout and cache clearing. onCreate builds the views and then starts CacheSizeTask, which totals
 * the external cache dir off the main thread and writes the formatted size into cacheSizeView. The
 * clear-cache row empties the image memory cache on the click thread, then runs ClearCacheTask.
 * That task shows a loading dialog, deletes disk caches in the background and finally resets the
 * size label to "0.00MB". Both tasks write cacheSizeView, so initViews must run before either is
 * started.
 */
package com.obterel.yuerbao.main.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.main.activity.DeveloperActiviy;
import com.obterel.yuerbao.main.mine.activity.MyProfileActivity;
import com.obterel.yuerbao.main.utils.SessionUtils;
import com.obterel.yuerbao.utils.UpdateHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

@AnalysePage(pageName = "设置")
@Router(bundleName = "Main", value = {"yb/setting"}, login = true)
public class SettingActivity extends SwipeBackActivity {

    private View personalDataView;
    private View aboutView;
    private View evaluateView;
    private TextView logoutButton;
    private TextView pushMessageView;
    private TextView cacheSizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        setCenterTitle("设置");
        initViews();
        // Started after initViews so cacheSizeView is already set when onPostExecute writes the
        // result.
        AndroidUtils.executeAsync(new CacheSizeTask(), new Object[0]);
    }

    private void initViews() {
        personalDataView = findViewById(R.id.ll_personal_data);
        aboutView = findViewById(R.id.ll_setting_about_yuer);

        //是否有新版本
        View newVersionView = findViewById(R.id.hasNewVersion);
        // Decided once, when the screen is built, so the marker does not change while this screen
        // stays open.
        newVersionView.setVisibility(UpdateHelper.hasNewVersion() ? View.VISIBLE : View.GONE);

        evaluateView = findViewById(R.id.ll_Evaluate);
        logoutButton = (TextView) findViewById(R.id.btn_setting_logout);
        pushMessageView = (TextView) findViewById(R.id.tv_message_push);
        personalDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, MyProfileActivity.class);
                startActivity(intent);
                analyse("我的页面_个人资料");
            }
        });
        pushMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, MessagePushSettingActivity.class);
                startActivity(intent);
                analyse("我的页面_消息通知");
            }
        });
        cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
        findViewById(R.id.tv_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The memory cache is cleared here on the main thread, and the disk work is left
                // to ClearCacheTask.
                ImageLoader.clearMemoryCache(getApplicationContext());
                AndroidUtils.executeAsync(new ClearCacheTask(), new Object[0]);
            }
        });

        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        //评论
        evaluateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app can handle the store URI, startActivity throws
                    // ActivityNotFoundException and a toast is shown instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("market://details?id=com.obterel.yuerbao");
                    intent.setData(uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToastById(R.string.rate_no_market);
                }
            }
        });
        findViewById(R.id.tv_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The configured account page address is used when present, otherwise the built-in
                // default. It is appended as the url parameter of the router's webview route.
                String url = ConfigManager.getString2("setting_account_url", "http://m.babyapp.example/app/safe.html");
                HBRouter.open(SettingActivity.this, "yuerbao://bb/base/webview?url=" + url);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout runs only after the user confirms. The negative button's callback is
                // empty, so cancelling changes nothing.
                new MaterialDialog.Builder(mContext)
                        .content("确定退出登录吗？")
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                SessionUtils.logout(mContext);
                            }
                        })
                        .negativeText("取消")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                            }
                        })
                        .show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving settings turns developer mode off, unless LogUtils.debugEnabled is set.
        if (!LogUtils.debugEnabled) {
            DeveloperActiviy.developerMode = false;
        }
    }

    // Raw AsyncTask: doInBackground runs computeCacheSize on a worker thread, and onPostExecute
    // hands the string to showCacheSize on the main thread, the thread allowed to touch
    // cacheSizeView.
    public class CacheSizeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return computeCacheSize(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showCacheSize((String) result);
        }

        protected String computeCacheSize(Object[] params) {
            // Entries named "glide" and "okhttp" are left out of the total by getDirSize.
            return CacheUtils.formatSize(CacheUtils.getDirSize(getExternalCacheDir()));
        }

        protected void showCacheSize(String size) {
            cacheSizeView.setText(size);
        }
    }

    // onPreExecute, doInBackground and onPostExecute run in that order, so the loading dialog is
    // up before deletion starts and is dismissed only after it ends.
    public class ClearCacheTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return clearCacheInBackground(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onClearFinished((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(R.string.clearing, false);
        }

        /**
         * Any exception is logged and swallowed, and null is always returned, so onPostExecute
         * runs the same way whether or not deletion succeeded. The boolean from deleteDir is not
         * checked.
         */
        protected String clearCacheInBackground(Object... params) {
            try {
                ImageLoader.clearDiskCache(getApplicationContext());
                CacheUtils.deleteDir(getExternalCacheDir());
            } catch (Exception e) {
                Log.e("setting: ", e.toString());
            }
            return null;
        }

        protected void onClearFinished(String result) {
            dismissLoadingDialog();
            // The label is set to the formatSize text for zero bytes rather than measured again.
            cacheSizeView.setText("0.00MB");
            ToastUtils.showToastById(R.string.cache_cleared);
        }
    }


}
