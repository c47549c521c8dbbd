/*
 * Intent extra names shared between callers and ImageCropActivity, covering the crop aspect ratio,
 * the maximum output size, and single or multiple input and output paths.
 */
package com.valsaro.android.image.crop;

/**
 * The aspect ratio is fixed only when both ratio extras are non-zero. When the input list extra is
 * present, it takes precedence over the single input path.
 */
public class CropIntentKeys {

  /**
   * 裁剪框长宽比：x
   */
  public static String aspectRatioXKey = "com.valsaro.android.AspectRatioX";

  /**
   * 裁剪框长宽比：y
   */
  public static String aspectRatioYKey = "com.valsaro.android.AspectRatioY";

  /**
   * 宽度最长限制
   */
  public static String maxSizeXKey = "com.valsaro.android.MaxSizeX";

  /**
   * 高度最长限制
   */
  public static String maxSizeYKey = "com.valsaro.android.MaxSizeY";

  /**
   * 单个图片输入
   */
  public static String inputPathKey = "com.valsaro.android.InputPath";

  /**
   * 单个图片输出
   */
  public static String outputPathKey = "com.valsaro.android.OutputPath";

  /**
   * 多个图片输入
   */
  public static String inputPathsKey = "com.valsaro.android.InputPaths";

  /**
   * 多个图片输出
   */
  public static String outputPathsKey = "com.valsaro.android.OutputPaths";

  /**
   * 多个图片裁剪
   */
  public static String multiCropKey = "com.valsaro.android.MultiCrop";
}
