/*
 * Mutable publish status: a state code, a progress value, a failure count and finished and total
 * counts, with constructors for common subsets. The default state 8 is one of the codes
 * UploadStatus.getStatusText labels as waiting to upload.
 */
package com.obterel.yuerbao.time.post.model;

public class PublishState {
    /**
     * Only the no-argument constructor keeps 8. finishedCount and totalCount stay 0 unless the five-argument
     * constructor is used.
     */
    public int state = 8;
    public float progress;
    public int failCount;
    public int totalCount;
    public int finishedCount;

    public PublishState() {
        super();
    }

    public PublishState(int state, float progress, int failCount) {
        super();
        this.state = state;
        this.progress = progress;
        this.failCount = failCount;
    }

    public PublishState(int state, float progress, int failCount, int finishedCount, int totalCount) {
        super();
        this.state = state;
        this.progress = progress;
        this.failCount = failCount;
        this.finishedCount = finishedCount;
        this.totalCount = totalCount;
    }
}
