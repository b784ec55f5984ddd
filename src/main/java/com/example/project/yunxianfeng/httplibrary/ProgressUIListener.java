package com.example.project.yunxianfeng.httplibrary;

/**
 * Reading progress of a response body, called on the main thread: start before the first bytes,
 * finish after the last.
 */
public abstract class ProgressUIListener {

    public void onUIProgressStart(long totalBytes) {
    }

    /**
     * @param numBytes   bytes read so far
     * @param totalBytes the body's length, -1 when unknown
     * @param percent    numBytes / totalBytes, from 0 to 1
     * @param speed      bytes read per second
     */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressFinish() {
    }
}
