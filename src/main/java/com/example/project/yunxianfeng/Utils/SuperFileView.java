/*
 * Wraps a DocumentReaderView that fills the whole frame and is created in the constructor. Both
 * constructors end there, so displayFile and onStopDisplay always have a reader to call. The
 * listener gets this view from show() and is expected to pass its file back through displayFile.
 */
package com.example.project.yunxianfeng.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

import docreader.DocumentReaderView;

/**
 * Shows a local document: show() asks the listener for the file, which hands it to
 * displayFile; the document reader view does the rendering.
 */
public class SuperFileView extends FrameLayout {

    private final DocumentReaderView readerView;
    private OnGetFilePathListener mOnGetFilePathListener;

    public SuperFileView(Context context) {
        this(context, null);
    }

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readerView = new DocumentReaderView(context);
        addView(readerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        this.mOnGetFilePathListener = listener;
    }

    public void show() {
        // Without a listener, show() does nothing, so setOnGetFilePathListener must come first.
        if (mOnGetFilePathListener != null) {
            mOnGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        // A null or missing file is logged and ignored, leaving the reader showing whatever it had
        // before.
        if (file == null || !file.exists()) {
            TLog.e("file not found: " + file);
            return;
        }
        readerView.openFile(file);
    }

    public void onStopDisplay() {
        readerView.onStop();
    }

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView superFileView);
    }
}
