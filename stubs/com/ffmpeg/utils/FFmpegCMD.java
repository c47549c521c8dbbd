/* Stand-in for the bundled FFmpeg command library (com.ffmpeg.utils, not served: native libffmpeg). Replaces
 * FFmpegCMD, which runs an ffmpeg command line. There is no FFmpeg engine here: every command ends at once
 * with a non-zero exit code, so callers take their failure path. */
package com.ffmpeg.utils;

public class FFmpegCMD {
    /** Exit code of a command that could not run because no FFmpeg engine is present. */
    public static final int ERROR_NO_ENGINE = 1;

    public int runFFmpegCmd(String command, FFmpegCallback callback) {
        return ERROR_NO_ENGINE;
    }

    public void release() {
    }
}
