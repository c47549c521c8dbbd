package com.valsaro.android.update.util;

import android.content.Context;

/**
 * 处理差分升级相关操作
 */
public class DeltaUtils {

    private static boolean nativeLoaded = false;

    static {
        // A missing or unloadable native library is caught so the class still loads; callers see
        // it through isLoaded() and through applyPatch() returning -1.
        try {
            System.loadLibrary("hbbspatch");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            nativeLoaded = false;
        }
    }

    public static boolean isLoaded() {
        return nativeLoaded;
    }

    /**
     * Applies the specified patch to the old file to generate the new file.
     *
     * @param oldFilePath old apk path
     * @param newFilePath new apk save path
     * @param patchFilePath patch apk path
     * @return 0 if success, otherwise failed; -1 if the native library isn't loaded
     */
    public static int applyPatch(String oldFilePath, String newFilePath, String patchFilePath) {
        // Guards the native call, which would throw UnsatisfiedLinkError without the library.
        return nativeLoaded ? bspatch(oldFilePath, newFilePath, patchFilePath) : -1;
    }

    public static native int bspatch(String old, String newFile, String patch);

    public static String getSourceDir(Context context) {
        // Path of the installed APK, which can serve as the old file for applyPatch.
        return context.getApplicationInfo().sourceDir;
    }

}
