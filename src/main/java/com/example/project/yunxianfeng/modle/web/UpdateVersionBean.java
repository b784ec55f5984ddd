package com.example.project.yunxianfeng.modle.web;

public class UpdateVersionBean {
    /**
     * Stays null until assigned.
     */
    public DataBean data;
    public String erro_msg = "";
    public int erro_code;

    public static class DataBean {
        /**
         * Compared with the app's versionName.
         */
        public String version;
        /**
         * Where the APK is downloaded from.
         */
        public String download;
    }
}
