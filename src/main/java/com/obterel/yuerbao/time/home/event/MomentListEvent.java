/*
 * Wraps the given photo list itself, without copying, so later changes to that list show in the
 * event.
 */
package com.obterel.yuerbao.time.home.event;

import com.obterel.yuerbao.time.home.model.StringLongPair;

import java.util.List;

/**
 * 首页头部找到的新照片：每项是图片路径 (name) 和拍摄时间 (timestamp，秒)。
 */
public class MomentListEvent {
    public List<StringLongPair> moments;

    public MomentListEvent(List<StringLongPair> moments) {
        this.moments = moments;
    }
}
