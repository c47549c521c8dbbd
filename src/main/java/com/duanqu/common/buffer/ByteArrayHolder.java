/*
 * Lets callers reach the byte array backing a buffer object.
 */
package com.duanqu.common.buffer;

public interface ByteArrayHolder {
    public byte[] getByteArray();
}
