/*
 * Holds fixed player settings: the audio stream type, the progress-update threshold and the update
 * interval.
 */
package fm.qingting.sdk.player;

public class QTPlayerConfig {
    /**
     * 流类型，AudioManager#STREAM_MUSIC
     */
    public static final int STREAM_TYPE = 3;
    /**
     * 播放进度更新阈值
     */
    public static final int PROGRESS_THRESHOLD = 1;
    /**
     * 播放进度更新间隔
     */
    public static final int PROGRESS_UPDATE_INTERVAL = 1000;
}
