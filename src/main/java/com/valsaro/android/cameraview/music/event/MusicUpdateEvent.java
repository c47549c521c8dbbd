/*
 * EventBus message to MusicListFragment that tells its list to reselect a music, mark one as
 * downloaded, or advance its download ring.
 */
package com.valsaro.android.cameraview.music.event;

import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;

/**
 * 音乐列表更新事件
 */
public class MusicUpdateEvent {
    /**
     * 点击音乐选择
     */
    public static final int TYPE_SELECTED = 1;
    /**
     * 完成下载音乐
     */
    public static final int TYPE_DOWNLOAD_FINISHED = 2;
    /**
     * 更新下载进度
     */
    public static final int TYPE_UPDATE_DOWNLOAD_PROGRESS = 3;

    /**
     * Both constructors overwrite this default with the type passed in.
     */
    public int type = TYPE_SELECTED;
    public ShortVideoMusic music;
    /**
     * Read only for TYPE_UPDATE_DOWNLOAD_PROGRESS, as a fraction: 0.5 is shown as 50 by
     * MoreMusicListAdapter.
     */
    public float progress;

    public MusicUpdateEvent(int type, ShortVideoMusic music) {
        this.type = type;
        this.music = music;
    }

    /**
     * Only this constructor sets progress; the two-argument one leaves it at 0.
     */
    public MusicUpdateEvent(int type, ShortVideoMusic music, float progress) {
        this.type = type;
        this.music = music;
        this.progress = progress;
    }
}
