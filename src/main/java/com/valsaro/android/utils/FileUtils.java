package com.valsaro.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class FileUtils {

    /**
     * Checks whether a given file exists.
     * @param path The path of the folder.
     * @param filename The name of the file.
     * @return Whether the file was found.
     */
    public static boolean fileExists(String path, String filename) {
        return new File(path + File.separator + filename).exists();
    }

    /**
     * Checks whether external storage is mounted.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Check for free space on external storage.
     *
     * @param requiredSpace Minimum required amount of free space.
     * @return True for enough or false for not enough free space.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasEnoughSpace(int requiredSpace) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcard = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcard.getPath());
            long blocks, size, free;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = sf.getBlockSize();
                blocks = sf.getAvailableBlocks();
                free = blocks * size;
            } else {
                size = sf.getBlockSizeLong();
                blocks = sf.getAvailableBlocksLong();
                free = blocks * size;
            }

            long freeMb = free / 1024 / 1024;
            if (freeMb > requiredSpace) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Deletes a given file or directory.
     * @param path The path of the folder.
     * @param filename The name of the file.
     * @return Whether the operation was successful or not.
     */
    public static boolean deletePath(String path, String filename) {
        File f = new File(path + File.separator + filename);
        return deleteRecursively(f);
    }

    /**
     * Fully delete a file and its sub-childs(recursive).
     */
    public static boolean deleteRecursively(File f) {
        try {
            if (f == null) {
                return false;
            }
            if (f.isDirectory()) {
                String[] children = f.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(f, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return f.delete();
        }
        catch (Exception ignore) {
            ThrowableExtension.printStackTrace(ignore);
        }
        return false;
    }

    /**
     * Reads the entire contents of a file as an UTF-8 string.
     * @param path The folder path.
     * @param filename The file's name.
     * @return The contents of the file as a string.
     */
    public static String readFile(String path, String filename) {
        return readFileWithCharset(path, filename, "UTF-8");
    }

    /**
     * Reads the entire contents of a file as a string.
     * @param path The folder path.
     * @param filename The file's name.
     * @param charsetName The file's charset name.
     * @return The contents of the file as a string.
     */
    public static String readFileWithCharset(String path, String filename, String charsetName) {
        String contents = null;
        try {
            InputStream is = openFileStream(path, filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charsetName));
            StringBuilder sb = new StringBuilder();
            // Characters are copied as read, so line breaks are kept.
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
            contents = sb.toString();
            reader.close();
            is.close();
        }
        catch (Exception ignore) {
            ThrowableExtension.printStackTrace(ignore);
        }

        return contents;
    }

    /**
     * Writes text to the given file using UTF-8 encoding.
     * If the file exists it will be overwritten.
     * @param text The text to be written.
     * @param path The folder path.
     * @param filename The file's name.
     */
    public static boolean writeFile(String text, String path, String filename) {
        return writeFileWithCharset(text, "UTF-8", path, filename);
    }

    /**
     * Writes text to the given file using the given char encoding type.
     * If the file exists it will be overwritten.
     * @param text The text to be written.
     * @param path The folder path.
     * @param filename The file's name.
     */
    private static boolean writeFileWithCharset(String text, String charsetName, String path, String filename) {
        if (text == null || path == null || filename == null) {
            return false;
        }

        File baseDir = new File(path);
        if (!ensureDirExists(baseDir)) {
            return false;
        }

        File file = new File(path + File.separator + filename);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(text.getBytes(charsetName));
            fos.flush();
            fos.close();

        }
        catch (Exception ignore) {
            ThrowableExtension.printStackTrace(ignore);
            try {
                file.delete();
                IoUtils.closeQuietly(fos);
            }
            catch (Exception ignore2) {
            }
            return false;
        }

        return true;
    }

    /**
     * Makes sure the given dir exists.
     * If the directory does not exists it will be created.
     */
    public static boolean ensureDirExists(File folder) {
        if (folder != null && (!folder.exists() || !folder.isDirectory())) {
            return folder.mkdirs();
        }
        return true;
    }

    /**
     * Opens an FileInputStream to the given file.
     * @param path The folder path.
     * @param filename The file's name.
     * @return The InputStream instance.
     */
    public static FileInputStream openFileStream(String path, String filename) {
        String realpath = path + File.separator + filename;
        return openFileStream(realpath);
    }

    public static FileInputStream openFileStream(String realpath) {
        File file = new File(realpath);
        if (file.exists()) {
            try {
                FileInputStream fin = new FileInputStream(file);
                return fin;
            }
            catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Copy a file to an new place.
     * If an old file is already existed, check overwrite param to decide whether to remove old file.
     *
     * @param srcPath src file name
     * @param destPath target file name
     * @param overwrite whether to delete an existing target file first
     * @return true if copy success
     */
    @Deprecated
    public static boolean copyFile(String srcPath, String destPath, boolean overwrite) {
        boolean result = false;

        // check src and dest file
        File srcFile = new File(srcPath);
        if (!srcFile.exists() || !srcFile.isFile()) {
            return result;
        }

        File destFile = new File(destPath);
        if (destFile.exists() ) {
            if (overwrite) {
                new File(destPath).delete(); //just ignore delete result
            }
        } else {
            if (!destFile.getParentFile().exists()
                    && !destFile.getParentFile().mkdirs()) {
                return result;
            }
        }

        // start to copy data to new place
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);

            byte[] buf = new byte[2048];
            int readLen;
            while ((readLen = in.read(buf)) != -1) {
                out.write(buf, 0, readLen);
            }
            result = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }

    /**
     * Copy a file to an new place, the destPath will be replaced
     * if it already exists. The new file is guaranteed
     * to be identical to the source file.
     * Beaware of large file copy which will take multiple time.
     * @param srcPath src file name
     * @param destPath target file name
     * @return true if copy success, false if fail (file not found or io exception)
     */
    public static boolean atomicCopyFile(String srcPath, String destPath) {
        boolean result = false;

        // check src and dest file
        File srcFile = new File(srcPath);
        if (!srcFile.exists() || !srcFile.isFile()) {
            return result;
        }

        File destFile = new File(destPath);
        if (!destFile.exists() ) {
            if (!destFile.getParentFile().exists()
                    && !destFile.getParentFile().mkdirs()) {
                return result;
            }
        }

        // Copy the data into a temporary file so that the real destination file's state
        // remains the same until the data has been copied.
        // And then rename the temporary file to the destination file.
        File tempFile = new File(
                destFile.getParentFile(), "temp_" + System.nanoTime());

        // start to copy data to new place
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(tempFile);

            int n;
            byte[] buffer = new byte[4096];
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }

            out.flush();
            result = tempFile.renameTo(destFile)
                    || (destFile.delete() && tempFile.renameTo(destFile));
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (!result) {
            tempFile.delete();
        }
        return result;
    }

    public static void scanMediaFile(Context context, String path) {
        if (!TextUtils.isEmpty(path))
            scanMediaFile(context, new File(path));
    }

    public static void scanMediaFile(Context context, File file) {
        if (AndroidUtils.isActivityDestroyed(context) || null == file || !file.exists())
            return;

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

}
