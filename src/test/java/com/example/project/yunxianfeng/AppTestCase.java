/*
 * Base class for the app's Robolectric tests. Each test gets a new AppServer, started before it
 * and shut down after. Static helpers open IndexActivity, reach its WebView, set the connectivity
 * state, pump the main looper until a condition holds, and call the page's JavaScript bridge.
 * Subclasses read recorded requests through the server field.
 */
package com.example.project.yunxianfeng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.example.project.yunxianfeng.activity.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

/**
 * Runs each test under Robolectric with the app's server stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // Started before the activity exists, so a test can change server.data before the first
        // request is made.
        server = new AppServer().start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * The portal as LogoActivity opens it, past its permission requests.
     */
    protected static IndexActivity startPortal(Intent intent) {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        // Drops whatever the activity started during setup, so a test's getNextStartedActivity
        // sees only what its own calls caused.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    protected static WebView webView(IndexActivity activity) {
        return activity.findViewById(R.id.index);
    }

    protected static void setNetworkConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // null makes getActiveNetworkInfo return null, which CommonHelper.IsNetworkConnected
        // reports as not connected.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Runs the main looper, in real time, until the condition holds (network answers and
     * java.util.Timer arrive from other threads).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A ten-second wall-clock budget; once it runs out the assertion fails the test instead of
        // looping forever.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives worker threads time to finish; idle then runs what they posted to the
            // main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Calls the page's "android" JavaScript interface as the page would.
     */
    protected static void callJs(WebView webView, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        // Matches by name only; the arguments must fit the method's parameters, or invoke throws.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
        // Runs what the bridge method posted to the main thread before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
