package com.umeng.socialize.bean;

/**
 * Stand-in for the share service's SDK: the platforms that the app lists.
 */
public enum SHARE_MEDIA {
    WEIXIN_CIRCLE, WEIXIN, QQ, QZONE
}
