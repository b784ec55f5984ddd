package com.example.project.yunxianfeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.example.project.yunxianfeng.activity.IndexActivity;
import com.example.project.yunxianfeng.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class LogoActivityTest extends AppTestCase {

    @Test
    public void splashLoadsTypesAndLogoThenOpensPortalWithTheUrl() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("url", "https://wap.mobileportal.example/news/7");
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();

        waitFor(() -> server.lastRequest("/appdiagram/2.html") != null && shadowOf(Looper.getMainLooper()).isIdle()
                && ((MyApplication) RuntimeEnvironment.getApplication()).getType_all() != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://wap.mobileportal.example/news/7", next.getStringExtra("content"));
        assertTrue(activity.isFinishing());
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertArrayEquals(server.data.documentTypes.toArray(), app.getFile_type());
    }
}
