/*
 * Builds one low-importance notification that carries the count and passes it through the maker's
 * model before posting it. getIconBadgeNumModel picks the model from Build.MANUFACTURER, matching
 * oppo or vivo without regard to case. Every failure is caught inside sendIconNumNotification, so
 * callers never see an exception.
 */
package com.example.project.yunxianfeng.badges;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.example.project.yunxianfeng.R;
import com.example.project.yunxianfeng.Utils.TLog;

/**
 * Sets the app icon's badge count through the IconBadgeNumModel of the device's maker; a maker
 * that refuses, or has no model, is logged and the app goes on.
 */
public class sendIconNumUtil {

    private static final String TAG = "sendIconNumUtil";
    private static final String CHANNEL_ID = "badge_chanel";
    private static final int NOTIFY_ID = 2;

    public static void sendIconNumNotification(int num, Application application) {
        try {
            IconBadgeNumModel model = getIconBadgeNumModel();
            NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0 and later drop notifications posted to a channel that does not
                // exist; creating the same id again is harmless.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "角标", NotificationManager.IMPORTANCE_LOW));
            }
            Notification notification = new NotificationCompat.Builder(application, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.logo_title_new)
                    .setContentTitle(application.getString(R.string.app_name))
                    .setNumber(num)
                    .build();
            // Reusing NOTIFY_ID 2 makes each new count replace the notification already posted
            // instead of adding another.
            manager.notify(NOTIFY_ID, model.setIconBadgeNum(application, notification, num));
        } catch (Exception e) {
            // This catches an unsupported maker, a null manager and any error from the model
            // alike; nothing is rethrown.
            TLog.e(TAG, "badge " + num + " not set: " + e.getMessage());
        }
    }

    private static IconBadgeNumModel getIconBadgeNumModel() throws Exception {
        if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new OPPOModelImpl();
        }
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new VIVOModelImpl();
        }
        // This is thrown before the manager is fetched, so on every other maker no notification is
        // posted at all.
        throw new Exception("not support : " + Build.MANUFACTURER);
    }
}
