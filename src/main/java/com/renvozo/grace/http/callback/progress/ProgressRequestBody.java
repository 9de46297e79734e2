/*
 * Decorates a RequestBody so that uploading it reports progress. writeTo wraps the destination
 * sink in a counting ForwardingSink, and the wrapped body writes through it. Each chunk adds to a
 * running byte total, which goes with the total length to the optional listener. Content type and
 * length come straight from the wrapped body.
 */
package com.renvozo.grace.http.callback.progress;

import com.renvozo.grace.http.utils.HttpLogger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 向外输出进度RequestBody
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ProgressRequestBody extends RequestBody {

    private static final String TAG = "";

    private final RequestBody requestBody;

    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each write wraps the sink it is given: a request sent again writes into a new one.
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));

        requestBody.writeTo(bufferedSink);
        // Flushing pushes bytes still held in the extra buffer through the counting sink before
        // writeTo returns.
        bufferedSink.flush();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }
    /**
     * 包装 Sink，写入数据时回调进度
     */
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0;
            // Counters live in each wrapper, so every writeTo counts from zero.
            long contentLength = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                try {
                    super.write(source, byteCount);

                    // The length is fetched on the first write. If the body reports 0, it is asked
                    // again on later writes, while -1 for unknown is kept.
                    if (contentLength == 0) {
                        contentLength = contentLength();
                    }

                    bytesWritten += byteCount;

                    HttpLogger.INSTANCE.logMessage(TAG, "sink : " + bytesWritten + "/" + contentLength);
                    if (listener != null) {
                        listener.onProgress(bytesWritten, contentLength);
                    }

                } catch (IllegalStateException e) {
                    // Unchecked errors from the write are rethrown as IOException carrying only
                    // the message, matching the declared exception.
                    throw new IOException(e.getMessage());
                } catch (IllegalArgumentException e) {
                    throw new IOException(e.getMessage());
                }
            }
        };
    }

    /**
     * 自定义的 ProgressListener
     */
    public interface ProgressListener {
        /**
         * bytesWritten : 已经上传的字节
         * contentLength : 上传的总字节
         */
        void onProgress(long bytesWritten, long contentLength);
    }
}
