/*
 * Wraps another request body so that every chunk written while the request is sent is counted and
 * passed to the ProgressListener together with the delegate's length. The content type and length
 * come straight from the delegate.
 */
package com.valsaro.android.net.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports each written chunk to the listener.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing. It is -1 when the delegate doesn't know its length, and the
        // listener then receives -1 as total.
        final long total = contentLength();
        Sink counting = new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counts the bytes only after super.write returns, so a report covers bytes
                // already handed to the sink; the listener runs on whatever thread writes the
                // body.
                written += byteCount;
                listener.onProgress(written, total);
            }
        };
        // The delegate writes into a buffer over the counting sink, so reports come per buffered
        // segment. The flush below pushes out the tail, so the last report reaches the full
        // length.
        BufferedSink buffered = Okio.buffer(counting);
        delegate.writeTo(buffered);
        buffered.flush();
    }
}
