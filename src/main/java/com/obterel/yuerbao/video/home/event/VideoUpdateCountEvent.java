/*
 * Carries a positive update count posted after a tracked tab's first-page load.
 */
package com.obterel.yuerbao.video.home.event;

/**
 * 更新最新视频数
 */
public class VideoUpdateCountEvent {
    public int count;

    public VideoUpdateCountEvent(int count) {
        this.count = count;
    }
}
