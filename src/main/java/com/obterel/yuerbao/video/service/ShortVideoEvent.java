/*
 * Message posted on EventBus for upload progress and outcome. progress, from 0 to 100, goes with
 * TYPE_UPLOADING, and feedData goes with TYPE_UPLOAD_SUCCESS. Code values equal the draft's state
 * values of the same meaning.
 */
package com.obterel.yuerbao.video.service;

public class ShortVideoEvent {

    public static final int TYPE_UPLOAD_START = 4;
    public static final int TYPE_UPLOADING = 5;
    public static final int TYPE_UPLOAD_FAILED = 1;
    public static final int TYPE_UPLOAD_SUCCESS = 2;

    public static final int TYPE_DELETE = 3;

    public int type;

    public FeedData feedData;

    public int progress;

    public ShortVideoEvent(int type) {
        this.type = type;
    }

    public ShortVideoEvent(int type, int progress) {
        this.type = type;
        this.progress = progress;
    }

    public ShortVideoEvent(int type, FeedData data) {
        this.type = type;
        this.feedData = data;
    }
}
