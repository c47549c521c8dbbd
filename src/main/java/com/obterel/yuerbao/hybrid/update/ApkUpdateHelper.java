/*
 * Downloads, inspects and installs an update APK kept in a fixed folder on external storage.
 * download checks the link and free space, then hands a parcelled UpdateInfo to AutoUpdateService,
 * which does the fetch. getApkVersion and install both turn a download URL into a local path (the
 * URL's last segment appended to APK_DIR) and read that archive's version code. install opens the
 * system installer only when that code is positive, so callers must pass the same URL that was
 * downloaded.
 */
package com.obterel.yuerbao.hybrid.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.update.util.DownloadFileProvider;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class ApkUpdateHelper {
    /**
     * Built once when the class loads, so AndroidUtils must already hold an app context by then;
     * the trailing separator lets a bare file name be appended.
     */
    public static final String APK_DIR = Environment.getExternalStorageDirectory() + "/Android/data/" + AndroidUtils.getAppContext().getPackageName()
            + File.separator + "apk" + File.separator;

    /**
     * fromExpose is always false here, so failure toasts show and the service is asked to
     * auto-install.
     */
    public static void download(Context context, String downloadUrl) {
        downloadApk(context, downloadUrl, false);
    }

    public static int getApkVersion(String filePath) {
        Context context = AndroidUtils.getAppContext();
        return getArchiveVersionCode(context, filePath);
    }

    public static void install(String filePath) {
        Context context = AndroidUtils.getAppContext();
        int versionCode = getArchiveVersionCode(context, filePath);
        // A code of 0 covers a missing file, a failed parse and an unexpected package name, so
        // nothing is launched in those cases.
        if (versionCode <= 0) {
            return;
        }
        String path = getLocalPath(filePath);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = DownloadFileProvider.getUriForFile(AndroidUtils.getAppContext(), "com.obterel.yuerbao.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        PackageManager packageManager = AndroidUtils.getAppContext().getPackageManager();
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Each activity that can open the archive is granted access first; if none resolves,
        // startActivity is skipped, avoiding ActivityNotFoundException.
        if(resInfoList != null && resInfoList.size() > 0) {
            for (ResolveInfo resInfo : resInfoList) {
                String packageName = resInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Empty URL is checked before free space; only when both pass does the service start.
     */
    private static void downloadApk(Context context, String downloadUrl, boolean fromExpose) {
        UpdateInfo updateInfo = new UpdateInfo();

        if (TextUtils.isEmpty(downloadUrl)) {
            if (!fromExpose) {
                ToastUtils.showShortToast("下载育儿宝失败,无效的链接");
            }
        } else if (!hasEnoughSpace()) {
            if (!fromExpose) {
                ToastUtils.showShortToast("下载育儿宝失败,磁盘空间不足,请保证可用磁盘空间大于30M.");
            }
        } else {
            updateInfo.downloadUrl = downloadUrl;
            updateInfo.showToast = !fromExpose;
            updateInfo.mSelfUse = true;
            updateInfo.updateTitle = "贝贷app下载";

            Intent service = new Intent(context, AutoUpdateService.class);
            service.putExtra("needAutoInstall", !fromExpose);
            // The service reads this back under the key info; UpdateInfo travels as a JSON string.
            service.putExtra("info", (Parcelable) updateInfo);
            context.startService(service);
        }
    }

    private static String getFileName(String url) {
        String fileName = "";
        int index = url.lastIndexOf("/") + 1;
        if (index > url.length()) {
            return fileName;
        }
        return url.substring(index, url.length());
    }

    private static String getLocalPath(String downloadUrl) {
        return TextUtils.isEmpty(downloadUrl) ? "" : APK_DIR + getFileName(downloadUrl);
    }

    /**
     * versionCode is kept only for the expected package name; an unparsable file gives a null
     * PackageInfo whose field access throws, and the catch leaves 0.
     */
    private static int getArchiveVersionCode(Context context, String filePath) {
        PackageInfo packageInfo;
        int versionCode = 0;
        if (!TextUtils.isEmpty(filePath)) {
            String localPath = getLocalPath(filePath);
            File file = new File(localPath);
            if (TextUtils.isEmpty(localPath) || !file.exists()) {
                return versionCode;
            }
            PackageManager pm = context.getPackageManager();
            try {
                packageInfo = pm.getPackageArchiveInfo(localPath, PackageManager.GET_ACTIVITIES);
                if (TextUtils.equals(packageInfo.packageName, "com.beirong.beidai"))
                    versionCode = packageInfo.versionCode;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return versionCode;
    }

    private static boolean hasEnoughSpace() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            File sdCardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdCardDir.getPath());
            long availableBlocks;
            long blockSize;
            // Before API 18 only the int StatFs getters exist; the long ones avoid overflow on
            // large volumes.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                blockSize = sf.getBlockSize();
                availableBlocks = sf.getAvailableBlocks();
            }else {
                blockSize = sf.getBlockSizeLong();
                availableBlocks = sf.getAvailableBlocksLong();
            }
            // Truncates to whole mebibytes: 8000 blocks of 4096 bytes is 32,768,000 bytes, giving
            // 31, which passes the > 30 test.
            availableBlocks = (availableBlocks * blockSize) / 1024 / 1024;
            return availableBlocks > 30;
        }
        return false;
    }
}
