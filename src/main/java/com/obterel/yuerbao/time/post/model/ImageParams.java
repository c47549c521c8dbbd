package com.obterel.yuerbao.time.post.model;

public class ImageParams {
    /**
     * Only the no-argument constructor keeps 8. total and flags stay 0 unless the five-argument
     * constructor is used.
     */
    public int maxCount = 8;
    public float ratio;
    public int index;
    public int flags;
    public int total; // 总数

    public ImageParams() {
        super();
    }

    public ImageParams(int maxCount, float ratio, int index) {
        super();
        this.maxCount = maxCount;
        this.ratio = ratio;
        this.index = index;
    }

    public ImageParams(int maxCount, float ratio, int index, int total, int flags) {
        super();
        this.maxCount = maxCount;
        this.ratio = ratio;
        this.index = index;
        this.total = total;
        this.flags = flags;
    }
}
