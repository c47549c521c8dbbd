/* Stand-in for the bundled FFmpeg command library (com.ffmpeg.utils, not served: native libffmpeg). Replaces
 * FFmpegCMD, which runs an ffmpeg command line. There is no FFmpeg engine here: a command that cuts one frame to a
 * JPEG (FrameExtractor's "-ss T -i IN -vframes 1 -f mjpeg -s WxH OUT") is handed to the platform's
 * MediaMetadataRetriever, which does that work; every other command ends at once with a non-zero exit code, so
 * callers take their failure path. */
package com.ffmpeg.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class FFmpegCMD {
    /** Exit code of a command that could not run because no FFmpeg engine is present. */
    public static final int ERROR_NO_ENGINE = 1;
    /** Exit code of a frame that could not be read or written. */
    public static final int ERROR_NO_FRAME = 2;

    public int runFFmpegCmd(String command, FFmpegCallback callback) {
        List<String> args = Arrays.asList(command.trim().split(" +"));
        // The callers write a space inside a path as this mark, so that the command splits on spaces.
        for (int i = 0; i < args.size(); i++) {
            args.set(i, args.get(i).replace("[yeb-spacing-yeb]", " "));
        }
        if ("1".equals(value(args, "-vframes")) && "mjpeg".equals(value(args, "-f")) && value(args, "-i") != null) {
            return extractFrame(args);
        }
        return ERROR_NO_ENGINE;
    }

    private static String value(List<String> args, String option) {
        int i = args.indexOf(option);
        return i < 0 || i + 1 >= args.size() ? null : args.get(i + 1);
    }

    private static int extractFrame(List<String> args) {
        String seek = value(args, "-ss");
        String size = value(args, "-s");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(value(args, "-i"));
            long timeUs = 0;
            if (seek != null) {
                // HH:mm:ss.SSS
                String[] hms = seek.split(":");
                timeUs = (Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60) * 1000000L
                        + Math.round(Double.parseDouble(hms[2]) * 1000) * 1000L;
            }
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame == null) {
                return ERROR_NO_FRAME;
            }
            if (size != null) {
                String[] wh = size.split("x");
                frame = Bitmap.createScaledBitmap(frame, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), true);
            }
            try (FileOutputStream out = new FileOutputStream(args.get(args.size() - 1))) {
                return frame.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : ERROR_NO_FRAME;
            }
        } catch (RuntimeException | IOException e) {
            return ERROR_NO_FRAME;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // released or never opened
            }
        }
    }

    public void release() {
    }
}
