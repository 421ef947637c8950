/*
 * Checks SignInManager's isSignedIn rules and what signOut(boolean) removes. Each test writes
 * PersistentStore keys directly, then counts rows in the provider's tables. signInAndFillTables
 * stores a Facebook sign-in whose session expires an hour from now, and puts one row with _id 1
 * into every table in TABLES. signOut(false) and signOut(true) are then compared by which flags,
 * preferences and rows survive.
 */
package com.dorsator.mubbl.managers;

import com.dorsator.mubbl.MubblTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

public class SignInManagerTest extends MubblTestCase {
    private Context context;
    private ContentResolver resolver;
    private SignInManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        manager = SignInManager.getInstance(context);
    }

    private void signInAndFillTables() {
        PersistentStore.set("HAS_SIGNED_IN", true, context);
        PersistentStore.set("SIGN_IN_METHOD", "FACEBOOK", context);
        PersistentStore.set("ACCESS_TOKEN", "token", context);
        PersistentStore.set("USER_MUBBL_ID", "u1", context);
        PersistentStore.set("FACEBOOK_SESSION_EXPIRATION_DATE", new Date(System.currentTimeMillis() + 3600000), context);
        // One row per table lets each clear show up as a count going from 1 to 0.
        for (Uri table : TABLES) {
            ContentValues values = new ContentValues();
            values.put("_id", 1);
            resolver.insert(table, values);
        }
    }

    @Test
    public void facebookNeedsAnUnexpiredSessionAndTwitterAToken() {
        assertFalse(manager.isSignedIn());
        // With nothing stored, the user is signed out. A future expiration date alone then makes
        // isSignedIn true, and one a minute in the past makes it false.
        PersistentStore.set("FACEBOOK_SESSION_EXPIRATION_DATE", new Date(System.currentTimeMillis() + 60000), context);
        assertTrue(manager.isSignedIn());
        PersistentStore.set("FACEBOOK_SESSION_EXPIRATION_DATE", new Date(System.currentTimeMillis() - 60000), context);
        assertFalse(manager.isSignedIn());

        // Under TWITTER the expiration date no longer counts, and only a stored access token signs
        // the user in.
        PersistentStore.set("SIGN_IN_METHOD", "TWITTER", context);
        assertFalse(manager.isSignedIn());
        PersistentStore.set("ACCESS_TOKEN", "token", context);
        assertTrue(manager.isSignedIn());
    }

    @Test
    public void signingOutKeepsTheIntroFlagAndDropsTheUser() {
        signInAndFillTables();
        assertTrue(manager.isSignedIn());

        // signOut(false) keeps hasOpenedApp, blanks the token and the user id, and empties the
        // user and account tables while the event row stays.
        manager.signOut(false);
        assertFalse(manager.isSignedIn());
        assertTrue(manager.hasOpenedApp());
        assertEquals("", manager.getAccessToken());
        assertEquals("", PersistentStore.get("USER_MUBBL_ID", "", context));
        assertEquals(0, rows(Provider.USER_CONTENT_URI));
        assertEquals(0, rows(Provider.ACCOUNT_CONTENT_URI));
        assertEquals(1, rows(Provider.EVENT_CONTENT_URI));
    }

    @Test
    public void signingOutADeletedUserClearsEveryTableAndPreference() {
        signInAndFillTables();

        // signOut(true) also clears hasOpenedApp. Each table's URI is the assertion message, so a
        // failure names the table that still has rows.
        manager.signOut(true);
        assertFalse(manager.isSignedIn());
        assertFalse(manager.hasOpenedApp());
        for (Uri table : TABLES) {
            assertEquals(table.toString(), 0, rows(table));
        }
    }
}
