/*
 * Wraps a heap or direct ByteBuffer in the reference-counted base, so that when onLastRef runs the
 * buffer passes itself to its recycler for later reuse.
 */
package com.duanqu.common.buffer;

import com.duanqu.common.ref.Releasable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 可重用的共享ByteBuffer
 */
public class ShareableByteBuffer extends AtomicShareable<ShareableByteBuffer> implements ByteArrayHolder, Releasable {

    private final ByteBuffer _Data;

    public ShareableByteBuffer(Recycler<ShareableByteBuffer> recycler, int size, boolean direct) {
        super(recycler);
        ByteBuffer buffer;
        if(direct) {
            buffer = ByteBuffer.allocateDirect(size);
        } else {
            buffer = ByteBuffer.allocate(size);
        }
        ((Buffer) buffer).position(0);
        ((Buffer) buffer).limit(0);
        // Position and limit are both 0 at this point, so a new buffer holds nothing readable; the
        // order is then set to the platform's native byte order.
        buffer.order(ByteOrder.nativeOrder());
        _Data = buffer;
    }

    public ByteBuffer getData() {
        return _Data;
    }

    @Override
    protected void onLastRef() {
        _Recycler.recycle(this);
    }

    @Override
    public byte[] getByteArray() {
        return _Data.array();
    }
}
