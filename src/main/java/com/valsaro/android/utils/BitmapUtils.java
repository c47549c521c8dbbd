/*
 * Bitmap helpers for rotating, mirroring, saving, reading EXIF rotation, choosing a decode sample
 * size and blurring. Rotating and flipping pass a Matrix to Bitmap.createBitmap, which returns a
 * new bitmap. getExifRotation yields the angle that rotateBitmap takes, and calculateInSampleSize
 * needs options whose outWidth and outHeight already hold the image size. blurBitmap scales the
 * image down, then runs a two-pass stack blur over an ARGB pixel array.
 */
package com.valsaro.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public class BitmapUtils {
  /**
   * Null stays null and a zero angle returns the same instance; any other angle returns a new,
   * filtered bitmap.
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
    Bitmap rotatedBitmap = bitmap;
    if (bitmap == null) {
      rotatedBitmap = null;
    } else if (rotation != 0) {
      Matrix matrix = new Matrix();
      matrix.postRotate(rotation);
      rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    return rotatedBitmap;
  }

  public static Bitmap flipHorizontal(Bitmap bitmap) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();

    // Setup matrix for scale(-1, +1), i.e. flip horizontally
    Matrix mtx = new Matrix();
    mtx.postScale(-1, 1);

    return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
  }

  public static boolean saveBitmap(Bitmap bitmap, File file) {
    if (bitmap != null && file != null) {
      boolean result = false;
      if (file.exists()) {
        file.delete();
      }

      // A path with no parent directory writes nothing and returns false.
      if (file.getParentFile() != null) {
        if (!file.getParentFile().exists()) {
          file.getParentFile().mkdirs();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
          // The extension check ignores case: .png or .PNG gives PNG, where quality has no effect,
          // and every other name gives JPEG at quality 98.
          int quality = 98;
          if (file.getAbsolutePath().toLowerCase().endsWith(".png")) {
            result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
          } else {
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
          }

          out.flush();
          out.close();
        } catch (Exception e) {
          ThrowableExtension.printStackTrace(e);
        }
      }

      return result;
    } else {
      return false;
    }
  }

  public static int getExifRotation(String imgPath) {
    int rotate = 0;

    try {
      ExifInterface exif = new ExifInterface(imgPath);
      // A missing tag defaults to 1; orientations 6, 8 and 3 map to 90, 270 and 180 degrees, and
      // every other value gives 0.
      int orientation = exif.getAttributeInt("Orientation", 1);
      switch (orientation) {
        case 6:
          rotate = 90;
          break;
        case 8:
          rotate = 270;
          break;
        case 3:
          rotate = 180;
      }
    } catch (IOException e) {
      ThrowableExtension.printStackTrace(e);
    }

    return rotate;
  }

  public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
    return computeSampleSize(options.outWidth, options.outHeight, minSideLength, maxNumOfPixels);
  }

  public static int computeSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
    int initialSize = computeInitialSampleSize(width, height, minSideLength, maxNumOfPixels);
    int roundedSize;
    // Up to 8, the size rounds up to a power of two, so 3 becomes 4 and 5 becomes 8; above 8 it
    // rounds up to a multiple of 8, so 13 becomes 16.
    if (initialSize <= 8) {
      roundedSize = 1;

      // Doubles from 1 until it reaches initialSize; an initialSize of 1 or less leaves 1.
      while (roundedSize < initialSize) {
        roundedSize <<= 1;
      }
    } else {
      roundedSize = (initialSize + 7) / 8 * 8;
    }

    return roundedSize;
  }

  /**
   * computeSampleSize passes its minSideLength and maxNumOfPixels on unchanged; -1 turns a
   * bound off. Example: 4000x3000 with 500 and 1000000 gives lowerBound 4 and upperBound 6, so 6
   * is returned.
   */
  private static int computeInitialSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
    double w = (double) width;
    double h = (double) height;
    // Each side shrinks by the sample size, so the pixel count shrinks by its square; hence the
    // square root of the pixel ratio, rounded up.
    int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / (double) maxNumOfPixels));
    int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / (double) minSideLength), Math.floor(h / (double) minSideLength));
    if (upperBound < lowerBound) {
      return lowerBound;
    } else {
      // With both bounds off the result is 1; with only the pixel bound on, lowerBound; otherwise
      // upperBound, the coarser of the two.
      return maxNumOfPixels == -1 && minSideLength == -1 ? 1 : (minSideLength == -1 ? lowerBound : upperBound);
    }
  }

  /**
   * Blurs the bitmap, scaled down to at most 10000 pixels.
   */
  public static Bitmap blurBitmap(Context context, Bitmap bitmap, int blurRadius) {
    return blurBitmap(context, bitmap, blurRadius, 10000);
  }

  /**
   * Stack blur on a copy of the bitmap, first scaled down to at most maxPixels pixels.
   */
  public static Bitmap blurBitmap(Context context, Bitmap sentBitmap, int radius, int maxPixels) {
    Bitmap bitmap = null;
    try {
      // Scale is the square root of the pixel ratio, so both sides shrink equally: 200x200 with a
      // limit of 10000 gives ratio 0.25, scale 0.5 and a 100x100 bitmap.
      if (sentBitmap.getWidth() * sentBitmap.getHeight() > maxPixels) {
        float scale = maxPixels * 1.0F / (sentBitmap.getWidth() * sentBitmap.getHeight());
        scale = (float) Math.sqrt((double) scale);
        bitmap = Bitmap.createScaledBitmap(sentBitmap, (int) ((float) sentBitmap.getWidth() * scale), (int) (scale * (float) sentBitmap.getHeight()), false);
      } else {
        bitmap = sentBitmap;
      }

      // A radius below 1 returns the caller's own bitmap, unscaled, even if a scaled one was just
      // made.
      if (radius < 1) {
        return sentBitmap;
      }

      // The copy is mutable, so setPixels can write to it without touching the input.
      bitmap = bitmap.copy(bitmap.getConfig(), true);
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      int[] pix = new int[w * h];
      bitmap.getPixels(pix, 0, w, 0, 0, w, h);
      int wm = w - 1;
      int hm = h - 1;
      int wh = w * h;
      int div = radius + radius + 1;
      int[] r = new int[wh];
      int[] g = new int[wh];
      int[] b = new int[wh];
      // divsum is the total of the triangular weights, ((div+1)/2) squared: radius 2 gives 3*3 =
      // 9, matching weights 1+2+3+2+1. dv then turns a weighted sum into an average by table
      // lookup rather than a division per pixel.
      int divsum = div + 1 >> 1;
      divsum *= divsum;
      int[] dv = new int[256 * divsum];

      int i;
      for (i = 0; i < 256 * divsum; ++i) {
        dv[i] = i / divsum;
      }

      // Ring buffer of div slots, each holding the red, green and blue of one pixel in the current
      // window.
      int[][] stack = (int[][]) Array.newInstance(Integer.TYPE, new int[]{div, 3});
      int r1 = radius + 1;
      int yi = 0;
      int yw = 0;
      int[] vmin = new int[Math.max(w, h)];

      int k;
      for (int y = 0; y < h; ++y) {
        int rsum = 0;
        int gsum = 0;
        int bsum = 0;
        int routsum = 0;
        int goutsum = 0;
        int boutsum = 0;
        int rinsum = 0;
        int ginsum = 0;
        int binsum = 0;
        int x;
        // Primes the row's window, clamping positions past either edge to the edge pixel; pixels
        // right of centre go into the in-sums, and the rest, centre included, into the out-sums.
        for (x = -radius; x <= radius; ++x) {
          k = pix[yi + Math.min(wm, Math.max(x, 0))];
          int[] sir = stack[x + radius];
          // The masks and shifts take the red, green and blue bytes out of the ARGB int.
          sir[0] = (k & 16711680) >> 16;
          sir[1] = (k & '\uff00') >> 8;
          sir[2] = k & 255;
          int rbs = r1 - Math.abs(x);
          rsum += sir[0] * rbs;
          gsum += sir[1] * rbs;
          bsum += sir[2] * rbs;
          if (x > 0) {
            rinsum += sir[0];
            ginsum += sir[1];
            binsum += sir[2];
          } else {
            routsum += sir[0];
            goutsum += sir[1];
            boutsum += sir[2];
          }
        }

        int stackpointer = radius;

        // Slides the window one pixel right per step: write the average, drop the leaving half's
        // share, load the entering pixel into the freed stack slot, then move the centre along.
        for (x = 0; x < w; ++x) {
          r[yi] = dv[rsum];
          g[yi] = dv[gsum];
          b[yi] = dv[bsum];
          rsum -= routsum;
          gsum -= goutsum;
          bsum -= boutsum;
          int[] sir = stack[(stackpointer - radius + div) % div];
          routsum -= sir[0];
          goutsum -= sir[1];
          boutsum -= sir[2];
          if (y == 0) {
            vmin[x] = Math.min(x + radius + 1, wm);
          }

          k = pix[yw + vmin[x]];
          sir[0] = (k & 16711680) >> 16;
          sir[1] = (k & '\uff00') >> 8;
          sir[2] = k & 255;
          rinsum += sir[0];
          ginsum += sir[1];
          binsum += sir[2];
          rsum += rinsum;
          gsum += ginsum;
          bsum += binsum;
          stackpointer = (stackpointer + 1) % div;
          sir = stack[stackpointer % div];
          routsum += sir[0];
          goutsum += sir[1];
          boutsum += sir[2];
          rinsum -= sir[0];
          ginsum -= sir[1];
          binsum -= sir[2];
          ++yi;
        }

        yw += w;
      }

      // The second pass runs the same sliding window down each column over the horizontally
      // blurred r, g and b arrays and writes the results back into pix.
      for (i = 0; i < w; ++i) {
        int index = 0;
        int yp = -radius * w;
        int rsum = 0;
        int gsum = 0;
        int bsum = 0;
        int routsum = 0;
        int goutsum = 0;
        int boutsum = 0;
        int rinsum = 0;
        int ginsum = 0;
        int binsum = 0;
        int y;
        for (k = -radius; k <= radius; ++k) {
          index = Math.max(0, yp) + i;
          int[] sir = stack[k + radius];
          sir[0] = r[index];
          sir[1] = g[index];
          sir[2] = b[index];
          int rbs = r1 - Math.abs(k);
          rsum += r[index] * rbs;
          gsum += g[index] * rbs;
          bsum += b[index] * rbs;
          if (k > 0) {
            rinsum += sir[0];
            ginsum += sir[1];
            binsum += sir[2];
          } else {
            routsum += sir[0];
            goutsum += sir[1];
            boutsum += sir[2];
          }

          if (k < hm) {
            yp += w;
          }
        }

        yi = i;
        int stackpointer = radius;

        for (y = 0; y < h; ++y) {
          // Preserve alpha channel
          pix[yi] = -16777216 & pix[yi] | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
          rsum -= routsum;
          gsum -= goutsum;
          bsum -= boutsum;
          int[] sir = stack[(stackpointer - radius + div) % div];
          routsum -= sir[0];
          goutsum -= sir[1];
          boutsum -= sir[2];
          if (i == 0) {
            // Unlike the row pass, this stores a row offset already multiplied by w.
            vmin[y] = Math.min(y + radius + 1, hm) * w;
          }

          index = i + vmin[y];
          sir[0] = r[index];
          sir[1] = g[index];
          sir[2] = b[index];
          rinsum += sir[0];
          ginsum += sir[1];
          binsum += sir[2];
          rsum += rinsum;
          gsum += ginsum;
          bsum += binsum;
          stackpointer = (stackpointer + 1) % div;
          sir = stack[stackpointer];
          routsum += sir[0];
          goutsum += sir[1];
          boutsum += sir[2];
          rinsum -= sir[0];
          ginsum -= sir[1];
          binsum -= sir[2];
          yi += w;
        }
      }

      bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    } catch (OutOfMemoryError e) {
      ThrowableExtension.printStackTrace(e);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }

    return bitmap;
  }
}
