/*
 * Mutable holder for two string lists, an error message and code.
 */
package com.example.project.yunxianfeng.modle.web;

import java.util.ArrayList;

public class FileTypeBean {
    public ArrayList<String> data;
    public ArrayList<String> data1;
    /**
     * Starts empty, not null.
     */
    public String erro_msg = "";
    public int erro_code;
}
