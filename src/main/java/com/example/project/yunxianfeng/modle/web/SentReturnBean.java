/*
 * A server reply with only an error message and code, and no data.
 */
package com.example.project.yunxianfeng.modle.web;

public class SentReturnBean {
    public String erro_msg = "";
    public int erro_code;
}
