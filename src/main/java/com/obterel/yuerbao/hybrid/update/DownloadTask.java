package com.obterel.yuerbao.hybrid.update;

import android.content.Intent;
import android.net.Uri;

import com.valsaro.android.net.downlaod.Downloader;

import java.io.File;

/**
 * Downloads the apk of an update for AutoUpdateService into the folder UpdateDialogActivity looks
 * in, then opens the installer on it when asked to. The service counts as downloading until the
 * download ends.
 */
public class DownloadTask implements Runnable {

    private final UpdateInfo info;
    private final AutoUpdateService service;
    private final boolean needAutoInstall;

    public DownloadTask(UpdateInfo info, AutoUpdateService service, boolean needAutoInstall) {
        this.info = info;
        this.service = service;
        this.needAutoInstall = needAutoInstall;
    }

    @Override
    public void run() {
        service.setDownloading(true);
        final File apk = new File(ApkUpdateHelper.APK_DIR, info.downloadUrl.substring(info.downloadUrl.lastIndexOf("/") + 1));
        new Downloader().download(info.downloadUrl, apk.getPath(), new Downloader.DownloadCallback() {
            @Override
            public void onDownloadComplete() {
                service.setDownloading(false);
                if (needAutoInstall) {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    service.startActivity(installIntent);
                }
            }

            @Override
            public void onDownloadFailed() {
                service.setDownloading(false);
            }
        });
    }
}
