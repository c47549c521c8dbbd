/*
 * Wraps a multipart request body so the UploadListener hears the bytes written so far and the
 * total while OkHttp sends it. The content type and length come from the wrapped body.
 */
package com.valsaro.android.netlibrary;

import com.valsaro.android.netlibrary.upload.UploadListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A multipart body that tells the upload listener how much has been written.
 */
class UploadRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final UploadListener listener;

    UploadRequestBody(RequestBody delegate, UploadListener listener) {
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
        // With no listener, the body is written straight to the sink, with no counting sink and no
        // extra buffer.
        if (listener == null) {
            delegate.writeTo(sink);
            return;
        }
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Each write adds its byte count. For a 1000-byte body written as 600 and then 400
                // bytes, the listener gets 600/1000 and then 1000/1000.
                written += byteCount;
                listener.onProgress(written, total);
            }
        });
        delegate.writeTo(counting);
        // Flushing sends the bytes still held in the buffer, which also triggers the final
        // progress report.
        counting.flush();
    }
}
