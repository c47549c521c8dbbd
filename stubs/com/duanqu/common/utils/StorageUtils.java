/* Stand-in for the Qupai SDK's StorageUtils (Qupai recorder SDK, not served): the app's cache folder. */
package com.duanqu.common.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }
}
