/*
 * Drives the Twitter screens under Robolectric against the in-test server, which also answers the
 * Twitter OAuth paths. authorize follows the WebView's loaded URL by hand, reads the redirect to
 * the app's callback and hands it to the WebView's client. signInWithTwitter and submitEmail build
 * on authorize, so each test starts from a full OAuth exchange. Each test then checks the stored
 * tokens, the server's requests and users, toasts, dialogs or the next started activity.
 */
package com.dorsator.mubbl.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.dorsator.mubbl.SignInTestCase;
import com.dorsator.mubbl.MainActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.SignInActivity;
import com.dorsator.mubbl.UserSettingsActivity;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.server.MubblServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Twitter sign-in through OAuth in a WebView, the e-mail that finishes it, and linking Twitter later. */
public class TwitterJobsTest extends SignInTestCase {

    /** Opens the Twitter screen of the intent and authorizes the app as the user would in its WebView. */
    private Activity authorize(Intent intent) throws Exception {
        Activity login = show(TwitterLoginActivity.class, intent);
        final WebView web = (WebView) login.findViewById(R.id.web_view);
        // The login screen loads its URL after it starts, so the test waits until the WebView has
        // recorded one.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // the browser loads Twitter's page, which redirects to the app's callback
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header holding the callback and its verifier
        // can be read.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("twitter-login://callback?") && redirect.contains("oauth_verifier="));
        // The redirect goes straight to the activity's WebViewClient, as a WebView reaching the
        // callback would deliver it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        return login;
    }

    /** Signs in with Twitter from the sign-in screen; returns the intent of the e-mail screen it opens. */
    private Intent signInWithTwitter() throws Exception {
        PersistentStore.set("HAS_SIGNED_IN", true, app);
        Activity signIn = show(SignInActivity.class, null);
        signIn.findViewById(R.id.twitter_button).performClick();
        final Activity login = authorize(shadowOf(signIn).getNextStartedActivity());
        // The next started activity is read only after the login screen is finishing.
        waitFor(() -> login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    private Activity submitEmail(Intent intent, String address) throws Exception {
        Activity screen = show(TwitterEmailActivity.class, intent);
        ((EditText) screen.findViewById(R.id.email)).setText(address);
        screen.findViewById(R.id.submit_button).performClick();
        // Runs the work the click started before the caller checks the outcome.
        runServices();
        return screen;
    }

    @Test
    public void twitterSignInStoresTheAccessTokensAndOpensTheEmailScreen() throws Exception {
        Intent next = signInWithTwitter();

        assertEquals(TwitterEmailActivity.class.getName(), next.getComponent().getClassName());
        // The verifier exchange must have reached the access-token path and succeeded.
        assertEquals(200, request("POST", "/twitter/oauth/access_token").status);
        assertEquals("TWITTER", PersistentStore.get("SIGN_IN_METHOD", "", app));
        String token = PersistentStore.get("TWITTER_ACCESS_TOKEN", "", app);
        assertTrue(token.length() > 0 && PersistentStore.get("TWITTER_ACCESS_TOKEN_SECRET", "", app).length() > 0);
        // The generic access token is expected to hold the Twitter token.
        assertEquals(token, PersistentStore.get("ACCESS_TOKEN", "", app));
    }

    @Test
    public void theEmailIsValidatedThenPostedWithTheTwitterTokenAndTheMainScreenOpens() throws Exception {
        Intent intent = signInWithTwitter();

        // An empty address fails with the app's own message, an address without @ fails with the
        // validation library's message, and neither reaches POST /users.
        Activity screen = submitEmail(intent, "");
        EditText email = (EditText) screen.findViewById(R.id.email);
        assertEquals(app.getString(R.string.you_must_enter_a_valid_email_address), String.valueOf(email.getError()));
        email.setText("someone.example.com");
        screen.findViewById(R.id.submit_button).performClick();
        runServices();
        assertEquals(app.getString(com.ixsarel.android.validation.R.string.email_missing_at_sign_error), String.valueOf(email.getError()));
        assertNull(request("POST", "/users"));

        email.setText("someone@example.com");
        screen.findViewById(R.id.submit_button).performClick();
        runServices();
        MubblServer.Hit post = request("POST", "/users");
        // The user is created with service twitter and the stored Twitter token.
        assertEquals("twitter", post.params.get("service"));
        assertEquals(PersistentStore.get("TWITTER_ACCESS_TOKEN", "", app), post.params.get("token"));
        assertEquals("someone@example.com", server.users.get(PersistentStore.get("USER_MUBBL_ID", "", app)).email);
        assertTrue(PersistentStore.get("TWITTER_LINKED", false, app));
        assertEquals("Logged in with Twitter", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkingTwitterFromTheSettingsAddsTheAccountToTheSignedInUser() throws Exception {
        // Signs in with Facebook first, so Twitter is linked onto an existing user.
        String userId = signIn("facebook-token");
        Activity settings = show(UserSettingsActivity.class, null);
        // The settings screen must finish loading before its Twitter button reads Add.
        runServices();
        Button add = (Button) settings.findViewById(R.id.twitterAdd);
        assertEquals("Add", add.getText().toString());

        add.performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The settings screen opens the login with ACTION_EDIT, the same action the conflict test
        // uses for linking.
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        Activity login = authorize(intent);
        // Linking queues a service after the callback; the test waits for it to be queued, then
        // runs it.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runServices();

        assertEquals("Linked with Twitter", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // Twitter is expected second in the user's account list, after the account the user signed
        // in with.
        assertEquals("twitter", server.users.get(userId).accounts.get(1).get("service"));
        assertEquals(userId, PersistentStore.get("USER_MUBBL_ID", "", app));
        // The button label changes through the main looper, so pending main-thread work is run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Added", add.getText().toString());
    }

    @Test
    public void linkingATwitterAccountThatAnotherUserSignedInWithShowsAConflict() throws Exception {
        // One user is created through Twitter, then a Facebook user signs in and tries to link
        // Twitter too.
        submitEmail(signInWithTwitter(), "someone@example.com");
        signIn("facebook-token");

        Activity login = authorize(new Intent(Intent.ACTION_EDIT).setClass(app, TwitterLoginActivity.class));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runServices();

        // The link is expected to fail with 409, shown as a dialog whose positive button finishes
        // the login screen.
        assertEquals(409, server.requests.get(server.requests.size() - 1).status);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account conflict!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }
}
