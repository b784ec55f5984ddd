/*
 * withProgress returns a ResponseBody whose source counts bytes as the caller reads them. Each
 * event is posted to the main looper, so the listener gets start, changes and finish on the UI
 * thread in read order. Progress is reported only while the returned body is read, because the
 * wrapper and the original body share one source.
 */
package com.example.project.yunxianfeng.httplibrary;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body so that reading it reports progress to a ProgressUIListener.
 */
public final class ProgressHelper {

    private ProgressHelper() {
    }

    public static ResponseBody withProgress(final ResponseBody body, final ProgressUIListener listener) {
        // Bound to the main looper, so withProgress may be called from any thread, such as
        // OkHttp's callback thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final long totalBytes = body.contentLength();
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            private long numBytes;
            // -1 means no read yet; the first read sets it and posts onUIProgressStart once.
            private long startTime = -1;
            private boolean finished;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                if (startTime < 0) {
                    startTime = SystemClock.elapsedRealtime();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUIProgressStart(totalBytes);
                        }
                    });
                }
                long read = super.read(sink, byteCount);
                // -1 is end of stream. finished keeps onUIProgressFinish to one post even if the
                // caller reads again after the end.
                if (read == -1) {
                    if (!finished) {
                        finished = true;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUIProgressFinish();
                            }
                        });
                    }
                    return read;
                }
                numBytes += read;
                // Copied into a final because the Runnable runs later, by which time numBytes may
                // have grown.
                final long bytes = numBytes;
                // An unknown length (-1) or an empty body gives 0 rather than a negative value or
                // NaN; 512 of 2048 bytes gives 0.25.
                final float percent = totalBytes > 0 ? (float) bytes / totalBytes : 0;
                // Bytes per second since the first read. Math.max keeps the divisor at least 1
                // when reads fall in the same millisecond; 2048 bytes after 500 ms gives 4096.
                final float speed = bytes * 1000f / Math.max(1, SystemClock.elapsedRealtime() - startTime);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUIProgressChanged(bytes, totalBytes, percent, speed);
                    }
                });
                return read;
            }
        });
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // Returns the length captured at the start, the same value the listener was given.
                return totalBytes;
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }
}
