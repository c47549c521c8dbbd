/*
 * Grabs one video frame as a JPEG by running an ffmpeg command built here. Before building it,
 * MediaMetadataRetriever must confirm a video track and supply a rotation-corrected size.
 * extractFrameToPath does the work. extractBitmap decodes its temp file into a Bitmap and deletes
 * the file. extractFramePath returns the file path with a short side of 640 and leaves the file
 * for the caller.
 */
package com.valsaro.android.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.ffmpeg.utils.FFmpegCMD;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class FrameExtractor {

    /**
     * timeUs is divided by 1000 because extractFrameToPath takes milliseconds, so 2,500,000 µs
     * seeks to 2500 ms. Only the decoded Bitmap is kept, and null comes back when no path is
     * produced.
     */
    public static Bitmap extractBitmap(String path, long timeUs, int size) {
        Bitmap bitmap = null;
        String extractPath = extractFrameToPath(path, timeUs / 1000, size, null);
        if (!TextUtils.isEmpty(extractPath)) {
            bitmap = BitmapFactory.decodeFile(extractPath);
            FileUtils.deleteRecursively(new File(extractPath));
        }
        return bitmap;
    }

    public static String extractFramePath(String path, long timeMs) {
        return extractFrameToPath(path, timeMs, 640, null);
    }

    /**
     * @param size   抽取一定分辨率的图片，指的是长度，或者宽度，而不是文件大小
     */
    private static String extractFrameToPath(String path, long timeMs, int size, String output) {

        boolean hasVideoTrack = false;
        int videoWidth = 0 ,videoHeight = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            hasVideoTrack = !TextUtils.isEmpty(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            videoWidth = AndroidUtils.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = AndroidUtils.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotationString = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A rotation of 90 or 270 swaps width and height, so the scaling below follows the
            // displayed orientation.
            if(TextUtils.equals(rotationString,"270") || TextUtils.equals(rotationString,"90")){
                //竖屏
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A failed retriever leaves these fields at their defaults, so any metadata error also
        // ends here with null.
        if (!hasVideoTrack || videoWidth == 0 || videoHeight == 0) {
            return null;
        }

        if (size == 0) {
            size = 540;
        }

        //frame 缩放
        String scaleStr = "";
        if (videoWidth != 0 && videoHeight != 0) {
            // The shorter side becomes size and the longer side scales in proportion. With size
            // 540, a 1920x1080 video gives -s 960x540 and a 1080x1920 portrait gives -s 540x960.
            if (videoWidth > videoHeight) {
                scaleStr = " -s " + (videoWidth * size / videoHeight) + "x" + size + " ";
            } else {
                scaleStr = " -s " + size + "x" + (videoHeight * size / videoWidth) + " ";
            }
        }else{
            scaleStr = " -s " + size + "x" + size + " ";
        }

        //缓存文件
        if (TextUtils.isEmpty(output)) {
            // Without an explicit output, the frame goes to a .jpg named with the current
            // millisecond time in the external cache dir.
            output = new File(AndroidUtils.getAppContext().getExternalCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
        }

        final String spaceReplacement = " ";
        final String speacesReplacement = "[yeb-spacing-yeb]";

        // A space would split the path inside the space-separated command string, so each space is
        // swapped for the spacing token.
        if (path.contains(spaceReplacement)) {
            path = path.replace(spaceReplacement, speacesReplacement);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Formatting the millisecond count as a UTC time of day gives an ffmpeg timestamp, so
        // 61500 becomes 00:01:01.500.
        String seek = " -ss " + simpleDateFormat.format(timeMs) + " ";
        String command = "ffmpeg " + seek + " -i " + path + " -vframes 1 -f mjpeg" + scaleStr + output;
        FFmpegCMD ffmpegCMD = new FFmpegCMD();
        // The ffmpeg result is not checked, and the output path is returned either way.
        ffmpegCMD.runFFmpegCmd(command,null);

        return output;
    }


}
