/*
 * Reference-counted base that stores a recycler so subclasses can return themselves to it in
 * onLastRef.
 */
package com.duanqu.common.buffer;

import com.duanqu.common.ref.AtomicRefCounted;

public abstract class AtomicShareable<T> extends AtomicRefCounted {

    protected final Recycler<T> _Recycler;

    public AtomicShareable(Recycler<T> recycler) {
        _Recycler = recycler;
    }

    @Override
    abstract protected void onLastRef();
}
