/*
 * Measures and clears a cache directory tree while leaving any entry named "glide" or "okhttp"
 * untouched at every level. getDirSize and deleteDir both recurse with the same skip rule, and
 * formatSize turns the byte count from getDirSize into a megabyte string with two decimals.
 */
package com.obterel.yuerbao.main.setting;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    /**
     * 计算缓存的大小
     */
    public static long getDirSize(File dir) {
        // Sums file lengths recursively. A missing directory gives 0. A null dir throws inside the
        // try and also gives 0, since the catch returns whatever was summed so far.
        long dirSize = 0;
        try {
            File[] files = dir.listFiles();
            boolean bo = dir.exists();
            if (bo) {
                for (File file : files) {
                    if ((TextUtils.equals(file.getName(), "glide") || TextUtils.equals(file.getName(), "okhttp"))) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        dirSize += getDirSize(file);
                    } else {
                        dirSize += file.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirSize;
    }

    /**
     * 格式化单位
     */
    public static String formatSize(double size) {
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;

        // Going through the decimal string lets BigDecimal round the printed digits: 1572864 bytes
        // is 1.5 MB and gives "1.50MB", and 0 gives "0.00MB".
        String result = Double.toString(megaByte);
        BigDecimal bd = new BigDecimal(result);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        String unit = "MB";
        // toPlainString keeps tiny values such as 1.0E-4 from printing in exponent form.
        return bd.toPlainString() + unit;
    }

    /**
     * 删除缓存
     *
     * @param dir 需要删除的文件目录
     */
    public static boolean deleteDir(File dir) {
        // Children are deleted depth first because File.delete removes a directory only when it is
        // empty. The first child that fails stops the walk with false, and a dir that does not
        // exist also gives false.
        boolean result = false;
        if (dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (String child : children) {
                    if ((TextUtils.equals(child, "glide") || TextUtils.equals(child, "okhttp"))) {
                        continue;
                    }
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {

                        return false;
                    }
                }
            }
            // For a directory this fails while a skipped child remains, so the result reports
            // whether dir itself is gone.
            result = dir.delete();
        }
        return result;
    }

}
