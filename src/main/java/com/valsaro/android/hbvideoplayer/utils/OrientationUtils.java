/*
 * Maps the display's current rotation to an ActivityInfo screen-orientation constant, including on
 * devices whose natural orientation is landscape. It compares the rotation with the measured pixel
 * width and height to infer how the device is naturally held. It then reads the result from one of
 * two rotation tables.
 */
package com.valsaro.android.hbvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

/**
 * 获取屏幕方向工具类。
 */
public class OrientationUtils {

  /**
   * 获取屏幕方向。
   *
   * <p> 兼容横向模式手机。
   *
   * @param activity Activity 。
   */
  public static int getScreenOrientation(Activity activity) {
    // Rotation is relative to the device's natural orientation, so on its own it cannot tell
    // portrait from landscape.
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    int orientation;
    // if the device's natural orientation is portrait:
    if ((rotation == Surface.ROTATION_0
        || rotation == Surface.ROTATION_180)
        && height > width
        || (rotation == Surface.ROTATION_90
        || rotation == Surface.ROTATION_270)
        && width > height) {
      // && binds tighter than ||, so the test reads as (upright rotation and taller than wide) or
      // (sideways rotation and wider than tall), which means the natural orientation is portrait.
      // For example, ROTATION_0 at 1080x1920 maps straight to portrait. A square screen fails both
      // halves and uses the landscape table.
      switch (rotation) {
        case Surface.ROTATION_0:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_90:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_180:
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        case Surface.ROTATION_270:
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        // Reached only if getRotation returns something other than the four Surface constants.
        default:
          Log.e(
              activity.getClass().getName(), "Unknown screen orientation. Defaulting to portrait.");
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
      }
    } else {
      // The natural orientation is landscape here, for example a tablet reporting ROTATION_0 at
      // 1920x1200. Each rotation therefore maps one quarter turn over: ROTATION_0 gives landscape
      // and ROTATION_90 gives portrait.
      switch (rotation) {
        case Surface.ROTATION_0:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_90:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_180:
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        case Surface.ROTATION_270:
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        default:
          Log.e(
              activity.getClass().getName(), "Unknown screen orientation. Defaulting to landscape.");
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
      }
    }
    return orientation;
  }
}
