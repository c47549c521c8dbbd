/*
 * Carries a video id, a position and an offset; the two-argument constructor leaves offset at
 * zero.
 */
package com.obterel.yuerbao.video.detail.event;

public class VideoPositionEvent {

    public VideoPositionEvent(long videoId, int position) {
        this.videoId = videoId;
        this.position = position;
    }

    public VideoPositionEvent(long videoId, int position, int offset) {
        this.videoId = videoId;
        this.position = position;
        this.offset = offset;
    }

    public long videoId;

    public int position;

    public int offset;
}
