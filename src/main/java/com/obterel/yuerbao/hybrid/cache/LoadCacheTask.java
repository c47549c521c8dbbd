/*
 * Fetches a JSON configuration over the network and keeps a local cache of resource packages in
 * step with it. Each intent runs fetchConfig, which reads the body into a string and passes it to
 * applyConfig. applyConfig saves the version, prunes unused packages, then calls downloadPackage
 * for each entry not already cached. downloadPackage writes the archive, checks its MD5 against
 * the entry's sign and extracts it with unzipPackage. Extraction is confined to the cache
 * directory, and the resulting model is stored through CacheStore.
 */
package com.obterel.yuerbao.hybrid.cache;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.obterel.yuerbao.hybrid.cache.model.DownLoadDataModel;
import com.obterel.yuerbao.hybrid.cache.model.WebCacheModel;
import com.obterel.yuerbao.hybrid.cache.utils.CacheStore;
import com.obterel.yuerbao.hybrid.cache.utils.PackageVerifier;
import com.obterel.yuerbao.hybrid.cache.utils.CacheInitializer;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.IoUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.Md5Utils;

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
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 负责下载资源包
 *
 */
public class LoadCacheTask extends IntentService {

    public LoadCacheTask() {
        super("LoadCacheTask");
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time, so the blocking network
     * calls below are allowed here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Runs on every intent, before any CacheStore call made further down this path.
        CacheInitializer.init(getApplicationContext());
        String url = intent.getStringExtra("hybrid_api_url");
        long version = intent.getLongExtra("hybrid_cache_version", 0l);

        // The config request is made only when an API url was passed in the extras.
        if (!TextUtils.isEmpty(url)) {
            fetchConfig(url);// 获取配置
        }
    }

    /**
     * 获取配置文件
     */
    private void fetchConfig(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String result = null;

        InputStream ins = null;
        BufferedReader reader = null;

        try {
            String httpsUrl = url.replace("http://", "https://");
            // The app's client carries its interceptors (HostOverrideInterceptor among them).
            // FORCE_NETWORK makes each config read come from the network.
            Response response = HttpClientManager.getClient().newCall(new Request.Builder().url(httpsUrl)
                    .cacheControl(CacheControl.FORCE_NETWORK).build()).execute();
            ins = response.body().byteStream();

            reader = new BufferedReader(new InputStreamReader(ins));

            // readLine strips line breaks, so the lines are joined with no separator.
            StringBuffer content = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            result = content.toString();

            response.close();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(ins);
        }
        //解析返回
        if (!TextUtils.isEmpty(result)) {
            applyConfig(result);
        }
    }

    /**
     * 应用配置文件,并且去下载
     */
    private void applyConfig(String resultStr) {
        // 解析拿到的资源包数据
        WebCacheModel resultModel = GsonUtils.fromJson(resultStr, WebCacheModel.class);

        if (resultModel == null || resultModel.mDownloadPackList == null) {
            return;
        }
        // Saving the version and deleting unused packages happen before any download, even if
        // every later download fails.
        CacheStore.saveVersion(resultModel);// 保存版本号
        CacheStore.deleteUnusedPackages(resultModel);// 删除不用资源包

        int count = resultModel.mDownloadPackList.size();
        DownLoadDataModel item = null;

        for (int i = 0; i < count; i++) {
            item = resultModel.mDownloadPackList.get(i);

            // Entries with no download url are skipped, not treated as errors.
            if (item.mDownloadUrl == null) {
                continue;
            }

            if (!CacheStore.isPackageCached(item)) {// 本地不存在该版本时才下载
                downloadPackage(item);
            }
        }
    }

    /**
     * 通过okhttp 根据下载链接下载资源包
     *
     * @param downloadModel 数据
     */
    private void downloadPackage(DownLoadDataModel downloadModel) {
        final String downloadUrlStr = downloadModel.mDownloadUrl;
        // The name keeps the leading slash, so ".../pkg/a.zip" gives "/a.zip", and the File is
        // created under the cache directory as "a.zip".
        final int pos = downloadUrlStr.lastIndexOf("/");
        final String downloadfileNameStr = downloadUrlStr.substring(pos, downloadUrlStr.length());
        // An archive already on disk under that name is not downloaded or extracted again.
        if (FileUtils.fileExists(getCacheDirectory(), downloadfileNameStr)) {
            return;
        }
        // Builds on the shared client's settings but with a 60-second connect timeout for this
        // download only.
        OkHttpClient okclient = HttpClientManager.getClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Request.Builder request = new Request.Builder();
        //设置下载地址
        request.url(downloadUrlStr);
        request.cacheControl(CacheControl.FORCE_NETWORK);
        Call call = okclient.newCall(request.build());
        Response response = null;
        try {
            response = call.execute();
            // A non-2xx response is dropped silently and the finally block closes it.
            if (response.isSuccessful()) {
                File downloadMainFile = new File(getCacheDirectory(), downloadfileNameStr);
                BufferedSink sink = Okio.buffer(Okio.sink(downloadMainFile));
                // On a write failure the partial file is deleted, so the exists check below sends
                // it to the failure log.
                try {
                    sink.writeAll(response.body().source());
                    sink.close();
                } catch (IOException e) {
                    IoUtils.closeQuietly(sink);
                    downloadMainFile.delete();
                }
                if (downloadMainFile.exists()) {//下载成功则去解压文件
                    try {
                        // Extraction needs a non-null version and an MD5 that PackageVerifier
                        // accepts against the entry's sign; otherwise the archive is deleted.
                        if (downloadModel.mVersion != null && PackageVerifier.verify(Md5Utils.md5File(downloadMainFile), downloadModel.mSign)) {
                            // Extracts into the same cache directory that holds the archive; the
                            // returned model may now carry mDescList.
                            DownLoadDataModel updateDownloadModel = unzipPackage(downloadMainFile.getPath(), getCacheDirectory(), downloadModel);
                            CacheStore.savePackage(updateDownloadModel);
                        } else {
                            LogUtils.logError("LoadCacheTask", "验证文件失败");
                            downloadMainFile.delete();
                        }
                    } catch (Exception e) {
                        LogUtils.logError("LoadCacheTask", "验证文件出现异常" + e.getLocalizedMessage());
                        e.printStackTrace();
                        downloadMainFile.delete();
                    }
                } else {
                    LogUtils.logError("LoadCacheTask", "文件下载失败");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(response);
        }

    }


    public String getCacheDirectory() {
        return CacheStore.getCacheDir();
    }


    /**
     * Extracts every entry under basePath. An entry whose name starts with "package" before the
     * first dot is parsed as a description instead of being written out. Returns the same model
     * passed in. On a failure the error is logged and rethrown as an unchecked exception, and
     * entries written before it remain on disk.
     */
    public static DownLoadDataModel unzipPackage(String fileName, String basePath, DownLoadDataModel downLoadDataModel) {
        ZipFile zipFile = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            zipFile = new ZipFile(fileName);
            Enumeration<?> enumeration = zipFile.entries();

            // Read all attached files
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = null;
                try {
                    // An entry that fails to load is skipped, and the loop continues with the next
                    // one.
                    entry = (ZipEntry) enumeration.nextElement();
                    if (entry == null) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                String eName = entry.getName();

                if (entry.isDirectory()) {
                    // Directory entries end in "/", which is removed, so "img/" becomes "img".
                    eName = eName.substring(0, eName.length() - 1);
                    File dir = new File(basePath + File.separator + eName);
                    // Directories that would resolve outside basePath are not created.
                    if (!isInsideBase(basePath, dir)) {
                        continue;
                    }
                    dir.mkdirs();
                } else {
                    // Splits on literal dots, so "package.txt" yields "package" first, while
                    // "dir/package.txt" yields "dir/package" and is extracted as a normal file.
                    String[] fileNameSplit = eName.split("\\.");
                    is = zipFile.getInputStream(entry);

                    if (fileNameSplit != null && fileNameSplit.length > 0 && TextUtils.equals(fileNameSplit[0], "package")) {
                        StringBuffer sb = new StringBuffer();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line = br.readLine();
                        while (line != null) {
                            sb.append(line);
                            sb.append("\n");
                            line = br.readLine();
                        }
                        br.close();
                        // The text is handed over with "\n" after every line; the model is changed
                        // only when the parsed list is non-empty.
                        List<String> descList = CacheStore.parseDescription(sb.toString());

                        if (descList != null && descList.size() > 0) {
                            downLoadDataModel.mDescList = descList;
                        }
                    } else {
                        File newFile = new File(basePath + File.separator + eName);
                        // Skips entries whose canonical path leaves basePath, closing the stream
                        // that was already opened for them.
                        if (!isInsideBase(basePath, newFile)) {
                            is.close();
                            continue;
                        }
                        // Parent folders are created first, since entries may arrive before their
                        // directory entry or with none at all.
                        newFile.getParentFile().mkdirs();
                        newFile.createNewFile();

                        fos = new FileOutputStream(newFile);
                        byte data[] = new byte[1024];
                        int byteCount = 0;

                        // Copies in 1 KB chunks until read returns -1.
                        while ((byteCount = is.read(data)) != -1) {
                            fos.write(data, 0, byteCount);
                            fos.flush();
                        }

                        fos.close();
                    }
                    is.close();
                }
            }

            zipFile.close();
        } catch (Exception e) {
            LogUtils.logError("LoadCacheTask", "解压失败");
            throw new RuntimeException(e);
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(zipFile);
        }

        return downLoadDataModel;
    }

    /**
     * Compares canonical paths, so "../x" under base "/data/cache" resolves to "/data/x" and is
     * rejected.
     */
    private static boolean isInsideBase(String basePath, File file) throws IOException {
        String base = new File(basePath + File.separator).getCanonicalPath();
        String target = file.getCanonicalPath();
        // Adding the separator keeps a sibling such as "/data/cache2" from matching base
        // "/data/cache".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

}
