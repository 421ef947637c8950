/*
 * Robolectric screen tests for the people side of the app: the friends' feed, the friends list,
 * user profiles, one user's own feed, editing one's profile and settings, all run against the
 * MubblServer instance held in the inherited server field. Each test builds users, events and
 * photos through the app's own services or by filling server.users directly. It then opens
 * screens, clicks views and reads list rows, started intents, dialogs and toasts. Server traffic
 * is checked by counting recorded hits by path and page parameter, and saved state by querying the
 * content provider or the Settings helper.
 */
package com.dorsator.mubbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.fragments.EditProfileFragment;
import com.dorsator.mubbl.fragments.UserSettingsFragment;
import com.dorsator.mubbl.request.MediaUploadRequest;
import com.dorsator.mubbl.request.PatchUserRequest;
import com.dorsator.mubbl.server.MubblServer;
import com.dorsator.mubbl.service.MediaUploadService;
import com.dorsator.mubbl.service.PatchUserService;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends' feed, friends list, profiles, a user's feed, editing my profile, settings. */
public class PeopleJobsTest extends ScreensTestCase {

    /** Signs in as token and names the user through the app's profile service. */
    private String person(String token, String first, String last) throws Exception {
        // The id that signIn returns goes into the PatchUserRequest, so the names land on the user
        // who was just signed in.
        String id = signIn(token);
        // The display name is first and last joined by a space, so person("fb-bob", "Bob",
        // "Adams") gives "Bob Adams", the text that feed and list rows assert on.
        app.startService(new Intent(app, PatchUserService.class).putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
                new PatchUserRequest(id, first + " " + last, first, last)));
        // The started service is run before the id is returned, so callers can rely on the new
        // name.
        runServices();
        return id;
    }

    /** The signed-in user adds a photo to the event through the app's upload service. */
    private void photo(String eventId) throws Exception {
        // Writes a small eight-byte file into the app's cache directory, so there is a real file
        // for the upload request to point at.
        File file = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9 });
        out.close();
        // The request names the event and takes the current time as a string, the file's Uri and
        // its length, which is 8 here because eight bytes were written.
        app.startService(new Intent(app, MediaUploadService.class).putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
                new MediaUploadRequest(eventId, DateTime.calendarToString(Calendar.getInstance()), false, false, false,
                        null, null, null, Uri.fromFile(file), "jpeg", file.length(), 262144)));
        runServices();
    }

    private MainActivity main() throws Exception {
        return open(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** The screen that a button on one of the main screen's tabs opens. */
    private Activity openFromTab(int tab, int button) throws Exception {
        // Opens a fresh MainActivity, so the tab and button are clicked on a newly built screen.
        MainActivity main = main();
        // The tab is clicked and given time first, and only then is the button clicked, so the
        // click goes to the button as the tab shows it.
        main.findViewById(tab).performClick();
        settle(500);
        main.findViewById(button).performClick();
        // follow takes the screen that the button started from the main activity.
        Activity screen = follow(main);
        settle(1000);
        return screen;
    }

    private ListView list(View in) {
        // Both the friends list and the feeds are found by the platform list id inside the given
        // container view.
        return (ListView) in.findViewById(android.R.id.list);
    }

    /**
     * Counts recorded hits whose path matches and whose page parameter equals page;
     * page.equals(...) is called on the argument, so a hit without a page parameter never counts.
     */
    private int requests(String path, String page) {
        int n = 0;
        // Iterates while holding the lock on server.requests, so hits added meanwhile cannot
        // disturb the loop.
        synchronized (server.requests) {
            for (com.dorsator.mubbl.server.MubblServer.Hit hit : server.requests)
                if (hit.path.equals(path) && page.equals(param(hit, "page"))) n++;
        }
        return n;
    }

    /**
     * Compares icons by the resource id that Robolectric records for the drawable, so tests can
     * check against R.drawable constants.
     */
    private int drawable(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void friendsFeedPagesRefreshesAndOpensItems() throws Exception {
        // Bob makes 21 events (Picnic and Party 1 to 20) and one photo, which gives 22 activities;
        // newest come first, so the photo is row 0 and Picnic's creation is row 21.
        person("fb-bob", "Bob", "Adams");
        String picnic = event("Picnic", -1, 2, 48.85, 2.35);
        for (int i = 1; i <= 20; i++) event("Party " + i, -1, 2, 48.85, 2.35);
        photo(picnic);
        // Ann signs in last, so the feed is read as Ann and shows Bob's activity.
        signIn("fb-ann");
        MainActivity main = main();
        main.findViewById(R.id.friends_tab).performClick();
        settle(1000);
        ListView feed = list(main.findViewById(R.id.activity_list_view));
        List<String> rows = rows(feed); // reaching the end asks for the next page
        settle(1000);
        rows = rows(feed);
        // All 22 rows are only there after the second page has loaded, so the first page alone
        // held fewer.
        assertEquals(22, rows.size());
        assertEquals("Bob Adams added a photo to Picnic|Picnic - 0 minutes ago|0", rows.get(0));
        assertEquals("Bob Adams created Party 20|Party 20 - 0 minutes ago", rows.get(1));
        assertEquals("Bob Adams created Picnic|Picnic - 0 minutes ago", rows.get(21));
        // Page 2 was asked for exactly once, even though the rows were read twice.
        assertEquals(1, requests("/users/friends/activity", "2"));

        // Counted first, because page 1 was already fetched when the tab opened; refreshing adds
        // exactly one more page-1 request.
        int before = requests("/users/friends/activity", "1");
        shadowOf(main).clickMenuItem(R.id.update);
        settle(1000);
        assertEquals(before + 1, requests("/users/friends/activity", "1"));

        // Row 0 is the photo row, so it opens the media pager; server.media holds the single
        // uploaded photo, so its first key is the expected media id.
        tap(feed, 0);
        Intent media = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPagerActivity.class.getName(), media.getComponent().getClassName());
        assertEquals(server.media.keySet().iterator().next(), media.getStringExtra("mediaid"));
        // Row 21 is Picnic's creation, so it opens the event details for Picnic.
        tap(feed, 21);
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(picnic, event.getStringExtra("eventid"));
    }

    @Test
    public void friendsListHasSectionsSearchAndTabsThatWarnWhenUnlinked() throws Exception {
        String bob = person("fb-bob", "Bob", "Adams");
        person("fb-zed", "Zed", "Zulu");
        signIn("fb-ann");
        Activity friends = openFromTab(R.id.friends_tab, R.id.btn_lookup_friends);
        ListView list = list(friends.findViewById(R.id.fragment_view));
        // Each row starts with its section letter, so Bob falls under B and Zed under Z.
        assertEquals(Arrays.asList("B|Bob Adams", "Z|Zed Zulu"), rows(list));
        tap(list, 0);
        Intent profile = shadowOf(friends).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("com.dorsator.mubbl.EXTRA_USER_DATABASE_ID"));

        EditText search = (EditText) friends.findViewById(R.id.search_text);
        // The query is sent on the search editor action; the server hit must carry it as the
        // search parameter, and the list then keeps only Zed Zulu.
        search.setText("zu");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(1000);
        assertEquals("zu", param(last("/users/friends"), "search"));
        assertEquals(Arrays.asList("Z|Zed Zulu"), rows(list));

        ((SherlockFragmentActivity) friends).getSupportActionBar().getTabAt(2).select(); // Twitter: not linked
        settle(500);
        // Selecting the tab of a network Ann has not linked shows this dialog, and its positive
        // button starts the settings screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Twitter account is not linked. Link it in Settings?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(200);
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("No one found"), rows(list)); // Zed's primary account is Facebook
    }

    @Test
    public void friendsListLoadsTheNextPageAtItsEndUntilTheLast() throws Exception {
        // The 104 users p100 to p203 are put straight into server.users, so none go through
        // PatchUserService.
        signIn("fb-ann");
        for (int i = 100; i < 204; i++) { // pages of 100
            MubblServer.User user = new MubblServer.User();
            user.id = "p" + i;
            user.name = user.firstName = "Person " + i;
            user.lastName = "";
            user.primary = "facebook";
            server.users.put(user.id, user);
        }
        Activity friends = openFromTab(R.id.friends_tab, R.id.btn_lookup_friends);
        ListView list = list(friends.findViewById(R.id.fragment_view)); // the list shows its loading row: it asks for more
        rows(list);
        settle(500);
        // With pages of 100, page 1 holds 100 of the 104 people and page 2 the last 4, so page 2
        // is asked for exactly once and page 3 never is.
        assertEquals(1, requests("/users/friends", "2"));
        assertEquals(0, requests("/users/friends", "3")); // the last page: no loading row
        // 100 + 4 = 104 rows, and no extra loading row once the last page is in.
        assertEquals(104, list.getAdapter().getCount());
    }

    @Test
    public void profilesShowTheUserAndTheirLinkedAccounts() throws Exception {
        String bob = person("fb-bob", "Bob", "Adams");
        String ann = signIn("fb-ann");
        MainActivity main = main();
        main.findViewById(R.id.me_tab).performClick();
        settle(500);
        // Ann was never renamed through person, so her name is the one built from her id, as the
        // expected string shows.
        assertEquals("Facebook user " + ann, ((android.widget.TextView) main.findViewById(R.id.user_name)).getText().toString());
        // The signed-in network's icon is the colour drawable, and the two unlinked networks show
        // their _bw drawables.
        assertEquals(R.drawable.facebook, drawable(main.findViewById(R.id.linked_facebook)));
        assertEquals(R.drawable.twitter_bw, drawable(main.findViewById(R.id.linked_twitter)));
        assertEquals(R.drawable.instagram_bw, drawable(main.findViewById(R.id.linked_instagram)));

        Activity profile = open(UserDetailsActivity.class, new Intent(app, UserDetailsActivity.class)
                .putExtra("com.dorsator.mubbl.EXTRA_USER_DATABASE_ID", bob));
        assertEquals(200, last("/users/" + bob).status); // not known here yet: asked for
        assertEquals("Bob Adams", ((android.widget.TextView) profile.findViewById(R.id.user_name)).getText().toString());
        // On another user's profile an unlinked network's icon is gone, not shown in black and
        // white as on one's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.linked_twitter).getVisibility());
        // Clicking the linked icon starts a VIEW intent whose data ends with "id=" and the
        // service_id of Bob's first account on the server.
        profile.findViewById(R.id.linked_facebook).performClick();
        Intent facebook = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString(), facebook.getDataString().endsWith("id=" + server.users.get(bob).accounts.get(0).get("service_id")));
    }

    @Test
    public void aUsersActivityFeedOpensItsItems() throws Exception {
        String bob = person("fb-bob", "Bob", "Adams");
        String picnic = event("Picnic", -1, 2, 48.85, 2.35);
        signIn("fb-ann");
        Activity profile = open(UserDetailsActivity.class, new Intent(app, UserDetailsActivity.class)
                .putExtra("com.dorsator.mubbl.EXTRA_USER_DATABASE_ID", bob));
        profile.findViewById(R.id.user_details_activity_button).performClick();
        settle(1000);
        ListView feed = list(profile.findViewById(R.id.fragment_frame));
        // The first row is empty, and the second row is Bob's one activity.
        assertEquals(Arrays.asList("", "Bob Adams created Picnic|Picnic - 0 minutes ago"), rows(feed));
        assertEquals(200, last("/users/" + bob + "/activity").status);
        assertTrue(feed.getAdapter().isEnabled(1)); // the last activity can be tapped
        // Tapping the activity opens the details of the event it is about.
        tap(feed, 1);
        Intent event = shadowOf(profile).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(picnic, event.getStringExtra("eventid"));
    }

    @Test
    public void editMyProfileSavesTheNames() throws Exception {
        String ann = signIn("fb-ann");
        Activity edit = openFromTab(R.id.me_tab, R.id.user_details_title_top);
        // a linked network's icon does nothing; an unlinked one opens the settings over the form, Up goes back
        android.support.v4.app.FragmentManager fragments = ((EditProfileActivity) edit).getSupportFragmentManager();
        // Ann's own network is linked, so its icon leaves the edit form in the fragment container.
        edit.findViewById(R.id.facebook).performClick();
        settle(500);
        assertTrue(fragments.findFragmentById(R.id.fragment_view) instanceof EditProfileFragment);
        // The unlinked network's icon puts the settings fragment in the same container.
        edit.findViewById(R.id.twitter).performClick();
        settle(500);
        assertTrue(fragments.findFragmentById(R.id.fragment_view) instanceof UserSettingsFragment);
        // The Up menu item brings the edit form back, so the fields below can be filled.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        settle(500);
        assertTrue(fragments.findFragmentById(R.id.fragment_view) instanceof EditProfileFragment);
        ((EditText) edit.findViewById(R.id.firstname)).setText("Ann");
        ((EditText) edit.findViewById(R.id.lastname)).setText("Lee");
        ((EditText) edit.findViewById(R.id.username)).setText("Ann Lee");
        // Saving sends all three fields; the server's user, the toast, the finishing activity and
        // the local user row are all checked afterwards.
        edit.findViewById(R.id.save).performClick();
        settle(1000);
        assertEquals("Ann", server.users.get(ann).firstName);
        assertEquals("Lee", server.users.get(ann).lastName);
        assertEquals("Ann Lee", server.users.get(ann).name);
        assertEquals("Profile updated.", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The saved names must also reach the local user table, read by userid from the content
        // provider.
        Cursor c = app.getContentResolver().query(Provider.USER_CONTENT_URI, new String[] { "name", "firstname", "lastname" },
                "userid=?", new String[] { ann }, null);
        assertTrue(c.moveToFirst());
        assertEquals(Arrays.asList("Ann Lee", "Ann", "Lee"), Arrays.asList(c.getString(0), c.getString(1), c.getString(2)));
        c.close();
    }

    @Test
    public void settingsSendSwitchesToTheServerAndKeepPostInAndAutoSync() throws Exception {
        String ann = signIn("fb-ann");
        MainActivity main = main();
        // The menu item is clicked and then the settings view itself, and follow takes the screen
        // that was started.
        shadowOf(main).clickMenuItem(R.id.settings);
        settle(500);
        main.findViewById(R.id.settings).performClick();
        Activity settings = follow(main);
        // Opening settings fetches the user's settings from the server.
        assertEquals(200, last("/users/" + ann + "/settings").status);

        // Each switch click is sent to the server, so event_invitations becomes false after one
        // click.
        settings.findViewById(R.id.invitesSwitch).performClick();
        settle(500);
        assertEquals(false, server.users.get(ann).settings.get("event_invitations"));
        // Turning notifications off sends send_notifications false and hides the notification
        // options below it.
        settings.findViewById(R.id.notificationSwitch).performClick();
        settle(500);
        assertEquals(false, server.users.get(ann).settings.get("send_notifications"));
        assertEquals(View.GONE, settings.findViewById(R.id.notification_options).getVisibility());

        assertTrue(Settings.getPostInFacebook(app)); // linked: posted in by default
        assertEquals(View.VISIBLE, settings.findViewById(R.id.facebook_selector).getVisibility());
        // Tapping the linked network's button turns posting off and hides its selector as
        // INVISIBLE, which keeps its space in the layout.
        settings.findViewById(R.id.facebook_button).performClick();
        assertFalse(Settings.getPostInFacebook(app));
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.facebook_selector).getVisibility());
        // The unlinked network's button only shows a dialog; the post-in setting stays false.
        settings.findViewById(R.id.twitter_button).performClick(); // not linked
        assertEquals("Your Twitter account is not linked. Link it first to post there.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(Settings.getPostInTwitter(app));

        // Auto-sync is read before the click, so the test only expects the value to flip, whatever
        // it started as.
        boolean autoSync = Settings.getAutoSyncEnabled(app);
        settings.findViewById(R.id.autosyncSwitch).performClick();
        assertEquals(!autoSync, Settings.getAutoSyncEnabled(app));
    }

    @Test
    public void aPersonNotOnMubblIsShownFromWhatTheLinkCarriesAndTheFeedShowsServerErrors() throws Exception {
        signIn("fb-ann");
        // This id names no server user, so the screen is built only from the name and account type
        // extras.
        Activity dora = open(UserDetailsActivity.class, new Intent(app, UserDetailsActivity.class)
                .putExtra("com.dorsator.mubbl.EXTRA_USER_DATABASE_ID", "facebook:4242")
                .putExtra("com.dorsator.mubbl.EXTRA_USER_NAME", "Dora Diaz")
                .putExtra("com.dorsator.mubbl.EXTRA_PRIMARY_ACCOUNT_TYPE", "facebook"));
        assertEquals(Arrays.asList("Dora Diaz is not on mubbl yet."), texts(dora.findViewById(R.id.non_user)));
        assertEquals(View.GONE, dora.findViewById(R.id.fragment_frame).getVisibility());
        // last returns null, so no request was made for this id.
        assertTrue(last("/users/facebook:4242") == null);
        dora.findViewById(R.id.linked_facebook).performClick();
        // The link carries the part of the id after the colon, 4242.
        assertTrue(shadowOf(dora).getNextStartedActivity().getDataString().endsWith("id=4242"));

        // With the server stopped, the friends tab's feed shows its error view.
        server.stop();
        MainActivity main = main();
        main.findViewById(R.id.friends_tab).performClick();
        settle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_list_view).findViewById(R.id.error).getVisibility());
    }
}
