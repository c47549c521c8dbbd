/*
 * Builds paths under the external storage root, checks whether storage is mounted and has enough
 * free space, creates folders, and deletes files or whole directory trees. DEFAULT_FOLDER and the
 * settable downloadFolder are static; getDownloadPath always uses DEFAULT_FOLDER.
 */
package fm.qingting.sdk.player.download;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import fm.qingting.configuration.ConfigurationManager;

import java.io.File;

public class FileHelper {
    /**
     * Read from ConfigurationManager when the class loads.
     */
    public static final String DEFAULT_FOLDER = ConfigurationManager.getInstance().getConfigByKey("default_download_folder");
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String downloadFolder = DEFAULT_FOLDER;

    public static String buildPath(String fileName) {
        return storageRoot + File.separator + fileName;
    }

    public static String buildPath(String folder, String fileName) {
        return storageRoot + File.separator + folder + File.separator + fileName;
    }

    /**
     * Folder "d", name "f" and index 2 give storageRoot/d/f_2.
     */
    public static String buildIndexedPath(String folder, String fileName, int index) {
        return storageRoot + File.separator + folder + File.separator + fileName + "_" + Integer.toString(index);
    }

    /**
     * Depth-first: children are deleted before their directory, because deleting a non-empty
     * directory fails. A null from listFiles is tolerated.
     */
    private static void deleteRecursively(File f) {
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null && files.length != 0) {
                for (File someFile : files) {
                    deleteRecursively(someFile);
                }
            }
            f.delete();
        }
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * requiredSpace is in bytes and is converted to whole blocks by integer division. For example,
     * 10000 bytes with 4096-byte blocks is 2 blocks, so more than 2 free blocks are required. The
     * result is false when storage is not mounted.
     */
    public static boolean hasEnoughSpace(int requiredSpace) {
        boolean result = false;
        if (isSdCardMounted()) {
            File mRoot = new File(storageRoot);
            StatFs mStatFs = new StatFs(mRoot.getPath());
            // Below API 18 the int getters are used; from 18 on, the long getters.
            if (android.os.Build.VERSION.SDK_INT < 18) {
                int blocksize = mStatFs.getBlockSize();
                if (!(mStatFs.getAvailableBlocks() <= requiredSpace / blocksize)) {
                    result = true;
                }
            } else {
                long blocksize = mStatFs.getBlockSizeLong();
                if (!(mStatFs.getAvailableBlocksLong() <= requiredSpace / blocksize)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static String getDownloadFolder() {
        return downloadFolder;
    }

    public static void setDownloadFolder(String folder) {
        FileHelper.downloadFolder = folder;
    }

    public static String getDownloadPath(String fileName) {
        return FileHelper.buildPath(DEFAULT_FOLDER, fileName);
    }

    /**
     * dir is relative to the storage root. A plain file with that name is deleted first so that
     * mkdir can create the folder; mkdir makes only the last path level.
     */
    public static void createDirectory(String dir) {
        File file = new File(storageRoot + File.separator + dir);
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Unlike the build methods, fileName here is a full path. It is deleted only when storage is
     * mounted and the path exists.
     */
    public static void deleteFile(String fileName) {
        boolean isCreated = false;
        if (isSdCardMounted()) {
            File file = new File(fileName);
            isCreated = file.exists();
        }
        if (isCreated) {
            deleteRecursively(new File(fileName));
            android.util.Log.i(FileHelper.class.getSimpleName(), "file " + fileName + " has been deleted.");
        }
    }
}
