/* Stand-in for the bundled FFmpeg command library (com.ffmpeg.utils, not served: native). Replaces FFmpegCallback,
 * which hears the progress (seconds of output written) of a running command. */
package com.ffmpeg.utils;

public interface FFmpegCallback {
    void onProgress(int time);
}
