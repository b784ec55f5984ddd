/*
 * Exercises the portal activity under Robolectric through the shadows of its WebView, its activity
 * and the toast. Each test starts it with AppTestCase's startPortal and an intent, drives a
 * callback, broadcast or key press, then reads what the WebView loaded or which view is shown.
 * Broadcasts are only handled after the main looper is idled. The activity loads the login page
 * first and loads a pending content url only once that page reports finished. Back goes back in
 * the page while there is history, and otherwise needs two presses to finish.
 */
package com.example.project.yunxianfeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.example.project.yunxianfeng.activity.IndexActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

public class PortalTest extends AppTestCase {

    /**
     * The value keeps its leading space, and assertEquals compares it with the loaded url exactly,
     * so the activity must load this very string.
     */
    private static final String LOGIN_PAGE = " https://wap.mobileportal.example/applogin/login/0";

    @Test
    public void startLoadsPortalWithBridgeThenPendingContent() {
        IndexActivity activity = startPortal(new Intent().putExtra("content", "https://wap.mobileportal.example/news/7"));
        WebView webView = webView(activity);
        ShadowWebView web = shadowOf(webView);

        assertEquals(LOGIN_PAGE, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("android"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Calling the client's onPageFinished by hand plays the login page finishing. Only then
        // does the activity load the content url kept from the intent, which becomes the last
        // loaded url.
        web.getWebViewClient().onPageFinished(webView, LOGIN_PAGE);
        assertEquals("https://wap.mobileportal.example/news/7", web.getLastLoadedUrl());
    }

    @Test
    public void offlineStartShowsNetworkErrorImage() {
        // With NetStatus false the portal starts with the WebView gone and the error image shown,
        // without any connectivity broadcast.
        IndexActivity activity = startPortal(new Intent().putExtra("NetStatus", false));

        assertEquals(View.GONE, webView(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_net_erro).getVisibility());
    }

    @Test
    public void connectivityChangesToggleWebViewAndErrorImage() {
        IndexActivity activity = startPortal(new Intent());
        View error = activity.findViewById(R.id.img_net_erro);

        setNetworkConnected(false);
        // The activity's receiver runs only once the main looper is idled, so each check follows
        // idle().
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView(activity).getVisibility());
        assertEquals("网络连接弱，请检查网络后重试！", ShadowToast.getTextOfLatestToast());

        setNetworkConnected(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
    }

    @Test
    public void getUrlBroadcastLoadsItsUrl() throws Exception {
        IndexActivity activity = startPortal(new Intent());

        // A GetUrl broadcast from the app's own context has its url loaded as it stands.
        activity.sendBroadcast(new Intent("GetUrl").putExtra("url", "https://wap.mobileportal.example/notice/3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://wap.mobileportal.example/notice/3", shadowOf(webView(activity)).getLastLoadedUrl());

        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(otherApp);
        // A context of another installed package sends the same action; the last loaded url stays
        // the notice page, so that broadcast is not acted on.
        activity.createPackageContext(otherApp.packageName, 0).sendBroadcast(new Intent("GetUrl").putExtra("url", "https://elsewhere.example/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://wap.mobileportal.example/notice/3", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsPickedFileOrCameraFileToThePage() throws Exception {
        IndexActivity activity = startPortal(new Intent());
        WebView webView = webView(activity);
        // A one-element array lets the lambda store the uris the page would receive.
        Uri[][] received = new Uri[1][];

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> received[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A result whose data holds a content uri reaches the page as a one-item array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/5")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/external/images/5")}, received[0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> received[0] = uris, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // createNewFile returning true shows no file was at the camera path before. The result
        // below carries no data, and the page then gets this file's uri.
        assertTrue(new File(IndexActivity.getmCameraFilePath()).createNewFile());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(IndexActivity.getmCameraFilePath()))}, received[0]);
    }

    @Test
    public void backKeyGoesBackInThePageThenTwoPressesFinish() {
        IndexActivity activity = startPortal(new Intent());
        ShadowWebView web = shadowOf(webView(activity));
        web.pushEntryToHistory("https://wap.mobileportal.example/news/7");
        web.pushEntryToHistory("https://wap.mobileportal.example/news/8");

        // With two history entries the WebView can go back, so back calls goBack once and the
        // activity stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // A fresh activity has no history, so back falls to the exit check; the volume presses in
        // between must not count as the first press.
        activity = startPortal(new Intent());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second back press after the exit toast finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
