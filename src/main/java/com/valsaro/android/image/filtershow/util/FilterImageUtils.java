/*
 * Renders an edited image to a new file and holds geometry helpers for touch points. renderToFile
 * decodes the source with decodeScaledBitmap, scaled down to a pixel budget. It then runs the
 * chosen filter through applyFilter, which gets its filter object from createFilter. The result is
 * copied onto a fresh ARGB_8888 bitmap, StickerUtils.drawStickers paints the stickers over it, and
 * the image is saved with the source's EXIF data. The angle and distance helpers are pure
 * functions that do not depend on the rendering path.
 */
package com.valsaro.android.image.filtershow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;

import com.valsaro.android.image.filtershow.filter.BitmapFilter;
import com.valsaro.android.image.filtershow.filter.ImageFilterFx;
import com.valsaro.android.image.filtershow.filter.ImageFilterType1;
import com.valsaro.android.image.filtershow.filter.ImageFilterType10;
import com.valsaro.android.image.filtershow.filter.ImageFilterType12;
import com.valsaro.android.image.filtershow.filter.ImageFilterType2;
import com.valsaro.android.image.filtershow.filter.ImageFilterType4;
import com.valsaro.android.image.filtershow.filter.ImageFilterType5;
import com.valsaro.android.image.filtershow.filter.ImageFilterType6;
import com.valsaro.android.image.filtershow.filter.ImageFilterType7;
import com.valsaro.android.image.filtershow.filter.ImageFilterType8;
import com.valsaro.android.image.filtershow.filter.ImageFilterType9;
import com.valsaro.android.image.filtershow.filter.ImageFilterWBalance;
import com.valsaro.android.image.filtershow.model.FilterShowObject;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ExifUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.image.ImageFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterImageUtils {

    /**
     * 保存添加了滤镜、水印效果的图片
     * @param displayWidth 渲染贴纸的时候的横向缩放
     * @param filterShowObject path:原图地址 filterType:滤镜索引 stickers:贴纸列表
     * @return 滤镜处理过的路径
     */
    public static String renderToFile(int displayWidth, FilterShowObject filterShowObject) {
        // outputPath stays null unless the bitmap is saved.
        String outputPath = null;

        int filterType = filterShowObject.filterType;
        List<Sticker> stickers = filterShowObject.stickers;
        String inputPath = filterShowObject.path;

        // Filter 0 with no stickers needs no work, so the input path is returned and no file is
        // written; ImageProcessService relies on this to keep that file.
        if(filterType == 0 && CollectionUtils.isEmpty(stickers)) {
            return inputPath;
        }

        // The pixel budget is the square of CropUtils' maximum image side; a maximum of 2048
        // allows 2048 x 2048 = 4,194,304 pixels.
        int max = com.valsaro.android.image.crop.util.CropUtils.getMaxImageSize(AndroidUtils.getAppContext());
        int maxPix = max * max;
        Bitmap proceProcess = decodeScaledBitmap(inputPath, maxPix);
        if(proceProcess == null)
            return null;

        // Sticker bounds are in the coordinates of a view displayWidth wide, and this ratio maps
        // them onto the decoded bitmap: a 2160-wide bitmap shown 1080 wide gives 2.0, so a sticker
        // at left 100 is drawn at 200.
        float scale = proceProcess.getWidth() / (float)displayWidth;

        // copy is false, so a BitmapFilter gets the decoded bitmap directly, since nothing else
        // uses it.
        Bitmap filterBitmap = applyFilter(AndroidUtils.getAppContext(), proceProcess, filterType, false);
        // The filtered pixels are drawn onto a new mutable ARGB_8888 bitmap of the same size so
        // stickers can be painted over them.
        Bitmap outBitmap = Bitmap.createBitmap(filterBitmap.getWidth(), filterBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RectF rectF = new RectF(0, 0, filterBitmap.getWidth(), filterBitmap.getHeight());
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(filterBitmap, null, rectF, null);
        StickerUtils.drawStickers(AndroidUtils.getAppContext(), canvas, stickers, scale);

        if(outBitmap == null)
            return null;

        LogUtils.logInfo("ImageProcessService", "filtershow bitmap outWidth : " + outBitmap.getWidth() + " outheight : " + outBitmap.getHeight());

        File imageFile = ImageFileUtils.createImageFile(3);
        // Null is returned only when saving fails; an EXIF copy failure is only logged. The EXIF
        // is written with the output size because downsampling may have changed it.
        if (BitmapUtils.saveBitmap(outBitmap, imageFile)) {
            try {
                ExifUtils.copyExif(inputPath, imageFile.getAbsolutePath(), outBitmap.getWidth(), outBitmap.getHeight());
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(LogUtils.debugEnabled) {
                ExifUtils.loadAttributes(imageFile.getAbsolutePath(), new Bundle());
            }

            outputPath = imageFile.getAbsolutePath();
        }
        return outputPath;
    }

    /**
     * Returns an upright bitmap, or null when the file has no readable size or decoding runs out
     * of memory. The first decode reads only the header to get the size. The second decodes with
     * the sample size that BitmapUtils.computeSampleSize derives from that size and the max pixel
     * count.
     */
    public static Bitmap decodeScaledBitmap(String path, int max) {
        Bitmap originalBitmap = null;

        // Just decode the dimensions.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A zero size means BitmapFactory could not read the file as an image.
        if (options.outHeight == 0 || options.outWidth == 0) {
            return null;
        }

        // Compute sampleSize so we scale down.
        options.inSampleSize = BitmapUtils.computeSampleSize(options.outWidth, options.outHeight,
                -1 /* minSideLength*/, max /* maxNumOfPixels */);

        // Really decode.
        options.inJustDecodeBounds = false;

        try {
            originalBitmap = BitmapFactory.decodeFile(path, options);
            if (originalBitmap != null) {
                // The EXIF rotation is applied after decoding, so the returned width and height
                // are those of the upright image.
                int rotation = BitmapUtils.getExifRotation(path);
                originalBitmap = BitmapUtils.rotateBitmap(originalBitmap, rotation);
            }
        } catch (OutOfMemoryError e) {
            originalBitmap = null;
        }

        return originalBitmap;
    }

    public static double angleBetween(float[] curr, float[] prev) {
        return angleBetweenPoints(curr[0], curr[1], prev[0], prev[1], 0.0f);
    }

    /**
     * atan2 gets (dx, dy), so the angle is measured from the positive y axis toward positive x: a
     * point 1 to the right gives 90, and 1 to the left gives -90, normalized to 270. With a
     * positive snap the radian angle is rounded to a multiple of snap and left in radians. Equal
     * points give 0.
     */
    public static double angleBetweenPoints(float x1, float y1, float x2, float y2, float snap) {
        double diffx = x1 - x2;
        double diffy = y1 - y2;
        double angle = 0.0;

        if (x1 != x2 || y1 != y2) {
            angle = Math.atan2(diffx, diffy);
            if (snap > 0.0f) {
                angle = Math.round(angle / snap) * snap;
            } else {
                angle = normalizeDegrees(toDegrees(angle));
            }
        }

        return angle;
    }

    /**
     * Negative input lands in (0, 360] and the rest in [0, 360): -90 gives 270, -360 gives 360 and
     * 450 gives 90.
     */
    public static double normalizeDegrees(double degrees) {
        if (degrees < 0) {
            return degrees % -360 + 360;
        }
        return degrees % 360;
    }

    public static double toDegrees(double radians) {
        return radians * (180 / Math.PI);
    }

    public static double distanceBetween(float[] a, float[] b) {
        return distanceBetweenPoints(a[0], a[1], b[0], b[1]);
    }

    /**
     * Euclidean distance; (0,0) and (3,4) give 5.
     */
    public static double distanceBetweenPoints(float x1, float y1, float x2, float y2) {
        double sq1 = Math.pow(x1 - x2, 2);
        double sq2 = Math.pow(y1 - y2, 2);
        return Math.sqrt(sq1 + sq2);
    }

    /**
     * @param context appContext
     * @param bitmap original bitmap
     * @param filterType filter type
     * @param copy whether to apply the filter to a mutable copy of the bitmap
     */
    public static Bitmap applyFilter(Context context, Bitmap bitmap, int filterType, boolean copy) {
        // Returns null for a null or recycled input, and the unfiltered input when memory runs
        // out. BitmapFilter types run through apply, on a mutable ARGB_8888 copy when copy is true
        // so the input is left alone; other types render through a new GPUImage. The
        // IllegalStateException that createFilter throws is not caught here.
        Bitmap filterApplied = null;

        if(bitmap == null || bitmap.isRecycled())
            return filterApplied;

        try {
            GPUImageFilter filter = createFilter(filterType);

            if(filter instanceof BitmapFilter) {
                Bitmap mutableBitmap = null;
                if (copy) {
                    mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                filterApplied = ((BitmapFilter) filter).apply(!copy ? bitmap : mutableBitmap);
            }
            else {
                GPUImage GPUImage = new GPUImage(context);

                GPUImage.setFilter(filter);
                filterApplied = GPUImage.getBitmapWithFilterApplied(bitmap);
            }
        } catch (OutOfMemoryError e) {
            filterApplied = bitmap;
        }
        return filterApplied;
    }

    /**
     * Maps indices 0 to 12 to filter objects, and any other value throws. Index 0 is the plain
     * GPUImageFilter, which leaves the image unchanged.
     */
    public static GPUImageFilter createFilter(int filterType) {
        GPUImageFilter gpuFilter;
        switch (filterType) {
            case 0:
                gpuFilter = new GPUImageFilter();
                break;
            case 1:
                gpuFilter = new ImageFilterType1(AndroidUtils.getAppContext());
                break;
            case 2:
                gpuFilter = new ImageFilterType2(AndroidUtils.getAppContext());
                break;
            case 3:
                gpuFilter = new ImageFilterFx();
                break;
            case 4:
                gpuFilter = new ImageFilterType4(AndroidUtils.getAppContext());
                break;
            case 5:
                gpuFilter = new ImageFilterType5(AndroidUtils.getAppContext());
                break;
            case 6:
                gpuFilter = new ImageFilterType6(AndroidUtils.getAppContext());
                break;
            case 7:
                gpuFilter = new ImageFilterType7(AndroidUtils.getAppContext());
                break;
            case 8:
                gpuFilter = new ImageFilterType8(AndroidUtils.getAppContext());
                break;
            case 9:
                gpuFilter = new ImageFilterType9(AndroidUtils.getAppContext());
                break;
            case 10:
                gpuFilter = new ImageFilterType10(AndroidUtils.getAppContext());
                break;
            case 11:
                gpuFilter = new ImageFilterWBalance();
                break;
            case 12:
                gpuFilter = new ImageFilterType12(AndroidUtils.getAppContext());
                break;
            default:
                throw new IllegalStateException("No filter of that type!");
        }
        return gpuFilter;
    }
}
