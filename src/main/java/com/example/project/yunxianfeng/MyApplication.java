package com.example.project.yunxianfeng;

import android.app.Application;

/**
 * Holds the file types that the server allows. LogoActivity fills them through its own instance
 * and IndexActivity reads them through getApplication(), so they are kept once for the process.
 */
public class MyApplication extends Application {
    /**
     * Document types, opened in DocActivity once downloaded.
     */
    private static String[] file_type;
    /**
     * Every type that a link may download.
     */
    private static String[] type_all;

    public String[] getFile_type() {
        return file_type;
    }

    public void setFile_type(String[] file_type) {
        MyApplication.file_type = file_type;
    }

    public String[] getType_all() {
        return type_all;
    }

    public void setType_all(String[] type_all) {
        MyApplication.type_all = type_all;
    }
}
