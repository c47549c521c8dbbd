/*
 * Checks a server for a newer build of the host app and drives what follows. requestUpdate posts
 * device and version data as JSON on a background thread and parses the reply with Gson. On the
 * main thread it then either reports failure or hands the response to processResponse.
 * processResponse turns the response, the force flag and the stored show time into a result code.
 * handleResult acts on code 0 by starting a background download, opening UpdateDialogActivity or
 * showing a toast, and passes every code to the registered callback. The dialog calls back into
 * the singleton to download, install or ignore a version, and settings and per-version show times
 * are shared through UpdateConfig.
 */
package com.valsaro.android.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valsaro.android.update.model.UpdateRequest;
import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.DateUtils;
import com.valsaro.android.update.util.DeltaUtils;
import com.valsaro.android.update.util.DeviceInfoUtils;
import com.valsaro.android.update.util.DownloadFileProvider;
import com.valsaro.android.update.util.FileUtils;
import com.valsaro.android.update.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UpdateAgent {
    /**
     * Set only by init. getInstance returns null until init has run, and a later init replaces the
     * agent together with its downloadAgent reference.
     */
    private static UpdateAgent instance;
    private final Context context;
    /**
     * Holds the latest download session, replaced on each startDownload; handleResult asks it
     * whether a download is running.
     */
    private DownloadAgent downloadAgent;
    private UpdateCallback callback = null;

    private UpdateAgent(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new UpdateAgent(context);
    }

    public static UpdateAgent getInstance() {
        return instance;
    }

    public void checkUpdateForce() {
        // 手动检查更新，忽略之前对该版本的忽略设置
        UpdateConfig.setForceCheck(true);
        // With forceCheck set, processResponse yields 0 for any valid update, whatever show time
        // is stored.
        requestUpdate();
    }

    public void checkUpdate() {
        // 静默检查更新
        UpdateConfig.setForceCheck(false);
        // With the flag cleared, processResponse checks the stored show time and may return 10 to
        // stay silent.
        requestUpdate();
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Result codes seen here: 0 means act on the update, 1 means no valid update, 3 means request
     * or parse failure, -1 means the server answered update -1, and 10 means the show time
     * suppresses the dialog. Only 0 leads to UI. The callback receives every code, with a null
     * response for 3 and -1.
     */
    private void handleResult(int result, UpdateResponse response) {
        if (result == 0) {
            try {
                boolean isDownloaded = findDownloadedApk(response) != null;
                // Auto-download runs silently only when it is enabled, no verified APK is present
                // and Wi-Fi is up. An APK already on disk goes to the dialog so it can be
                // installed instead.
                if (UpdateConfig.getAutoDownload() && !isDownloaded && NetworkUtils.hasWifiConnection(context)) {
                    getInstance().startDownload(response);
                } else if (downloadAgent == null || !downloadAgent.getDownloading()) {
                    // Recording the show time now makes a later silent check on the same day
                    // return 10, unless the dialog's checkbox overwrites it.
                    UpdateConfig.saveShowTime(context, response.version_code, System.currentTimeMillis());
                    showDialog(response, isDownloaded);
                } else {
                    Log.i("HBUpdateAgent", "Is updating now.");
                    Toast.makeText(context, R.string.update_is_downloading, Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable t) {
                // Any throwable while deciding or launching is logged, and the callback below
                // still runs.
                Log.e("HBUpdateAgent", "Fail to create update dialog box.", t);
            }
        }
        if (callback != null) {
            callback.onResult(result, response);
        }
    }

    private void requestUpdate() {
        new AsyncTask<Void, Void, UpdateResponse>() {

            @Override
            protected UpdateResponse doInBackground(Void... param) {
                BufferedReader reader = null;
                InputStream is = null;
                HttpURLConnection httpURLConnection = null;
                DataOutputStream wr = null;
                String jsonResult = null;
                UpdateRequest request = buildRequest();
                if (DeviceInfoUtils.isDebugEnabled()) {
                    Log.d("HBUpdateAgent", "request: " + request.toString());
                }
                try {
                    String requestUrl = "http://update-server.example/api/check_app_update";
                    if (UpdateConfig.getUseHttps()) {
                        // Only the scheme is swapped; host and path stay the same.
                        requestUrl = requestUrl.replace("http://", "https://");
                    }
                    URL url = new URL(requestUrl);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    httpURLConnection.connect();
                    wr = new DataOutputStream(httpURLConnection.getOutputStream());
                    wr.write(request.toJsonString().getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    // The request body must be fully sent before the response is read. Closing and
                    // nulling the stream here keeps the finally block from closing it a second
                    // time.
                    wr = null;
                    is = httpURLConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer buffer = new StringBuffer("");
                    String strLine = "";
                    // readLine strips line breaks, so the lines are joined with none between them,
                    // which is harmless for JSON where line breaks are only whitespace.
                    while ((strLine = reader.readLine()) != null) {
                        buffer.append(strLine);
                    }
                    jsonResult = buffer.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (wr != null) {
                        try {
                            wr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                UpdateResponse response = null;
                try {
                    response = new Gson().fromJson(jsonResult, UpdateResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            // Runs on the main thread, so handleResult, the dialog launch and DownloadAgent
            // construction all happen there.
            @Override
            protected void onPostExecute(UpdateResponse response) {
                super.onPostExecute(response);
                if (response == null) {
                    if (DeviceInfoUtils.isDebugEnabled()) {
                        Log.d("HBUpdateAgent", "Update failed: ");
                    }
                    handleResult(3, null);
                } else {
                    if (DeviceInfoUtils.isDebugEnabled()) {
                        Log.d("HBUpdateAgent", "Update success: " + response);
                    }
                    // update -1 skips validation and goes straight to the callback with no
                    // response.
                    if (response.update == -1) {
                        handleResult(-1, null);
                    } else {
                        processResponse(response);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void processResponse(UpdateResponse response) {
        int result;
        if (isValid(response) && response.update == 1) {
            // A forced update or a manual check always yields 0. forceCheck is set so the dialog
            // hides its don't-remind checkbox. Auto-download is switched off so handleResult opens
            // the dialog instead of downloading in the background.
            if (response.force == 1 || UpdateConfig.getForceCheck()) {
                UpdateConfig.setForceCheck(true);
                UpdateConfig.setAutoDownload(false);
                result = 0;
            } else {
                // Worked cases for a valid update with force 0 and forceCheck false: no stored
                // time (0) gives 0, and Long.MAX_VALUE from the dialog checkbox gives 10. A time
                // from an earlier day gives 0, and a time from today gives 10 unless auto-download
                // is on.
                long time = UpdateConfig.getShowTime(context, response.version_code);
                if (response.autodownload == 1) {
                    // Outside the forced branch this method never clears the flag again, so it
                    // stays on for later checks in the same process.
                    UpdateConfig.setAutoDownload(true);
                }
                if (time == 0) {
                    result = 0;
                } else {
                    if (time == Long.MAX_VALUE) {
                        result = 10;
                    } else {
                        //check showtime
                        if (!DateUtils.isSameDay(time) || UpdateConfig.getAutoDownload()) {
                            //retry it today
                            result = 0;
                        } else {
                            result = 10;
                        }
                    }
                }
            }
        } else {
            // Invalid responses, and any update value other than 1, give 1.
            result = 1;
        }
        handleResult(result, response);
    }

    /**
     * The full-file checksums and path are always required; the patch checksums and path are
     * required only when the response offers a delta.
     */
    private boolean isValid(UpdateResponse response) {
        return response != null
                && !TextUtils.isEmpty(response.md5)
                && !TextUtils.isEmpty(response.md5_4k)
                && !TextUtils.isEmpty(response.path)
                && (!response.delta
                || (!TextUtils.isEmpty(response.patch_md5)
                && !TextUtils.isEmpty(response.patch_md5_4k)
                && !TextUtils.isEmpty(response.patch_path)));
    }

    private void showDialog(UpdateResponse response, boolean downloaded) {
        Intent intent = new Intent(context, UpdateDialogActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("response", response);
        bundle.putBoolean("isDownloaded", downloaded);
        bundle.putBoolean("force", UpdateConfig.getForceCheck());
        intent.putExtras(bundle);
        // NEW_TASK lets a context that is not an Activity start the dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Looks the APK up by its expected MD5 as the file name and accepts it only if its computed
     * MD5 matches, compared case-insensitively. A missing file or mismatching content gives null.
     */
    private File findDownloadedApk(UpdateResponse response) {
        String fileName = response.md5 + ".apk";
        // The one-element array passed to getDownloadDir is not read afterwards.
        File downloadDir = FileUtils.getDownloadDir(context, new boolean[1]);
        File file = new File(downloadDir, fileName);
        if (!file.exists()) {
            return null;
        }
        if (response.md5.equalsIgnoreCase(FileUtils.getFileMd5(file))) {
            return file;
        }
        return null;
    }

    /**
     * 开始下载流程
     */
    public void startDownload(final UpdateResponse response) {
        // Each call builds a new agent and overwrites the previous reference, so only the latest
        // session's downloading flag is checked.
        downloadAgent = new DownloadAgent(context, DeviceInfoUtils.getAppName(context), response);
        downloadAgent.startDownload();
    }

    public void installApk(UpdateResponse response) {
        // Uses the same MD5-based file name and directory as findDownloadedApk, and the file is
        // not checked again here.
        String fileName = response.md5 + ".apk";
        File downloadDir = FileUtils.getDownloadDir(context, new boolean[1]);
        File file = new File(downloadDir, fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        // Above API 23, a content URI from the app's provider is used, with authority packageName
        // + ".download_file_provider", because file URIs cannot be shared with other apps there.
        // Older releases take a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            data = DownloadFileProvider.getUriForFile(context, context.getPackageName() + ".download_file_provider", file);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // Every activity able to handle the install intent gets read and write access to the URI.
        // If none resolves, nothing is started.
        List<ResolveInfo> resolveLists = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveLists != null && resolveLists.size() > 0) {
            for (ResolveInfo resolve : resolveLists) {
                String packageName = resolve.activityInfo.packageName;
                context.grantUriPermission(packageName, data, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
        }
    }

    public void ignoreVersion(UpdateResponse response) {
        // Only the last ignored MD5 is kept, because each call overwrites the same preference key.
        UpdateConfig.saveIgnoredVersion(context, response.md5);
    }

    private UpdateRequest buildRequest() {
        UpdateRequest request = new UpdateRequest();
        request.version_code = DeviceInfoUtils.getVersionCode(context);
        request.package_name = DeviceInfoUtils.getPackageName(context);
        request.channel = DeviceInfoUtils.getChannel(context);
        request.imei = DeviceInfoUtils.getImei(context);
        request.udid = DeviceInfoUtils.getExtraInfo();
        request.model = DeviceInfoUtils.getDeviceModel(context);
        request.model_version = DeviceInfoUtils.getOsVersion(context);
        request.network = DeviceInfoUtils.getNetworkType(context);
        // Tells the server whether this device can apply patches, the same check DownloadAgent
        // makes before requesting a delta.
        request.delta = DeltaUtils.isLoaded();
        return request;

    }
}
