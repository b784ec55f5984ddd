/*
 * Each test opens the portal with startPortal, calls a bridge method by name through callJs, then
 * checks what the activity did. The checks cover the activity it started, the URL the WebView
 * loaded, toasts, saved preferences, requests AppServer recorded, files written and notifications
 * posted. Results from the scanner and the share sheet are fed back with receiveResult, so the
 * activity's result handling runs without a real camera or chooser.
 */
package com.example.project.yunxianfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.example.project.yunxianfeng.Utils.ELS;
import com.example.project.yunxianfeng.activity.IndexActivity;
import com.example.project.yunxianfeng.activity.ScanActivity;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The page's calls through the "android" JavaScript interface.
 */
public class BridgeTest extends AppTestCase {

    @Test
    public void scannedCodeLoadsWithTheSavedToken() throws Exception {
        IndexActivity activity = startPortal(new Intent());
        // Saved after startup, so the token must be read when the scan result arrives, not when
        // the activity starts.
        ELS.getInstance(activity).saveStringData("Token", "t-42");

        callJs(webView(activity), "scanFunction");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // The scan is limited to QR codes.
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));
        // ScanActivity must start from the same intent without finishing at once.
        assertFalse(Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get().isFinishing());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://wap.mobileportal.example/sign/9"));
        // A result on the portal's host is loaded with ?token=t-42 appended.
        assertEquals("https://wap.mobileportal.example/sign/9?token=t-42", shadowOf(webView(activity)).getLastLoadedUrl());
        // A URL on another host is loaded exactly as scanned, without the token.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://elsewhere.example/sign/9"));
        assertEquals("https://elsewhere.example/sign/9", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void scanWithoutTokenOrCancelledOnlyToasts() throws Exception {
        IndexActivity activity = startPortal(new Intent());
        WebView webView = webView(activity);
        String loaded = shadowOf(webView).getLastLoadedUrl();

        callJs(webView, "scanFunction");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With no token saved, a portal-host result is not loaded; only the re-login toast shows.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://wap.mobileportal.example/sign/9"));
        assertEquals("请重新登录获取token", ShadowToast.getTextOfLatestToast());
        // A cancelled scan comes with null data; the activity must handle it and only toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("扫码取消！", ShadowToast.getTextOfLatestToast());
        // Neither outcome changes what the WebView last loaded.
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loginSavesUserAndSendsRegistrationIdThenLogoutClears() throws Exception {
        IndexActivity activity = startPortal(new Intent());

        // loginFunction takes the token first, then the user id.
        callJs(webView(activity), "loginFunction", "token-1", "user-1");
        assertEquals("user-1", ELS.getInstance(activity).getStringData("UserId"));
        // The registration id is sent asynchronously, so the test waits until AppServer has
        // recorded the request.
        waitFor(() -> server.lastRequest("/app/deviceid/2") != null);
        RecordedRequest sent = server.lastRequest("/app/deviceid/2");
        assertEquals("token-1", sent.getRequestUrl().queryParameter("token"));
        // device_id must equal JPush's registration id as the app reads it, and the token goes
        // along as a query parameter.
        assertEquals(JPushInterface.getRegistrationID(activity), sent.getRequestUrl().queryParameter("device_id"));

        // Logout removes both keys that login saved, the same pair ELS.clearUserInfo lists.
        callJs(webView(activity), "loginoutFunction");
        assertNull(ELS.getInstance(activity).getStringData("Token"));
        assertNull(ELS.getInstance(activity).getStringData("UserId"));
    }

    @Test
    public void callDialsOnlyWithThePermission() throws Exception {
        IndexActivity activity = startPortal(new Intent());

        // With CALL_PHONE denied, no activity is started at all.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        callJs(webView(activity), "callFunction", "10086");
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        callJs(webView(activity), "callFunction", "10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        // With the permission granted, a direct ACTION_CALL to tel: plus the number is started.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
    }

    @Test
    public void mapOpensTheFirstInstalledMapAppOrToasts() throws Exception {
        IndexActivity activity = startPortal(new Intent());

        // The two arguments arrive in the reverse of Baidu's order: "116.39", "39.91" becomes
        // location=39.91,116.39.
        callJs(webView(activity), "mapFunction", "116.39", "39.91");
        // With none of the three map apps installed, only a toast shows.
        assertEquals("您没有安装百度、腾讯、高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tencent and Baidu are both installed, yet Baidu is opened, so Baidu is checked before
        // Tencent.
        for (String app : new String[]{IndexActivity.TENCENT_PACKAGENAME, IndexActivity.BAIDU_PACKAGENAME}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        callJs(webView(activity), "mapFunction", "116.39", "39.91");
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndexActivity.BAIDU_PACKAGENAME, guide.getPackage());
        assertEquals("39.91,116.39", guide.getData().getQueryParameter("location"));
    }

    @Test
    public void newerVersionIsDownloadedWithProgressThenInstalled() throws Exception {
        IndexActivity activity = startPortal(new Intent());

        // The version check, download and install run off the main thread, so each step is awaited
        // rather than read at once.
        callJs(webView(activity), "updateAppFunction");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The install intent points at a content URI from the app's provider, not at the file
        // path.
        assertEquals(Uri.parse("content://com.example.project.yunxianfeng.provider/update/portal-2.0.apk"), install.getData());
        File apk = new File(Environment.getExternalStorageDirectory(), "YunXianFeng/portal-2.0.apk");
        // The saved file's length is compared with the APK that AppServer serves from the
        // stubServer.data directory.
        waitFor(() -> apk.length() == new File(System.getProperty("stubServer.data"), server.data.apk).length());
        assertTrue(Files.exists(apk.toPath()));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 ends up with the download-complete title.
        Notification done = shadowOf(notifications).getNotification(1);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void sameVersionOnlyToasts() throws Exception {
        // The server reports the local versionName before the portal starts, so the check finds
        // nothing newer.
        server.data.version = IndexActivity.getLocalVersionName(RuntimeEnvironment.getApplication());
        IndexActivity activity = startPortal(new Intent());

        callJs(webView(activity), "updateAppFunction");
        waitFor(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        // No request was made for the APK, and no file was written.
        assertNull(server.lastRequest("/" + server.data.apk));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "YunXianFeng/portal-2.0.apk").exists());
    }

    @Test
    public void shareFunctionSharesThePageAndToastsTheOutcome() throws Exception {
        IndexActivity activity = startPortal(new Intent());

        // shareFunction takes title, image URL, description and page URL; the image URL is in none
        // of the extras checked.
        callJs(webView(activity), "shareFunction", "通知", "https://wap.mobileportal.example/a.png", "说明", "https://wap.mobileportal.example/notice/3");
        ShadowActivity.IntentForResult sheet = shadowOf(activity).getNextStartedActivityForResult();
        // The started activity is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("通知", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the description, a newline, then the page URL.
        assertEquals("说明\nhttps://wap.mobileportal.example/notice/3", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(sheet.intent, Activity.RESULT_OK, null);
        // The toast follows the result code: RESULT_OK and RESULT_CANCELED each give their own
        // message.
        assertTrue(ShadowToast.showedToast("成功了"));

        callJs(webView(activity), "shareFunction", "通知", "https://wap.mobileportal.example/a.png", "说明", "https://wap.mobileportal.example/notice/3");
        sheet = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(sheet.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast("取消了分享"));
    }
}
