/*
 * Background service that either checks a remote endpoint for a newer version or downloads a given
 * update. onStartCommand routes each start by its extras: a running download only yields a toast,
 * an attached UpdateInfo starts a DownloadTask on a new thread, and otherwise CheckUpdateTask runs
 * on a single-thread executor. The check compares the server's code with the installed version
 * code, then shows UpdateDialogActivity or downloads silently on Wi-Fi. The static sInstance, set
 * in onCreate and cleared in onDestroy, is the context those tasks use.
 */
package com.obterel.yuerbao.hybrid.update;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;

import com.valsaro.android.net.request.HttpRequest;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AutoUpdateService extends Service {

    private boolean enabled;
    private boolean downloading;
    private boolean showNotification;
    /**
     * One thread and an unbounded queue, so repeated checks run one after another rather than in
     * parallel.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 5,TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private static AutoUpdateService sInstance;

    public AutoUpdateService() {
        this.enabled = true;
    }

    public static AutoUpdateService getInstance() {
        return sInstance;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public int onStartCommand(Intent intent, int flag, int startId) {
        boolean showToast = false;
        this.showNotification = false;
        UpdateInfo info = null;
        if (intent != null) {
            showToast = intent.getBooleanExtra("showtoast", false);
            this.showNotification = intent.getBooleanExtra("notification", false);
            if (intent.getParcelableExtra("info") != null) {
                info = (UpdateInfo) intent.getParcelableExtra("info");
            }
        }
        // downloading is only read here; it changes through setDownloading.
        if (this.isDownloading()) {
            if (showToast) {
                ToastUtils.showShortToast("正在下载");
            }
        } else if (info != null && intent != null) {
            // needAutoInstall defaults to true when the extra is absent.
            this.startDownload(info, intent.getBooleanExtra("needAutoInstall", true));
        } else {
            this.checkUpdate(showToast);
        }
        // With START_STICKY the system may restart a killed service with a null intent, which
        // falls through to a check without toast.
        return START_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        sInstance = null;
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void checkUpdate(boolean showToast) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new CheckUpdateTask().executeOnExecutor(executor, showToast);
        } else {
            new CheckUpdateTask().execute(showToast);
        }
    }

    private void startDownload(UpdateInfo info, boolean needAutoInstall) {
        // sInstance equals this while the service is alive, since onCreate sets it.
        DownloadTask task = new DownloadTask(info, sInstance, needAutoInstall);
        new Thread(task).start();
    }

    private class CheckUpdateTask extends AsyncTask<Boolean, Long, UpdateInfo> {

        protected UpdateInfo doInBackground(Boolean... param) {
            return this.requestUpdateInfo(param);
        }


        protected void onPostExecute(UpdateInfo result) {
            this.handleResult(result);
        }

        protected UpdateInfo requestUpdateInfo(Boolean... param) {
            UpdateInfo updateInfo;
            try {
                String url = "https://api.example/resource/check_update-android.html";
                HttpRequest request = new HttpRequest(url);
                String response = request.execute();
                UpdateWrapper wrapper = GsonUtils.fromJson(response, UpdateWrapper.class);
                updateInfo = wrapper.updateInfo;
                // param[0] is the showToast flag from checkUpdate, copied onto the result so
                // handleResult knows the check was user-requested.
                if (!param[0]) {
                    updateInfo.showToast = false;
                }else{
                    updateInfo.showToast = true;
                }
            } catch (Exception exception) {
                updateInfo = null;
            }
            return updateInfo;
        }

        protected void handleResult(UpdateInfo updateInfo) {
            super.onPostExecute(updateInfo);

            if (updateInfo != null) {
                int currentCode = AppInfoUtils.getAppVersionCode(AndroidUtils.getAppContext());
                if (updateInfo.code > currentCode) {
                    // Sticky, so subscribers that register after this post still receive the
                    // latest info.
                    EventBus.getDefault().postSticky(updateInfo);
                    if (updateInfo.showToast) {
                        Intent updateIntent = new Intent(sInstance, UpdateDialogActivity.class);
                        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        updateIntent.putExtra("update_info", (Parcelable) updateInfo);
                        updateIntent.putExtra("notification", showNotification);
                        sInstance.startActivity(updateIntent);
                    } else if (NetworkUtils.isWifi(sInstance)) {
                        startDownload(updateInfo, true);
                    }
                } else if (updateInfo.showToast) {
                    ToastUtils.showShortToast("没有新版本");
                }
            }
        }

    }
}
