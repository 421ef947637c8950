/*
 * Drives the account screens end to end under Robolectric. Each test signs in, opens a screen,
 * clicks through it, and calls runServices so the services the clicks started actually run. It
 * then checks three things: what the server object recorded, the local content-provider rows and
 * PersistentStore values, and the toasts, dialogs and activities the app showed. Assertions about
 * the server or the database only hold after runServices, so that call must come between a click
 * and its checks.
 */
package com.dorsator.mubbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.service.PostTokenService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the signed-in account: linking Facebook, the publish permission, push registration, signing out, deleting it. */
public class AccountJobsTest extends SignInTestCase {
    /**
     * Adds up the rows of every table in TABLES, so a zero shows the whole local database was
     * emptied, not only the user and account tables.
     */
    private int allRows() {
        int count = 0;
        for (Uri table : TABLES) {
            count += rows(table);
        }
        return count;
    }

    /** Signs in with Twitter as the e-mail screen does: Facebook is not linked. */
    private String signInWithTwitter() throws Exception {
        // Stores the same flags a Twitter sign-in leaves, then posts the token through
        // PostTokenService so the server creates the user with one account. The returned id is
        // read from PersistentStore after the service ran and is empty if none was stored.
        PersistentStore.set("HAS_SIGNED_IN", true, app);
        PersistentStore.set("SIGN_IN_METHOD", "TWITTER", app);
        PersistentStore.set("ACCESS_TOKEN", "twitter-token", app);
        app.startService(new Intent(app, PostTokenService.class).putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
                new PostTokenRequest("twitter-token", "twitter-secret", "someone@example.com", "twitter")));
        runServices();
        return PersistentStore.get("USER_MUBBL_ID", "", app);
    }

    @Test
    public void linkingFacebookFromTheSettingsAddsTheAccount() throws Exception {
        // The user already has one Twitter account, so the Facebook link must become the second
        // account, hence the size 2 and index 1 checks.
        String userId = signInWithTwitter();
        Activity settings = show(UserSettingsActivity.class, null);
        // Lets the settings screen's loading services finish before the button is read, since its
        // text depends on which accounts are linked.
        runServices();
        Button add = (Button) settings.findViewById(R.id.facebookAdd);
        assertEquals("Add", add.getText().toString());

        add.performClick();
        runServices();

        assertEquals("Linked with Facebook", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.users.get(userId).accounts.size());
        assertEquals("facebook", server.users.get(userId).accounts.get(1).get("service"));
        assertEquals(2, rows(Provider.ACCOUNT_CONTENT_URI));
        assertTrue(PersistentStore.get("FACEBOOK_LINKED", false, app));
        assertEquals("Added", add.getText().toString());
        assertFalse(add.isEnabled());
    }

    @Test
    public void creatingAnEventAsksForTheFacebookPublishPermissionFirst() throws Exception {
        signIn("facebook-token");
        Activity main = open(new Intent(app, MainActivity.class));

        // The screen first asks for the publish permission in a dialog. Confirming it stores the
        // permission, and only then is the event editor started, which the last check reads as the
        // next started activity.
        shadowOf(main).clickMenuItem(R.id.createEvent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.facebook_before_create_event), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();

        assertTrue(PersistentStore.get("FACEBOOK_WRITE_PERMISSION", false, app));
        assertEquals(app.getString(R.string.facebook_permissions_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(CreateEditEventActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMainScreenRegistersTheDeviceForPushes() throws Exception {
        String userId = signIn("facebook-token");
        open(new Intent(app, MainActivity.class));

        // A non-empty id shows that opening the main screen registered with GCM. The same id must
        // reach the server's register endpoint and the user's push list.
        String registrationId = GCMRegistrar.getRegistrationId(app);
        assertTrue(registrationId.length() > 0);
        assertEquals(registrationId, request("POST", "/notifications/register").params.get("registration_id"));
        assertTrue(server.users.get(userId).pushIds.contains(registrationId));
    }

    @Test
    public void signingOutDropsTheUserAndPushesAndGoesBackToSignIn() throws Exception {
        String userId = signIn("facebook-token");
        Activity main = open(new Intent(app, MainActivity.class));
        // Read before signing out, because the unregister call must carry this same id.
        String registrationId = GCMRegistrar.getRegistrationId(app);

        main.findViewById(R.id.signOff).performClick();
        runServices();

        assertTrue(main.isFinishing());
        assertEquals(registrationId, request("POST", "/notifications/unregister").params.get("registration_id"));
        assertTrue(server.users.get(userId).pushIds.isEmpty());
        assertEquals("", PersistentStore.get("ACCESS_TOKEN", "", app));
        // The sum is zero only if both the user and the account tables are empty.
        assertEquals(0, rows(Provider.USER_CONTENT_URI) + rows(Provider.ACCOUNT_CONTENT_URI));
        // Sign-out leads to the splash screen, which in turn starts the sign-in screen.
        Activity splash = open(shadowOf(main).getNextStartedActivity());
        assertEquals(SplashScreenActivity.class, splash.getClass());
        assertEquals(SignInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndClearsTheDevice() throws Exception {
        String userId = signIn("facebook-token");
        Activity settings = show(UserSettingsActivity.class, null);
        runServices();

        settings.findViewById(R.id.delete_account).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_account_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();

        // A 200 status shows the server accepted the removal before the device was cleared.
        assertEquals(200, request("POST", "/users/" + userId + "/remove").status);
        assertFalse(server.users.containsKey(userId));
        assertEquals("Account deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertEquals(0, allRows());
        // The whole "mubbl" preferences file is cleared, not only the sign-in keys, so a fresh
        // launch lands on the intro screen.
        assertTrue(app.getSharedPreferences("mubbl", 0).getAll().isEmpty());
        assertEquals(IntroScreenActivity.class, launch(null).getClass());
    }

    @Test
    public void withoutAConnectionLinkingIsRefusedAndDeletingStillSignsOut() throws Exception {
        String userId = signIn("facebook-token");
        Activity settings = show(UserSettingsActivity.class, null);
        runServices();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network info is kept so it can be restored for the second half. With no
        // network, each link button only shows a toast, so two toasts and no started activity show
        // that neither sign-in flow began.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        settings.findViewById(R.id.twitterAdd).performClick();
        assertEquals("You need an active internet connection", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.instagramAdd).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // the server cannot be reached: the account stays there, but the device is signed out all the same
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the server stopped the remove request cannot succeed. The user therefore stays in
        // the server's map, while the local rows and stored id must still be gone.
        server.stop();
        settings.findViewById(R.id.delete_account).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        assertTrue(settings.isFinishing());
        assertTrue(server.users.containsKey(userId));
        assertEquals(0, allRows());
        assertEquals("", PersistentStore.get("USER_MUBBL_ID", "", app));
    }

    @Test
    public void aUserDeletedPushSignsOutAndTellsTheUser() throws Exception {
        signIn("facebook-token");
        Activity main = open(new Intent(app, MainActivity.class));

        // Delivers a push as GCM would: an intent with the c2dm RECEIVE action aimed at
        // GCMIntentService. The dialog's text differs from the message extra, so the app uses its
        // own wording.
        app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
                .putExtra("type", "user_deleted").putExtra("message", "Your account was deleted."));
        runServices();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account deleted", shadowOf(dialog).getTitle().toString());
        assertEquals("This mubbl account was deleted on another device.", shadowOf(dialog).getMessage().toString());
        // Local data is already wiped while the dialog is still open.
        assertEquals(0, allRows());
        assertEquals("", PersistentStore.get("ACCESS_TOKEN", "", app));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the dialog's button posted, after which the main screen
        // finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(IntroScreenActivity.class, launch(null).getClass());
    }
}
