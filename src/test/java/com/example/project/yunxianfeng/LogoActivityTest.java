/*
 * Runs the splash activity under Robolectric against AppTestCase's local server. Each test waits
 * on a server request, a field or a toast, then advances main-looper time to see whether the
 * portal is launched, with the launch url as its content extra. The last test starts the portal
 * directly and reads the badge helper's log.
 */
package com.example.project.yunxianfeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.example.project.yunxianfeng.activity.IndexActivity;
import com.example.project.yunxianfeng.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class LogoActivityTest extends AppTestCase {

    @Test
    public void splashLoadsTypesAndLogoThenOpensPortalWithTheUrl() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("url", "https://wap.mobileportal.example/news/7");
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();

        // The logo url comes from the logo-list answer, so waiting for its request means that
        // answer has been handled.
        waitFor(() -> server.lastRequest("/files/logo.png") != null);
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        assertArrayEquals(server.data.documentTypes.toArray(), application.getFile_type());
        assertArrayEquals(server.data.downloadTypes.toArray(), application.getType_all());

        // Advances the main looper clock by 3 s so delayed posts run; the launch is only looked
        // for after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://wap.mobileportal.example/news/7", next.getStringExtra("content"));
        assertTrue(activity.isFinishing());
        // A second read giving null shows the portal was started just once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyLogoListStillOpensThePortal() throws Exception {
        server.data.logo = null;
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();

        // The wait reads the private status flag by reflection rather than waiting on a server
        // request.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "status"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getBooleanExtra defaults to true, so this passes whether NetStatus is true or absent;
        // only an explicit false fails.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("NetStatus", true));
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() throws Exception {
        ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class).setup();

        waitFor(() -> server.lastRequest("/appdiagram/2.html") != null);
        controller.pause().stop().destroy();
        // Six seconds is twice the wait the first test needed for its launch; a destroyed splash
        // must start nothing in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void networkGoneByTheLogoStepToastsAndAsksForNoLogo() throws Exception {
        ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class).setup();
        setNetworkConnected(false);

        waitFor(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // By the time the toast shows, the logo list has not been requested.
        assertNull(server.lastRequest("/appdiagram/2.html"));
        controller.destroy();
    }

    @Test
    public void badgeRefusalIsLogged() {
        // MANUFACTURER is static final, hence ReflectionHelpers; the expected log message has the
        // value in lower case.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        startPortal(new Intent());

        assertTrue(ShadowLog.getLogsForTag("sendIconNumUtil").stream().anyMatch(log -> log.msg.contains("not support : oppo")));
    }
}
