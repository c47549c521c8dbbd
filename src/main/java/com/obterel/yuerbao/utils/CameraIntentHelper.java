/*
 * Builds an image-capture intent that writes to a given file, exposing the file through a
 * FileProvider content URI on Nougat and above and a plain file URI below. It then checks that
 * some activity can take the intent and grants each such package access to the URI. It returns
 * null after a toast when no camera activity exists, so callers must check for null before
 * starting it.
 */
package com.obterel.yuerbao.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.VersionUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class CameraIntentHelper {
    /**
     * 通过系统的intent打开拍照软件，需要时通过FileProvider提供输出文件
     */
    public static Intent createCameraIntent(Context context, File photoFile) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri dataUri;

        if (VersionUtils.isNougatOrAbove()) {
            dataUri = FileProvider.getUriForFile(context, "com.obterel.yuerbao.fileprovider", photoFile);
        } else {
            dataUri = Uri.fromFile(photoFile);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, dataUri);

        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that can be started by this implicit intent.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(cameraIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (CollectionUtils.isEmpty(resolveInfos)) {
            // 没有可用的相机软件，就不进入了
            ToastUtils.showShortToast("没有找到可用的拍照软件");

            cameraIntent = null;

        } else {
            // A content URI needs an explicit grant for each receiving package; the write flag is
            // what lets the camera save into photoFile.
            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, dataUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        return cameraIntent;
    }

    /**
     * Compares Build.MANUFACTURER case-insensitively with a fixed name and does not use the intent
     * code above.
     */
    public static boolean isXiaomiDevice() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }
}
