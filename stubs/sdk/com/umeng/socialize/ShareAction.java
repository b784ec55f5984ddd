/*
 * open() ignores the display list and sends title, description and url as plain text through
 * Android's chooser, where Umeng shows its own board of the listed platforms.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the share service's SDK: open() hands the link to Android's own share sheet, and
 * UMShareAPI.onActivityResult tells the callback how that ended.
 */
public class ShareAction {

    static final int REQUEST_CODE = 0x5A4E;

    private final Activity activity;
    private String text;
    private SHARE_MEDIA[] displayList;
    private UMShareListener callback;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, web.getDescription() + "\n" + web.getUrl());
        UMShareAPI.get(activity).pending = callback;
        activity.startActivityForResult(Intent.createChooser(send, text), REQUEST_CODE);
    }
}
