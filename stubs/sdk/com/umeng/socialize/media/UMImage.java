package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the share service's SDK: an image given by its url. The system's share sheet
 * takes text only, so the image is not sent.
 */
public class UMImage {

    public UMImage(Context context, String url) {
    }
}
