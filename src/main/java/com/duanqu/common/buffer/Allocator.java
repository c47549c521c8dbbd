package com.duanqu.common.buffer;

/**
 * 负责申请缓冲区, 并释放申请的缓冲区。
 */
public interface Allocator<T> {
    /**
     * 返回一个缓冲区，requiringContent 不为空时可被重用。
     */
    public T allocate(Recycler<T> recycler, T requiringContent);

    /**
     * 释放缓冲区。
     */
    public void release(T content);
}
