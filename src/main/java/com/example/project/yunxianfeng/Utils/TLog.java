/*
 * Static logging helpers that pass non-empty messages to android.util.Log at info, error or debug
 * level, either under the fixed LOG_TAG or under a tag the caller gives. Every method checks DEBUG
 * first, so setting it to false silences all of them.
 */
package com.example.project.yunxianfeng.Utils;

import android.text.TextUtils;
import android.util.Log;

public final class TLog {

    /**
     * Read on every call; no shown code changes it, so all calls log while it stays true.
     */
    private static boolean DEBUG = true;
    private static final String LOG_TAG = "superFileLog";

    private TLog() {
    }

    public static void i(String msg) {
        if (DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.i(LOG_TAG, "" + msg);
            }
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(LOG_TAG, "" + msg);
            }
        }
    }

    /**
     * Both tag and message must be non-empty or nothing is logged; for example e("", "x") and
     * e("tag", null) are both dropped.
     */
    public static void e(String tag, String msg) {
        if (DEBUG) {
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
                Log.e(tag, "" + msg);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
                Log.i(tag, "" + msg);
            }
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.d(LOG_TAG, "" + msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
                Log.d(tag, "" + msg);
            }
        }
    }

}
