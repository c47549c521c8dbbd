/*
 * Refreshes offline web packages in the background: it fetches a JSON config from the URL passed
 * in the intent, stores it, and downloads each listed package that is not yet cached. Control
 * flows from onHandleIntent to requestConfig to parseConfig, which calls downloadPackage for each
 * entry. Each download is checked against its MD5 signature and then expanded by unzipPackage into
 * the shared cache directory from getDownloadDir. Work runs on the IntentService worker thread, so
 * the blocking OkHttp execute calls are allowed here and intents are handled one at a time.
 * Failures are logged and the downloaded file is deleted instead of being propagated.
 */
package com.valsaro.android.hbhybrid2.cache;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.HashUtils;
import com.valsaro.android.utils.IoUtils;
import com.valsaro.android.utils.JsonUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoadCacheTask extends IntentService {
    public LoadCacheTask() {
        super("LoadCacheTask");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Without a network the intent is dropped silently, and this class does not retry it.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        String hybridApiUrl = intent.getStringExtra("hybrid_api_url");
        intent.getLongExtra("hybrid_cache_version", 0L);
        if (!TextUtils.isEmpty(hybridApiUrl)) {
            // The cache state is set for the current screen density before the config request, so
            // it is set even if that request fails.
            CacheManager.setCacheState(DensityUtils.getDensity(), true);
            requestConfig(hybridApiUrl);
        }
    }

    private void requestConfig(String apiUrl) {
        if (TextUtils.isEmpty(apiUrl)) {
            return;
        }

        final Request.Builder builder = new Request.Builder();
        builder.url(apiUrl);
        // FORCE_NETWORK skips any HTTP cache so the config always comes from the server; the
        // connect timeout is 10 seconds and the read timeout 8.
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).build();
        Response response = null;
        try {
            response = client.newCall(builder.build()).execute();
            // A non-2xx response is ignored without logging; only an IOException is printed.
            if (response.isSuccessful()) {
                String data = response.body().string();
                parseConfig(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(response);
        }
    }

    private void parseConfig(String data) {
        WebCacheModel model = JsonUtils.fromJson(data, WebCacheModel.class);
        // A body that does not parse, or a config without download_packages, stops here before
        // anything is saved.
        if (model == null || model.mDownloadPackList == null) {
            return;
        }
        // The config is saved and outdated entries are cleaned before any download starts;
        // downloads then run one after another in list order.
        CacheManager.saveConfig(model);
        CacheManager.cleanOutdated(model);
        int size = model.mDownloadPackList.size();
        for (int i = 0; i < size; i++) {
            DownLoadDataModel downLoadDataModel = model.mDownloadPackList.get(i);
            // Entries with no download_url, or that CacheManager reports as already downloaded,
            // are skipped.
            if (downLoadDataModel.mDownloadUrl != null && !CacheManager.isDownloaded(downLoadDataModel)) {
                downloadPackage(downLoadDataModel);
            }
        }
    }


    private void downloadPackage(DownLoadDataModel downloadDataModel) {
        String url = downloadDataModel.mDownloadUrl;
        String filename = url.substring(url.lastIndexOf("/"), url.length());
        // An existing file with the same name counts as done, so this method does not fetch a
        // package again while its zip is still on disk.
        if (FileUtils.exists(getDownloadDir(), filename)) {
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        Response response = null;
        try {
            response = client.newCall(builder.build()).execute();
            if (response.isSuccessful()) {
                FileUtils.writeStream(response.body().byteStream(), getDownloadDir(), filename);
                File file = new File(getDownloadDir(), filename);
                if (!file.exists()) {
                    LogUtils.log("LoadCacheTask", "文件下载失败");
                } else {
                    try {
                        // A package is rejected and its file deleted when it has no version or
                        // when the file's MD5 fails SignVerifier against the entry's sign; only
                        // files that pass are unzipped.
                        if (downloadDataModel.mVersion == null || !SignVerifier.verify(HashUtils.md5(file), downloadDataModel.mSign)) {
                            LogUtils.log("LoadCacheTask", "验证文件失败");
                            file.delete();
                        } else {
                            // unzipPackage may set mDescList on the returned model before it is
                            // saved. Its RuntimeException on a bad archive is caught below, and
                            // that handler deletes the zip.
                            downloadDataModel = unzipPackage(file.getPath(), getDownloadDir(), downloadDataModel);
                            CacheManager.saveDownloadModel(downloadDataModel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a network or write error the partial file is deleted, so the exists check above
            // will not later treat it as complete.
            new File(getDownloadDir(), filename).delete();
        } finally {
            IoUtils.closeQuietly(response);
        }
    }

    public String getDownloadDir() {
        return CacheManager.getCacheDir();
    }

    /**
     * Extracts each entry of the zip into unzipPath and returns the same model, with mDescList set
     * when the archive has a top-level package file. Entries that cannot be read, or that resolve
     * outside unzipPath, are skipped. Any other error is logged and rethrown as a RuntimeException
     * after the finally block closes all streams.
     */
    public static DownLoadDataModel unzipPackage(String zipPath, String unzipPath, DownLoadDataModel model) {
        ZipFile zipFile = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry zipElement;
                try {
                    zipElement = (ZipEntry) enu.nextElement();
                    //废弃文件
                    if (zipElement == null) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                String fileName = zipElement.getName();
                // Skips entries whose canonical path leaves the target directory, such as "../x"
                // or "a/../../x", so nothing is written outside unzipPath.
                if (!isInsideDir(new File(unzipPath), new File(unzipPath + File.separator + fileName))) {
                    continue;
                }
                if (zipElement.isDirectory()) {
                    //获取部件的文件夹名
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File folder = new File(unzipPath + File.separator + fileName);
                    folder.mkdirs();
                }
                else {
                    String[] fileDescArray = fileName.split("\\.");
                    // 获取部件的文件解析流
                    is = zipFile.getInputStream(zipElement);
                    // package文件内容特殊处理
                    if (fileDescArray != null && fileDescArray.length > 0 && TextUtils.equals(fileDescArray[0], "package")) {
                        StringBuffer buffer = new StringBuffer();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String str = br.readLine();
                        while (str != null) {
                            buffer.append(str).append("\n");
                            str = br.readLine();
                        }
                        br.close();
                        List<String> fileNameList = CacheManager.parseDescriptions(buffer.toString());
                        // A null or empty parse result leaves mDescList as it was.
                        if (fileNameList != null && fileNameList.size() > 0) {
                            model.mDescList = fileNameList;
                        }
                    } else {
                        // 其他文件正常解析
                        File file = new File(unzipPath + File.separator + fileName);
                        // Parent directories are created here for nested files that come before
                        // their directory entry.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                        // 获取文件的输出流FileOutputStream
                        fos = new FileOutputStream(file);
                        // 创建缓冲区
                        byte[] buf = new byte[1024];
                        int len;
                        // 读入流读取，直到读取完毕
                        while ((len = is.read(buf)) != -1) {
                            // 将指定的输出数据写入此文件输出流
                            fos.write(buf, 0, len);
                            fos.flush();
                        }
                        //关闭流
                        fos.close();
                    }
                    is.close();
                }
            }
            zipFile.close();
        } catch (Exception e) {
            LogUtils.log("LoadCacheTask", "解压失败");
            throw new RuntimeException(e);
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(zipFile);
        }
        return model;
    }

    /**
     * True when target is dir itself or lies below it, compared on canonical paths so ".." and
     * symlinks are resolved. The separator is added before the prefix test so that "/cache2/x"
     * does not pass for the base "/cache".
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
}
