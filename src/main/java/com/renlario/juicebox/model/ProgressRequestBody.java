/*
 * Wraps an OkHttp RequestBody to report upload progress: length and type are forwarded to the
 * wrapped body, and writeTo routes its bytes through a counting sink that reports the percentage
 * written to the listener after each write.
 */
package com.renlario.juicebox.model;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    protected RequestBody delegate;
    protected ProgressListener listener;
    protected CountingSink countingSink;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the counting sink before writeTo
        // returns, so the final progress report is sent.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private long totalWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            totalWritten += byteCount;
            // Percent is 100 times the bytes written over the length, e.g. 512 of 2048 gives 25;
            // contentLength is asked on every write, and a length of -1 gives negative values.
            listener.onProgress((int) (100F * totalWritten / contentLength()));
        }
    }
}
