package com.dorsator.mubbl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorsator.mubbl.server.MubblServer;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the jobs' tests share: opening screens as Android does, waiting for background work, the rows and requests. */
public abstract class SignInTestCase extends MubblTestCase {

    /** Opens the screen of the intent and lets it run (animations, services); returns it. */
    protected Activity open(Intent intent) throws Exception {
        Activity screen = show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // Ten seconds of looper time let delayed posts and animations run before the services do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        runServices();
        return screen;
    }

    /** Launches the manifest's launcher and follows the screens it opens; returns the one the app lands on. */
    protected Activity launch(Uri data) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name).setData(data);
        Activity screen = null;
        // Follows each screen that starts another, until one starts none. That last screen is
        // returned.
        for (; intent != null; intent = shadowOf(screen).getNextStartedActivity()) {
            screen = open(intent);
        }
        return screen;
    }

    protected MubblServer.Hit request(String method, String path) {
        // Returns the first, earliest matching hit, or null.
        for (MubblServer.Hit hit : server.requests) {
            if (hit.method.equals(method) && hit.path.equals(path)) {
                return hit;
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on real threads); at most 10 seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each idle. On timeout it returns without failing, so the
        // caller's asserts report it.
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs what the last background step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
