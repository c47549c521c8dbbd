/*
 * Receives a buffer back for reuse, as ShareableByteBuffer does in onLastRef.
 */
package com.duanqu.common.buffer;

public interface Recycler<T> {
    /**
     * 回收这个缓冲区以重复使用
     */
    public void recycle(T content);
}
