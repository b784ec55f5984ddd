package com.example.project.yunxianfeng.modle.web;

import java.util.ArrayList;

public class LogoBean {
    /**
     * Stays null until assigned; LogoActivity shows the first entry's url.
     */
    public ArrayList<DataBean> data;
    public String erro_msg = "";
    public int erro_code;

    public static class DataBean {
        public String url;
    }
}
