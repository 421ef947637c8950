package com.dorsator.mubbl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorsator.mubbl.server.MubblServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the jobs' tests share: opening screens as Android does, waiting for background work, the rows and requests. */
public abstract class SignInTestCase extends MubblTestCase {

    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<ActivityController<? extends Activity>>();

    /** Shows the screen as Android starts it (created, started, resumed); the screens that finished are destroyed first. */
    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        closeFinished();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(screen);
        return screen.get();
    }

    /** Opens the screen of the intent and lets it run (animations, services); returns it. */
    protected Activity open(Intent intent) throws Exception {
        Activity screen = show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        runServices();
        return screen;
    }

    /** As Android does, destroys the screens that finished. */
    protected void closeFinished() {
        for (Iterator<ActivityController<? extends Activity>> i = mScreens.iterator(); i.hasNext(); ) {
            ActivityController<? extends Activity> screen = i.next();
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                i.remove();
            }
        }
    }

    /** At the test's end the screens still open close as Android closes them, so no loader or event of theirs reaches the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> screen : mScreens) {
            screen.get().finish();
        }
        closeFinished();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void runServices() throws Exception {
        closeFinished();
        super.runServices();
    }

    /** Launches the manifest's launcher and follows the screens it opens; returns the one the app lands on. */
    protected Activity launch(Uri data) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name).setData(data);
        Activity screen = null;
        for (; intent != null; intent = shadowOf(screen).getNextStartedActivity()) {
            screen = open(intent);
        }
        return screen;
    }

    protected MubblServer.Hit request(String method, String path) {
        for (MubblServer.Hit hit : server.requests) {
            if (hit.method.equals(method) && hit.path.equals(path)) {
                return hit;
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on real threads); at most 10 seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
