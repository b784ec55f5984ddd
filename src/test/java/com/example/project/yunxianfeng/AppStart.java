/*
 * Runs the launch path under Robolectric and prints what each screen shows. It starts the launcher
 * activity, waits until that activity has stored the file types in MyApplication and shown the
 * logo, then advances time to reach IndexActivity and prints the WebView's URL. Nothing is
 * asserted; a step that never happens fails through waitFor's timeout.
 */
package com.example.project.yunxianfeng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.example.project.yunxianfeng.activity.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * The start, not a test: launches the app as Android's launcher does, with the app's server
 * stand-in answering, and prints what each screen shows. README names the command.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent rather than a name in the code, so whichever
        // activity the manifest marks as launcher is started.
        Class<? extends Activity> splashClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        System.out.println("Splash: " + splashClass.getSimpleName());

        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // Waits on type_all only; file_type is printed without a wait of its own.
        waitFor(() -> application.getType_all() != null);
        System.out.println("  document types: " + Arrays.toString(application.getFile_type()));
        System.out.println("  downloadable types: " + Arrays.toString(application.getType_all()));
        ImageView logo = splash.findViewById(R.id.logo);
        waitFor(() -> logo.getDrawable() != null);
        // Host and path come from the request AppServer recorded, so the printout shows what the
        // logo request actually hit; only the scheme is fixed.
        System.out.println("  ImageView logo shows https://" + server.lastRequest("/files/logo.png").getHeader("Host")
                + server.lastRequest("/files/logo.png").getPath());

        // Advances the main looper's clock by three seconds so that delayed work posted by the
        // splash screen runs before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        IndexActivity portal = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
        // Prints true when the splash screen put no NetStatus extra.
        System.out.println("Portal: " + portal.getClass().getSimpleName() + ", NetStatus=" + next.getBooleanExtra("NetStatus", true));
        System.out.println("  WebView index loads: " + shadowOf(webView(portal)).getLastLoadedUrl().trim());
    }
}
