/*
 * Downloads a file from a URL into the public Downloads directory, naming it after the text that
 * follows the URL's last '/'. Before starting, it checks that the link is non-empty and that there
 * is enough free space. Failures and success are reported by toast unless the silent flag is set.
 * getPackageVersionCode reads a package archive at a path and returns its version code only when
 * the archive carries one fixed package name, and 0 otherwise.
 */
package com.obterel.yuerbao.hybrid;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.valsaro.android.net.downlaod.Downloader;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.File;

public class DownloadHelper {

    /**
     * The public entry always takes the non-silent path, so the user sees a toast for an empty
     * link, low space or a completed download.
     */
    public static void download(String downloadUrl) {
        downloadInternal(downloadUrl, false);
    }

    private static void downloadInternal(String downloadUrl, final boolean isSilentUpdate) {
        if (TextUtils.isEmpty(downloadUrl)) {
            if (!isSilentUpdate) {
                ToastUtils.showShortToast("下载育儿宝失败,无效的链接.");
            }
            return;
        }

        // The 30 passed here matches the 30M minimum named in the toast text.
        if (!FileUtils.hasEnoughSpace(30)) {
            if (!isSilentUpdate) {
                ToastUtils.showShortToast("下载育儿宝失败,磁盘空间不足,请保证可用磁盘空间大于30M.");
            }
            return;
        }

        // The target path depends only on the URL's last segment, so two URLs ending in the same
        // file name write to the same file.
        String filePath = DownloadHelper.getDownloadPath(downloadUrl);
        Downloader downloader = new Downloader();
        downloader.download(downloadUrl, filePath, new Downloader.DownloadListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onDownloadComplete() {
                LogUtils.logDebug("YuerbaoDownloadHelper", "onDownloadComplete");

                if (!isSilentUpdate) {
                    ToastUtils.showShortToast("育儿宝下载成功");
                }

            }

            @Override
            public void onDownloadFailed() {

            }
        });
    }


    public static String getFileName(String url) {
        int pos = url.lastIndexOf("/") + 1;
        if (pos > url.length()) {
            return "";
        } else {
            return url.substring(pos, url.length());
        }
    }


    public static String getDownloadPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + getFileName(url);
        }
    }


    /**
     * Returns 0 when the path is empty or missing, when the archive cannot be parsed, or when its
     * package name differs. An unparsable file makes getPackageArchiveInfo return null, and the
     * resulting exception is swallowed by the catch.
     */
    public static int getPackageVersionCode(String filePath) {
        int versionCode = 0;

        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            PackageManager pm = AndroidUtils.getAppContext().getPackageManager();
            try {
                PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                if (TextUtils.equals(info.packageName, "com.obterel.yuerbao")) {
                    versionCode = info.versionCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return versionCode;
    }

}
