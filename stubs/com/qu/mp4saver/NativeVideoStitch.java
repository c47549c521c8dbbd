/* Stand-in for the Qupai recorder SDK (not served): joins recorded parts into one video with Qupai's native muxer,
 * which isn't here: the join fails (-1). */
package com.qu.mp4saver;

public class NativeVideoStitch {
    /** 0 when the parts were joined into outputFile. */
    public static int stitchVideo(String[] paths, String outputFile) {
        return -1;
    }
}
