package com.obterel.yuerbao.time.home.event;

/**
 * 时光首页列表的动作：type 0 停止视频播放，1 停止 position 处的视频，2 动态 momentId 已删除。
 */
public class MomentActionEvent {
    public int type;
    public int position;
    public String momentId;

    public MomentActionEvent(int type, int position, String momentId) {
        this.type = type;
        this.position = position;
        this.momentId = momentId;
    }
}
