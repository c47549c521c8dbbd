/*
 * Runs a cache sync on IntentService's single worker thread, handling one intent at a time. It
 * fetches the pack list from the given API URL, downloads and unzips each pack into the cache
 * directory, and passes the list with per-pack downloaded flags to WebCacheManager.updateCache.
 * Packs already complete on disk are not fetched again. Failures are logged and reported per pack,
 * but the list is still applied, so successful packs take effect even when others fail.
 */
package com.obterel.yuerbao.hybrid.cache2;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.minebex.common.analyse.AnalyseAgent;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.net.request.HttpRequest;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.IoUtils;
import com.valsaro.android.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WebCacheService extends IntentService {

    private static final String TAG = "WebCacheService";

    public WebCacheService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        long start = System.currentTimeMillis();
        if (TextUtils.isEmpty(WebCacheManager.getPrefs().getString("web_cache_desc", ""))) {
            WebCacheManager.getPrefs().edit().clear();
        }
        String apiUrl = intent.getStringExtra("hybrid_api_url");
        if (!TextUtils.isEmpty(apiUrl)) {
            fetchPackList(apiUrl);
            if (LogUtils.debugEnabled) {
                Log.d(TAG, "WebCacheService cost " + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * The request blocks the worker thread; any exception leaves result null and ends the sync
     * with nothing changed.
     */
    private void fetchPackList(String url) {
        String result = null;
        try {
            HttpRequest request = new HttpRequest(url);
            request.setSync(true);
            result = request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result)) {
            WebCachePackList packList = GsonUtils.fromJson(result, WebCachePackList.class);
            if (packList != null) {
                // Event type 1 is sent once the list parses, and type 2 after updateCache, both
                // with the list version.
                Map<String, Object> params = new HashMap<>();
                params.put("type", 1);
                params.put("version", packList.mVersion);
                if (AnalyseAgent.peekInstance() != null) {
                    AnalyseAgent.peekInstance().trackEvent("pref_apd_conf", params);
                }
                // An empty or missing pack list skips downloading and leaves the current cache as
                // it is.
                if (!CollectionUtils.isEmpty(packList.mDownloadPackList)) {
                    downloadPacks(packList);
                }
            }
        }
    }

    /**
     * Packs are downloaded one after another. Every pack gets its downloaded flag set before
     * updateCache reads the flags.
     */
    private void downloadPacks(WebCachePackList packList) {
        for (WebCachePack pack : packList.mDownloadPackList) {
            boolean ok = downloadPack(pack);
            if (!ok) {
                Map<String, Object> params = new HashMap<>();
                params.put("version", packList.mVersion);
                params.put("package_version", pack.version);
                if (AnalyseAgent.peekInstance() != null) {
                    AnalyseAgent.peekInstance().trackEvent("pref_apd_error", params);
                }
            }
            pack.downloaded = ok;
        }
        WebCacheManager.updateCache(packList);
        Map<String, Object> params = new HashMap<>();
        params.put("type", 2);
        params.put("version", packList.mVersion);
        if (AnalyseAgent.peekInstance() != null) {
            AnalyseAgent.peekInstance().trackEvent("pref_apd_conf", params);
        }
    }

    /**
     * Stale files of an incomplete pack are removed before downloading so that old and new files
     * do not mix. http download URLs are upgraded to https, and a blank URL counts as a failure.
     */
    private boolean downloadPack(WebCachePack pack) {
        if (!TextUtils.isEmpty(pack.downloadUrl)) {
            if (WebCacheManager.isPackComplete(pack)) {
                return true;
            }
            WebCacheManager.deletePackFiles(pack);
            File file = new File(WebCacheManager.getCacheDirPath(), pack.version + ".zip");
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(pack.downloadUrl.startsWith("http://") ? pack.downloadUrl.replace("http://", "https://") : pack.downloadUrl);
            Request request = requestBuilder.build();
            Call call = HttpClientManager.getClient().newCall(request);
            try {
                // HTTP error statuses do not throw; saveResponse returns false for them. An
                // IOException from the call or the file write fails the pack.
                Response response = call.execute();

                if (saveResponse(response, file) && checkPackFile(pack, file)) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Extraction is retried once after removing the pack's files. If both attempts fail, the files
     * are removed again so isPackComplete will not accept a half-extracted pack. The zip is
     * deleted in every case.
     */
    private boolean checkPackFile(WebCachePack pack, File file) {
        boolean result = false;
        if (file.exists()) {
            result = unzip(file);
            if (!result) {
                WebCacheManager.deletePackFiles(pack);
                result = unzip(file);
            }
            if (!result) {
                WebCacheManager.deletePackFiles(pack);
            }
            FileUtils.deleteRecursively(file);
        }
        return result;
    }

    /**
     * Copies the body to the file in 4096-byte chunks and returns true once it is flushed. A
     * non-2xx response is closed and returns false. Streams and the response are closed in
     * finally, even when a write throws.
     */
    private boolean saveResponse(Response response, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        if (response != null && response.isSuccessful()) {
            if (file.exists()) {
                file.delete();
            }
            ResponseBody entity = response.body();
            try {
                byte data[] = new byte[1024 * 4];
                int count;
                long total = 0;
                long contentLength = entity.contentLength();
                in = entity.byteStream();
                out = new FileOutputStream(file);
                while ((count = in.read(data)) != -1) {
                    out.write(data, 0, count);
                    total += count;
                }
                out.flush();
                return true;
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
                response.close();
            }
        } else {
            response.close();
            return false;
        }
    }

    /**
     * Extracts each file entry into the cache directory under its relative path, overwriting
     * existing files. Any I/O error returns false and leaves already-written entries in place.
     */
    private boolean unzip(File file) {
        String path = WebCacheManager.getCacheDirPath();
        try {
            ZipInputStream fin = new ZipInputStream(new FileInputStream(file));
            BufferedInputStream in = new BufferedInputStream(fin);
            OutputStream out = null;
            try {
                ZipEntry ze;
                while ((ze = fin.getNextEntry()) != null) {
                    // Directory entries are skipped because the parent folders are created for
                    // each file below.
                    if (ze.isDirectory()) {
                        continue;
                    }
                    File f = new File(path, ze.getName());
                    // skip entries that would be extracted outside the cache directory
                    if (!f.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Parent folders are created only for new files, since an existing file
                    // already has one.
                    if(!f.exists()) {
                        new File(f.getParent()).mkdirs();
                    }
                    FileOutputStream fout = new FileOutputStream(f);
                    out = new BufferedOutputStream(fout);
                    int i;
                    // in wraps the zip stream, so read returns -1 at the end of the current entry,
                    // and getNextEntry then moves to the next one.
                    while ((i = in.read()) != -1) {
                        out.write(i);
                    }
                    out.close();
                    fout.close();
                }
                // The streams are closed here on success; the finally block closes them again
                // quietly and also covers the error path.
                in.close();
                fin.close();
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
