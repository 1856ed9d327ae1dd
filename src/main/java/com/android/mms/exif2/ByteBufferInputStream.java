/*
 * Reads the bytes left in a ByteBuffer as an InputStream, and each read moves the buffer's own
 * position forward.
 */
package com.android.mms.exif2;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Implements an InputStream backed by a ByteBuffer.
 */
class ByteBufferInputStream extends InputStream {
    private final ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    @Override public int read() {
        // Masking with 0xFF turns byte -1 into 255, which keeps -1 free to mean end of stream.
        return !mBuf.hasRemaining()? -1 : mBuf.get() & 0xFF;
    }

    @Override public int read(byte[] bytes, int off, int len) {
        int ret;
        if (!mBuf.hasRemaining()) {
            ret = -1;
        } else {
            ret = Math.min(len, mBuf.remaining());
            mBuf.get(bytes, off, ret);
        }
        return ret;
    }
}
