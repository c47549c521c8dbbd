package com.valsaro.android.update.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files of the self-update: where downloads go and their MD5.
 */
public class FileUtils {

    /**
     * The "apk" folder of the app's external files when storage is mounted, else of its internal files.
     *
     * @param external set to whether the external folder was chosen
     */
    public static File getDownloadDir(Context context, boolean[] external) {
        File base = DeviceInfoUtils.isExternalStorageMounted() ? context.getExternalFilesDir(null) : null;
        external[0] = base != null;
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "apk");
        dir.mkdirs();
        return dir;
    }

    /**
     * @return the lower-case hex MD5 of the file, or null when it cannot be read
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
