/*
 * Contract for putting an app icon badge number on a notification for an application; an
 * implementation returns the notification or throws if it can't set the badge.
 */
package com.example.project.yunxianfeng.badges;

import android.app.Application;
import android.app.Notification;
import android.support.annotation.NonNull;

public interface IconBadgeNumModel {
    Notification setIconBadgeNum(@NonNull Application application, Notification notification, int badgeNum) throws Exception;
}
