package com.obterel.yuerbao.time.post.event;

/**
 * 发布进度：state 1 完成, 2 上传中, 4 失败, 8 暂停；progress 0..1；failCount 失败条数；
 * requestParam 已完成条数；index 总条数。
 */
public class PublishProgressEvent {
    public int state;
    public float progress;
    public int failCount;
    public int requestParam;
    public int index;

    public PublishProgressEvent(int state, float progress, int failCount, int requestParam, int index) {
        this.state = state;
        this.progress = progress;
        this.failCount = failCount;
        this.requestParam = requestParam;
        this.index = index;
    }
}
