/*
 * Builds a multipart POST from the parameters plus at most one file, and wraps it in ProgressBody
 * so the bytes written can be reported. start stores the listener before sending, because
 * ProgressBody reads it on the network thread while the body is written. The inherited enqueue
 * sends the same request with no listener set, so it posts no progress.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.listener.UploadListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Multipart upload of one file plus the parameters, reporting the bytes sent.
 */
public class UploadRequestBuilder extends OkRequestBuilder<UploadRequestBuilder> {

    /**
     * first is the form field name and second the file; the part's filename is File.getName().
     */
    private Pair<String, File> file;
    private UploadListener<?> listener;

    public UploadRequestBuilder file(Pair<String, File> file) {
        this.file = file;
        return this;
    }

    public void start(UploadListener<?> listener) {
        // Must be set before enqueue, since writeTo reads the field while the upload runs.
        this.listener = listener;
        OkHttpProxy.getClient().newCall(buildRequest()).enqueue(listener);
    }

    @Override
    protected Request buildRequest() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        if (file != null) {
            // The file is read when the body is written, not while this request is built.
            body.addFormDataPart(file.first, file.second.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.second));
        }
        return new Request.Builder().url(url).tag(tag).post(new ProgressBody(body.build())).build();
    }

    /**
     * Non-static so that it can reach the builder's listener field.
     */
    private class ProgressBody extends RequestBody {
        private final RequestBody delegate;

        ProgressBody(RequestBody delegate) {
            this.delegate = delegate;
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
            // total is the whole multipart length, boundaries and text parts included, so the last
            // progress equals the full body size, not just the file size.
            final long total = contentLength();
            // Okio.buffer passes bytes to this sink in chunks, so progress is posted once per
            // chunk, not once per byte.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long current;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // current adds up over the whole body; for example, chunks of 8192 and 100
                    // bytes give 8192 and then 8292.
                    current += byteCount;
                    if (listener != null) {
                        listener.postProgress(new Progress(current, total));
                    }
                }
            });
            delegate.writeTo(counting);
            // Without this flush, bytes still held in the wrapper's buffer would never reach sink,
            // and the last progress would never be posted.
            counting.flush();
        }
    }
}
