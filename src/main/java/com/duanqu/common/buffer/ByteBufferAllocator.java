/*
 * Allocator that hands out ShareableByteBuffer instances of one fixed size and directness, reusing
 * a supplied buffer when one is passed.
 */
package com.duanqu.common.buffer;

public class ByteBufferAllocator implements Allocator<ShareableByteBuffer> {

    private final int _Size;
    private final boolean _Direct;

    public ByteBufferAllocator(int size, boolean direct) {
        _Size = size;
        _Direct = direct;
    }

    @Override
    public ShareableByteBuffer allocate(Recycler<ShareableByteBuffer> recycler, ShareableByteBuffer requiringContent) {
        ShareableByteBuffer ret;
        // A passed-in buffer is reset and returned as is, and its size is not compared with _Size.
        if(requiringContent != null) {
            ret = requiringContent;
            ret.reset();
        } else {
            ret = new ShareableByteBuffer(recycler, _Size, _Direct);
        }

        return ret;
    }

    @Override
    public void release(ShareableByteBuffer content) {
        // do nothing.
    }

    public int getSize() {
        return _Size;
    }
}
