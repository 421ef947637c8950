/*
 * Robolectric tests of the main screen: tab and pager syncing, the settings panel, back-key
 * handling, the messages panel's per-row actions, and the offline alert. Each test signs in, opens
 * MainActivity through open, and calls idle after each UI action so that loaders, AsyncTasks and
 * started services have finished before it asserts. The static helpers settle and clickMenu are
 * package-visible, so other test classes can drive a screen the same way. Server state and the app
 * context come from the MubblTestCase base class.
 */
package com.dorsator.mubbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.notifications.InAppNotificationUtils.NotificationType;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.HasInternetUtils;
import com.dorsator.mubbl.util.Settings;
import com.dorsator.mubbl.views.DisableableViewPager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainScreenJobsTest extends MubblTestCase {

    /**
     * show starts MainActivity without an intent, and settling before returning lets the loaders
     * that fill the tabs and the message bubble finish first.
     */
    private MainActivity open() throws Exception {
        MainActivity main = show(MainActivity.class, null);
        idle();
        return main;
    }

    private void idle() throws Exception {
        settle(this);
    }

    /**
     * Lets the app settle: runs the main looper (its clock moving on), the services the app starts, and waits
     * for the background work of AsyncTasks and loaders, until all stay quiet (10 s at most).
     */
    static void settle(MubblTestCase test) throws Exception {
        // getField only finds public fields; loader work runs on this support-library pool, which
        // is separate from AsyncTask's, so both pools must be watched.
        Field loaders = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        loaders.setAccessible(true);
        // Both executors are cast to ThreadPoolExecutor so that their active thread count and
        // their queue can be read.
        ThreadPoolExecutor[] pools = { (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR, (ThreadPoolExecutor) loaders.get(null) };
        long end = System.currentTimeMillis() + 10000;
        // calm counts quiet rounds in a row, and three are needed, so work that finishes and posts
        // a follow-up resets the count. Reaching the deadline just ends the loop; it does not fail
        // the test.
        for (int calm = 0; calm < 3 && System.currentTimeMillis() < end; ) {
            test.runServices();
            // idleFor also moves the paused looper's clock 100 ms forward, so delayed posts that
            // fall due in that window run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short sleep gives the pool threads time to pick up queued work before the busy
            // check reads them.
            Thread.sleep(20);
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            // A round counts as busy if the looper has pending work or either pool has a running
            // thread or a queued task.
            for (ThreadPoolExecutor pool : pools) busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            calm = busy ? 0 : calm + 1;
        }
    }

    /** Builds the screen's options menu (activity and fragments) and taps an item of it. */
    static Menu clickMenu(Activity screen, int id) {
        // onCreatePanelMenu lets the activity and its fragments add their items, and
        // onPreparePanel runs their prepare hooks, as a real options menu would before it is
        // shown.
        Menu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        // An id of 0 only builds and prepares the menu, so callers can inspect the returned items
        // without tapping any.
        if (id != 0) screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        return menu;
    }

    /**
     * Returns whether the pager consumed a down touch at (10, 10); the paging test reads true as
     * swiping enabled and false as disabled.
     */
    private static boolean swipes(View pager) {
        long t = SystemClock.uptimeMillis();
        return pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /**
     * Posts the event to the fake server, then reads it back from the device store by the returned
     * id, so the result has the fields the app saved.
     */
    private Event event(String title, int startHours, int endHours) throws Exception {
        String id = postEvent(beachRoadEvent(title, startHours, endHours));
        return EventMethods.getEvent(id, app);
    }

    /** An event the device does not store, starting and ending now. */
    private static Event unstored(String title) {
        Event event = new Event();
        // The fixed id, the current start and the current end give an event that only exists
        // inside the notification it is attached to.
        event.setEventID("1");
        event.setTitle(title);
        event.setStart(DateTime.calendarToString(Calendar.getInstance()));
        event.setEnd(DateTime.calendarToString(Calendar.getInstance()));
        return event;
    }

    private int count(String selection, String... args) {
        // A null selection and empty args count every notification row. The cursor is closed
        // before the count is returned.
        Cursor c = app.getContentResolver().query(Provider.NOTIFICATION_CONTENT_URI, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The button with the given label in the message row showing the given title. */
    private View rowButton(MainActivity main, String title, int label) {
        // Only child views that are laid out are scanned, so a row scrolled off screen is not
        // found.
        ListView list = (ListView) main.findViewById(R.id.message_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows with a different title are skipped; when several rows share a title, the first
            // one with a matching button wins.
            if (!((TextView) row.findViewById(R.id.message_title)).getText().toString().equals(title)) continue;
            // Both button slots are checked and compared against the resolved label string, so it
            // does not matter which slot holds the button.
            for (int id : new int[] { R.id.button1, R.id.button2 })
                if (((TextView) row.findViewById(id)).getText().toString().equals(app.getString(label))) return row.findViewById(id);
        }
        // Also thrown when the title matches but neither button carries the label.
        throw new AssertionError("no message " + title);
    }

    @Test
    public void tabsFollowThePagerAndTheMapStopsPaging() throws Exception {
        signIn("fb-ann");
        MainActivity main = open();
        DisableableViewPager pager = (DisableableViewPager) main.findViewById(R.id.pager);
        // The me tab maps to page 2 and the explore tab to page 0; setting the pager to page 1
        // must move the selection to the friends tab.
        main.findViewById(R.id.me_tab).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.me_tab).isSelected());
        pager.setCurrentItem(1);
        idle();
        assertTrue(main.findViewById(R.id.friends_tab).isSelected());
        assertFalse(main.findViewById(R.id.me_tab).isSelected());
        main.findViewById(R.id.explore_tab).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());

        // On the explore page the pager takes touches; the local-map button turns paging off, and
        // switching to the me tab turns it on again.
        assertTrue(swipes(pager));
        main.findViewById(R.id.btn_local_map).performClick();
        idle();
        assertFalse(swipes(pager));
        main.findViewById(R.id.me_tab).performClick();
        idle();
        assertTrue(swipes(pager));
    }

    @Test
    public void settingsPanelMirrorsAutoSyncAndOpensItsScreens() throws Exception {
        signIn("fb-ann");
        MainActivity main = open();
        View panel = main.findViewById(R.id.settingsLayout);
        clickMenu(main, R.id.settings);
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        CompoundButton autoSync = (CompoundButton) main.findViewById(R.id.autosyncSwitch);
        // Auto-sync is off after signIn; the switch writes the setting directly, and a change made
        // outside the switch shows up in it after idle.
        assertFalse(autoSync.isChecked());
        autoSync.performClick();
        assertTrue(Settings.getAutoSyncEnabled(app));
        Settings.setAutoSyncEnabled(false, app);
        idle();
        assertFalse(autoSync.isChecked());

        // getNextStartedActivity pops one intent per call, so each assertion sees the screen
        // started by the click just before it.
        panel.findViewById(R.id.settings).performClick();
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        panel.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Signing off must both start the splash screen and finish the main screen.
        panel.findViewById(R.id.signOff).performClick();
        idle();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesThePanelsThenAsksBeforeClosing() throws Exception {
        signIn("fb-ann");
        // A notification is added before opening, so the messages panel has a row and can be
        // opened.
        InAppNotificationUtils.getInstance().addNotification(unstored("Party"), null, NotificationType.StartEvent, app);
        MainActivity main = open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.findViewById(R.id.action_messages).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.messagesFrame).getVisibility());
        // Back closes the open panel first instead of leaving the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, main.findViewById(R.id.messagesFrame).getVisibility());

        clickMenu(main, R.id.settings);
        idle();
        // With the settings panel open, back hides it and does not finish the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.settingsLayout).getVisibility());
        assertFalse(main.isFinishing());

        // With no panel open, back asks for confirmation before closing the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.close_mubbl_confirmation), shadowOf(dialog).getMessage().toString());
        // The negative button keeps the screen open; only the positive button on the second try
        // finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        open(); // opened again: only the open screen and its messages panel follow the messages
        assertEquals(2, MubblNotificationManager.getInstance(app).countObservers());
    }

    @Test
    public void messagesPanelShowsTheCountAndActsOnEachMessage() throws Exception {
        signIn("fb-ann");
        // Party started an hour ago and ends in two hours, while Picnic lies in the future; the
        // three notifications make the bubble read 3.
        Event party = event("Party", -1, 2);
        Event picnic = event("Picnic", 5, 8);
        InAppNotificationUtils messages = InAppNotificationUtils.getInstance();
        messages.addNotification(party, null, NotificationType.StartEvent, app);
        messages.addNotification(party, null, NotificationType.EndingEvent, app);
        messages.addNotification(picnic, "Bob invites you", NotificationType.Invite, app);
        MainActivity main = open();
        TextView bubble = (TextView) main.findViewById(R.id.messages_bubbl_text);
        assertEquals("3", bubble.getText().toString());

        main.findViewById(R.id.action_messages).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.messagesFrame).getVisibility());
        // Two Party rows exist (start and ending); rowButton takes the first one that has a View
        // button.
        rowButton(main, "Party", R.string.View).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(party.getEventID(), next.getStringExtra("eventid"));
        // Viewing removes the StartEvent notification and drops the bubble from 3 to 2.
        assertEquals(0, count("action=?", "StartEvent"));
        assertEquals("2", bubble.getText().toString());

        // An invite row is titled with the fixed invitation text, not with the event's title.
        rowButton(main, "mubbl event invitation!", R.string.Dismiss).performClick();
        idle();
        assertEquals(0, count("action=?", "Invite"));

        // Extend moves the server's end one hour later, for example from 20:00 to 21:00.
        String end = server.events.get(party.getEventID()).end;
        rowButton(main, "Party", R.string.Extend).performClick();
        idle();
        Calendar extended = DateTime.stringToCalendar(end);
        extended.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals(DateTime.calendarToString(extended), server.events.get(party.getEventID()).end);

        // After two are added, the bubble reads 2, so none of the first three notifications
        // remain.
        messages.addNotification(picnic, "Bob invites you", NotificationType.Invite, app);
        messages.addNotification(picnic, null, NotificationType.StartEvent, app);
        idle();
        assertEquals("2", bubble.getText().toString());
        // Clear all deletes every notification row, empties the bubble text instead of showing 0,
        // and closes the panel.
        main.findViewById(R.id.clearAll).performClick();
        idle();
        assertEquals(0, count(null));
        assertEquals("", bubble.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.messagesFrame).getVisibility());
    }

    @Test
    public void extendingAnEventNoLongerOnTheDeviceSaysItCannot() throws Exception {
        signIn("fb-ann");
        InAppNotificationUtils.getInstance().addNotification(unstored("Party"), null, NotificationType.EndingEvent, app);
        MainActivity main = open();
        main.findViewById(R.id.action_messages).performClick();
        idle();
        // The unstored event has no local row, so Extend answers with a toast right away, without
        // any idle.
        rowButton(main, "Party", R.string.Extend).performClick();
        assertEquals(app.getString(R.string.YouEditThisEventItIsOver), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutInternetTheAlertShowsAndTheRequestRunsOnceOnline() throws Exception {
        // The cached HasInternetUtils instance is cleared so that a new one is made under the
        // disconnected state set below.
        Field single = HasInternetUtils.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        signIn("fb-ann");
        // A sticky battery broadcast at level 80 of scale 100 is in place before the screen opens.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored once the offline case has been
        // checked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The request count before opening shows that the screen sends nothing to the server while
        // it is offline.
        int before = server.requests.size();
        MainActivity main = open();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
        assertTrue(alert.isShowing());
        assertEquals(before, server.requests.size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast lets the app see the restored network; the alert must close
        // and the friends-activity request must go out.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(alert.isShowing());
        boolean feed = false;
        // Only requests made after opening are scanned; the assertion message prints the full
        // request log on failure.
        for (int i = before; i < server.requests.size(); i++) feed |= server.requests.get(i).path.equals("/users/friends/activity");
        assertTrue(String.valueOf(server.requests), feed);
    }
}
