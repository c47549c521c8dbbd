/*
 * Plain event with five public mutable fields, all set once by the constructor; no range checks
 * are made.
 */
package com.obterel.yuerbao.time.post.event;

/**
 * 发布进度：state 1 完成, 2 上传中, 4 失败, 8 暂停；progress 0..1；failCount 失败条数；
 * finishedCount 已完成条数；totalCount 总条数。
 */
public class PublishProgressEvent {
    public int state;
    public float progress;
    public int failCount;
    public int finishedCount;
    public int totalCount;

    /**
     * Arguments follow the field order. The three int counts share a type, so swapping failCount,
     * finishedCount or totalCount still compiles and is not caught here.
     */
    public PublishProgressEvent(int state, float progress, int failCount, int finishedCount, int totalCount) {
        this.state = state;
        this.progress = progress;
        this.failCount = failCount;
        this.finishedCount = finishedCount;
        this.totalCount = totalCount;
    }
}
