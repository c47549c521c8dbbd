/*
 * Computes the hex MD5 of a file's contents by streaming it through MessageDigest in 8 KB chunks.
 * It returns null when the path is empty, the file is missing or reading fails. An out-of-memory
 * error is caught and reported as a stat event tagged with the device model, the OS version and
 * the file size.
 */
package com.valsaro.android.image.pick;

import android.text.TextUtils;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.StatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Utils {

    /**
     * Synchronized on the class, so only one file is hashed at a time across all callers.
     */
    public synchronized static String computeFileMd5(String path) {
        String md5 = null;
        if (!TextUtils.isEmpty(path)) {
            FileInputStream fis = null;
            long fileSize = 0;
            try {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                // Read before hashing so the OOM report can include it. It stays 0 if the error
                // happens before this line.
                fileSize = file.length();
                MessageDigest digest = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, count);
                }
                byte[] bytes = digest.digest();
                BigInteger bigInteger = new BigInteger(1, bytes);
                // BigInteger drops leading zeros, so pad the hex string to 32 characters.
                md5 = String.format("%032x", bigInteger);
                digest.reset();
            } catch (Exception e) {
                if (LogUtils.debugEnabled) {
                    e.printStackTrace();
                }
            } catch (OutOfMemoryError error) {
                if (LogUtils.debugEnabled) {
                    error.printStackTrace();
                }
                StatUtils.trackEventWithLabel("kFileMd5OOM",
                        "--" + getDeviceTag() + "file size:" + fileSize + "--" + error.getMessage());
            } finally {
                // Runs on every exit path, including the early return for a missing file, where
                // fis is still null.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return md5;
    }

    private static String getDeviceTag() {
        return DeviceUtils.getDeviceModel(AndroidUtils.getAppContext()) + "--" +
                DeviceUtils.getOsVersion(AndroidUtils.getAppContext());
    }
}
