/*
 * Badge implementation with no support: setIconBadgeNum ignores all its arguments and always
 * throws an Exception with NOTIFICATION_ERROR as its message, so callers must catch it.
 */
package com.example.project.yunxianfeng.badges;

import android.app.Application;
import android.app.Notification;
import android.support.annotation.NonNull;

public class OPPOModelImpl implements IconBadgeNumModel {

    private static final String NOTIFICATION_ERROR = "not support : oppo";

    @Override
    public Notification setIconBadgeNum(@NonNull Application application, Notification notification, int num) throws Exception {

        throw new Exception(NOTIFICATION_ERROR);
    }
}
