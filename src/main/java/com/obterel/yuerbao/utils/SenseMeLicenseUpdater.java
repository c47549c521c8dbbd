/*
 * Keeps a license file in the app's files directory in line with the MD5 hash and download URL
 * from a remote config entry, falling back to built-in values. On a background executor it hashes
 * the local file and compares the result with the configured hash. On a mismatch it deletes the
 * file and downloads a fresh copy to the same path, deleting that copy again if its hash still
 * differs.
 */
package com.obterel.yuerbao.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.obterel.yuerbao.config.ConfigManager;
import com.valsaro.android.net.downlaod.Downloader;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.Md5Utils;

public class SenseMeLicenseUpdater {

    public static void updateSenseMeLicense() {
        AndroidUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final File licenseFile = new File(AndroidUtils.getAppContext().getFilesDir(), "SenseME.lic");
                String md5 = null;
                // If hashing throws, md5 stays null and cannot equal the configured string, so a
                // download is forced.
                try {
                    md5 = Md5Utils.md5File(licenseFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String config = ConfigManager.getString2("sensetime_ license",
                        "{\"md5\":\"14f76ce98d9c763a74d3107ecab279f4\",\"url\":\"https://files.example/SenseME.lic\"}");
                final JSONObject config0;
                try {
                    // A malformed config, or one missing the md5 or url key, throws JSONException,
                    // which is printed and skips the update.
                    config0 = new JSONObject(config);
                    String serverMd5 =  config0.getString("md5");
                    if (!TextUtils.equals(md5, serverMd5)) {
                        String serverUrl = config0.getString("url");
                        if(!TextUtils.isEmpty(serverUrl)) {
                            // The old file is removed before the download starts, so a failed
                            // download leaves the previous copy gone.
                            FileUtils.deleteRecursively(licenseFile);

                            new Downloader().download(serverUrl, licenseFile.getAbsolutePath(), new Downloader.DownloadCallback() {
                                @Override
                                public void onProgress(float progress) {
                                }

                                @Override
                                public void onComplete() {
                                    try {
                                        String md5 = Md5Utils.md5File(licenseFile);
                                        String serverMd5 = config0.getString("md5");
                                        // Only a file whose hash matches the config is kept; a
                                        // wrong download is deleted and fetched again on the next
                                        // call.
                                        if(!TextUtils.equals(md5, serverMd5)){
                                            FileUtils.deleteRecursively(licenseFile);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
