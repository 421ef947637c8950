/*
 * Drives the app as a user would and checks the screen it ends on. Most tests use launch, which
 * resolves the manifest's launcher activity, opens it and follows each activity it starts until
 * one starts none. Sign-in state is set up either by signIn or by writing PersistentStore flags
 * directly. Server traffic is checked through request, which returns the first hit that matches
 * both method and path. The shared-link test uses show instead, so that it can inspect the intent
 * MainActivity starts before anything follows it.
 */
package com.dorsator.mubbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.managers.SignInManager;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.PostEventRequest;
import com.dorsator.mubbl.service.PostEventService;
import com.dorsator.mubbl.server.MubblServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the app's start and sign-in: launch routing, the intro screen's terms, Facebook sign-in, shared links. */
public class SignInJobsTest extends SignInTestCase {

    @Test
    public void launchLandsOnTheIntroScreenFirstThenOnTheMainScreenWithItsTabsWhenSignedIn() throws Exception {
        // With no stored sign-in state, following the started screens ends on the intro screen.
        assertEquals(IntroScreenActivity.class, launch(null).getClass());

        // After signIn, launch follows the screens through to MainActivity, and the three tab
        // labels are read from its views.
        signIn("facebook-token");
        Activity main = launch(null);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("Explore", ((TextView) main.findViewById(R.id.explore_tab)).getText().toString());
        assertEquals("Friends", ((TextView) main.findViewById(R.id.friends_tab)).getText().toString());
        assertEquals("Me", ((TextView) main.findViewById(R.id.me_tab)).getText().toString());
    }

    @Test
    public void onceTheUserHasAnEventEveryThirdLaunchAsksForFeedback() throws Exception {
        signIn("facebook-token");
        // One event is posted before any launch, because the feedback prompt is only expected once
        // the user has an event.
        Event picnic = new Event();
        picnic.setTitle("Picnic");
        picnic.setStart(utc(3600000));
        picnic.setEnd(utc(7200000));
        run(PostEventService.class, new PostEventRequest(picnic));
        List<Integer> asked = new ArrayList<Integer>();
        AlertDialog feedback = null;
        Activity main = null;
        // Each launch adds a 0 to asked, then adds 1 for each shown AlertDialog whose message is
        // the feedback question. The expected [0, 0, 1] means nothing matches after the first two
        // launches and exactly one dialog matches after the third.
        for (int launches = 0; launches < 3; launches++) {
            main = launch(null);
            asked.add(0);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage().toString().equals(app.getString(R.string.beta_feeback_question))) {
                    asked.set(launches, asked.get(launches) + 1);
                    feedback = (AlertDialog) d;
                }
            }
        }
        assertEquals(Arrays.asList(0, 0, 1), asked);
        // feedback and main both come from the third launch. Idling the main looper lets the
        // click's handler start the browser intent before its data is checked.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("http://app.example/feedback/"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void introScreenAcceptOpensSignInWithTheLinkAndDeclineClosesTheApp() throws Exception {
        // The link is built from the server address resource, and launch sets it as the data of
        // the launcher intent.
        Uri link = Uri.parse(app.getString(R.string.mubbl_server_address) + "/events/share/7/");
        Activity intro = launch(link);
        assertTrue(((TextView) intro.findViewById(R.id.terms)).getText().toString().contains("Terms of Service"));

        // Accepting has to forward the same link to SignInActivity, finish the intro screen and
        // set HAS_SIGNED_IN to true.
        intro.findViewById(R.id.acceptButton).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
        assertTrue(intro.isFinishing());
        assertTrue(PersistentStore.get("HAS_SIGNED_IN", false, app));

        // clearAll wipes HAS_SIGNED_IN, so the next launch lands on the intro screen again.
        // Declining then finishes it without starting any screen.
        PersistentStore.clearAll(app);
        intro = launch(null);
        intro.findViewById(R.id.declineButton).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void facebookSignInPostsTheTokenStoresTheUserAndOpensTheMainScreen() throws Exception {
        // HAS_SIGNED_IN alone, with no session, makes launch stop at SignInActivity instead of the
        // intro screen.
        PersistentStore.set("HAS_SIGNED_IN", true, app);
        Activity signIn = launch(null);
        assertEquals(SignInActivity.class, signIn.getClass());

        signIn.findViewById(R.id.facebook_button).performClick();
        // Runs the services that the click started, so the POST has reached the server before it
        // is checked.
        runServices();

        MubblServer.Hit post = request("POST", "/users");
        assertEquals("facebook", post.params.get("service"));
        assertEquals(PersistentStore.get("ACCESS_TOKEN", "", app), post.params.get("token"));
        // Taking the first user assumes the server holds exactly the one created by this sign-in.
        MubblServer.User user = server.users.values().iterator().next();
        assertEquals(user.id, PersistentStore.get("USER_MUBBL_ID", "", app));
        assertEquals(1, rows(Provider.USER_CONTENT_URI));
        assertEquals(1, rows(Provider.ACCOUNT_CONTENT_URI));
        assertTrue(PersistentStore.get("FACEBOOK_LINKED", false, app));
        assertEquals(MainActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSharedEventLinkOpensTheEventWhenSignedInAndTheSplashScreenOtherwise() throws Exception {
        Uri link = Uri.parse(app.getString(R.string.mubbl_server_address) + "/events/share/7/");
        // setPackage limits resolution to this app. The resolved handler for the VIEW link is
        // asserted to be MainActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, link).setPackage(app.getPackageName());
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertEquals(MainActivity.class.getName(), view.getComponent().getClassName());

        // Signed out, MainActivity shows a toast, hands the link to the splash screen and finishes
        // itself.
        Activity main = show(MainActivity.class, view);
        assertEquals("Please sign-in to mubbl first.", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
        assertTrue(main.isFinishing());

        // Signed in, the same link opens the event details with the id "7" taken from the link's
        // path, and MainActivity stays open.
        signIn("facebook-token");
        main = show(MainActivity.class, view);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("eventid"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void signInFailsAndStaysOnTheSignInScreenWhenTheServerCannotBeReached() throws Exception {
        // Stopping the server makes the Facebook POST fail, so the app shows a toast, stays signed
        // out and starts no screen.
        server.stop();
        PersistentStore.set("HAS_SIGNED_IN", true, app);
        Activity signIn = launch(null);

        signIn.findViewById(R.id.facebook_button).performClick();
        runServices();
        assertEquals("Unable to sign in with Facebook.", ShadowToast.getTextOfLatestToast());
        assertFalse(SignInManager.getInstance(app).isSignedIn());
        assertNull(shadowOf(signIn).getNextStartedActivity());

        signIn.findViewById(R.id.twitter_button).performClick();
        // open shows the Twitter login screen and idles it for ten seconds. waitFor keeps idling
        // until the screen finishes or 10 seconds pass, after which it must hand back to
        // SignInActivity.
        final Activity login = open(shadowOf(signIn).getNextStartedActivity());
        waitFor(() -> login.isFinishing());
        assertEquals(app.getString(R.string.unable_to_connect_to_twitter), ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
