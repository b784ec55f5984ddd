package com.example.project.yunxianfeng.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import com.example.project.yunxianfeng.activity.IndexActivity;

/**
 * Network state, permissions, installed apps and the map apps' navigation.
 */
public final class CommonHelper {

    private static final int REQUEST_RECORD_AUDIO = 2;

    private CommonHelper() {
    }

    /**
     * Whether the active network is connected.
     */
    public static boolean IsNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks for the audio recording permission when it is not granted.
     */
    public static void verifyAudioPermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    /**
     * Whether the app with this package name is installed.
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Navigation in Gaode maps; the coordinates are GCJ-02, as the page gives them.
     */
    public static void gaodeGuide(Activity activity, String lat, String lon) {
        guide(activity, IndexActivity.GAODE_PACKAGENAME, "androidamap://navi?sourceApplication="
                + activity.getPackageName() + "&lat=" + lat + "&lon=" + lon + "&dev=0&style=2");
    }

    /**
     * Navigation in Baidu maps to {lat, lon}.
     */
    public static void baiduGuide(Activity activity, double[] latLon) {
        guide(activity, IndexActivity.BAIDU_PACKAGENAME, "baidumap://map/navi?location="
                + latLon[0] + "," + latLon[1] + "&coord_type=gcj02&src=" + activity.getPackageName());
    }

    /**
     * Driving route in Tencent maps.
     */
    public static void tencentGuide(Activity activity, String lat, String lon) {
        guide(activity, IndexActivity.TENCENT_PACKAGENAME, "qqmap://map/routeplan?type=drive&tocoord="
                + lat + "," + lon + "&referer=" + activity.getPackageName());
    }

    private static void guide(Activity activity, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }
}
