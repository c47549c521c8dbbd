/*
 * Builds a path for a new timestamped JPEG in a "yuerbao" folder under the public DCIM directory,
 * creating the folder first if it is absent. If the folder cannot be made, it shows a toast and
 * returns null. Only the path object is built; no file is written.
 */
package com.valsaro.android.image;

import android.os.Environment;

import com.valsaro.android.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;

public class ImageFileUtils {
  public static File createImageFile(int type) {
    File path = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DCIM), "yuerbao");

    if (!path.exists()) {
      if (!path.mkdirs()) {
        ToastUtils.showShortToast("图片保存出错，请稍后重试");
        return null;
      }
    }

    // Types 1 to 4 pick the name prefix; any other value falls back to "img", the same as type 1.
    String prefix;
    switch (type) {
      case 1:
        prefix = "img";
        break;
      case 2:
        prefix = "crop";
        break;
      case 3:
        prefix = "filter";
        break;
      case 4:
        prefix = "beauty";
        break;
      default:
        prefix = "img";
        break;
    }

    // The timestamp has second resolution and uses the default locale and time zone.
    String imageFileName = prefix + "_"
        + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis())
        + ".jpg";

    return new File(path, imageFileName);
  }
}
