/*
 * Links Instagram for a signed-in user, starting from the settings screen. The test builds the
 * login activity from the intent that settings started, then does the browser's work itself. It
 * fetches the page the web view loaded without following redirects and passes the redirect's
 * Location to the WebViewClient. The callback intent this produces goes back to the same activity
 * through newIntent. Once a service has been queued it runs the services and checks the token
 * exchange, the stored account, the linked flag, the toast and that the screen finishes.
 */
package com.dorsator.mubbl.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dorsator.mubbl.SignInTestCase;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.UserSettingsActivity;
import com.dorsator.mubbl.methods.PersistentStore;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Linking an Instagram account from the user settings screen. */
public class InstagramJobsTest extends SignInTestCase {

    @Test
    public void linkingInstagramFromTheSettingsAddsTheAccountToTheSignedInUser() throws Exception {
        String userId = signIn("facebook-token");
        Activity settings = show(UserSettingsActivity.class, null);
        runServices();
        settings.findViewById(R.id.instagramAdd).performClick();

        ActivityController<InstagramLoginActivity> controller =
                Robolectric.buildActivity(InstagramLoginActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        WebView web = (WebView) controller.get().findViewById(R.id.web_view);
        // the browser loads Instagram's page, which redirects to the app's callback; Android hands it to the open screen
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects stay off so the Location header can be read rather than followed.
        page.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        Intent redirect = shadowOf(controller.get()).getNextStartedActivity();
        // Resolving the started intent shows that the callback URL routes back to
        // InstagramLoginActivity.
        assertEquals(InstagramLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        controller.newIntent(redirect);
        // Handling the new intent may start work off the main thread, so this idles until a
        // service has been queued.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runServices();

        assertEquals(200, request("POST", "/instagram/oauth/access_token").status);
        // Index 1 is expected to hold Instagram, after the account created at sign-in.
        assertEquals("instagram", server.users.get(userId).accounts.get(1).get("service"));
        assertTrue(PersistentStore.get("INSTAGRAM_LINKED", false, app));
        assertEquals("Linked with instagram", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }
}
