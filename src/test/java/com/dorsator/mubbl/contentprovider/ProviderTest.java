/*
 * Exercises Provider through the application's ContentResolver under Robolectric. The first test
 * covers insert, reading back through an item URI, updates by URI and by selection, a batch of
 * mixed operations, and delete. The second covers JoinProvider's URIs, which append a user or
 * event id and return the joined rows. The insert and count helpers keep the calls short: count
 * opens a query, reads its size and closes the cursor.
 */
package com.dorsator.mubbl.contentprovider;

import com.dorsator.mubbl.MubblTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.JoinProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class ProviderTest extends MubblTestCase {
    /**
     * Set again before each test from the application context.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * pairs alternate column and value, and every value is stored as a string. For example,
     * ("userid", "u1", "name", "Ann") gives two columns. An odd count would fail at pairs[i + 1].
     */
    private Uri insert(Uri table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return resolver.insert(table, values);
    }

    private int count(Uri uri, String selection, String... args) {
        // No arguments are passed as null, so a selection without placeholders such as
        // "numcomments=3" still works.
        Cursor cursor = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesThroughItsUris() throws Exception {
        // nummembers and latitude go in as strings, and the test expects Event's cursor
        // constructor to read them back as 1 and 52.5.
        Uri event = insert(Provider.EVENT_CONTENT_URI, "eventid", "e1", "title", "Picnic", "nummembers", "1",
                "latitude", "52.5", "start", "2024-07-04T15:00:00Z");
        assertNotNull(event);
        // The first change notification must be for the new row's item URI.
        assertEquals(event, shadowOf(resolver).getNotifiedUris().get(0).uri);
        insert(Provider.MEDIA_CONTENT_URI, "mediaid", "m1", "eventid", "e1", "numcomments", "0");
        insert(Provider.USER_CONTENT_URI, "userid", "u1", "name", "Ann");

        // an item URI reads the row back, as the models read it
        Cursor cursor = resolver.query(event, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        Event read = new Event(cursor);
        cursor.close();
        assertEquals("Picnic", read.getTitle());
        assertEquals(1, read.getNumMembers());
        assertEquals(52.5, read.getLatitude(), 0);
        // The row's id equals the number at the end of the item URI.
        assertEquals(ContentUris.parseId(event), (long) read.getId());

        ContentValues values = new ContentValues();
        values.put("title", "Party");
        // An update through the item URI touches only that row, so exactly 1 row changes and the
        // title becomes Party.
        assertEquals(1, resolver.update(event, values, null, null));
        assertEquals(1, count(Provider.EVENT_CONTENT_URI, "title=?", "Party"));
        values = new ContentValues();
        values.put("name", "Anna");
        assertEquals(1, resolver.update(Provider.USER_CONTENT_URI, values, "userid=?", new String[] { "u1" }));
        assertEquals(1, count(Provider.USER_CONTENT_URI, "name=?", "Anna"));

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(Provider.USER_CONTENT_URI).withValue("userid", "u2").build());
        ops.add(ContentProviderOperation.newUpdate(Provider.MEDIA_CONTENT_URI)
                .withSelection("mediaid=?", new String[] { "m1" }).withValue("numcomments", 3).build());
        ops.add(ContentProviderOperation.newDelete(event).build());
        // The three operations run in order. They add u2 (2 users), set m1's numcomments to 3, and
        // delete the only event, leaving 0 events.
        ContentProviderResult[] results = resolver.applyBatch(Provider.AUTHORITY, ops);
        assertEquals(3, results.length);
        assertEquals(2, count(Provider.USER_CONTENT_URI, null));
        assertEquals(1, count(Provider.MEDIA_CONTENT_URI, "numcomments=3"));
        assertEquals(0, count(Provider.EVENT_CONTENT_URI, null));

        // delete returns the number of rows removed: 1 here, for m1.
        assertEquals(1, resolver.delete(Provider.MEDIA_CONTENT_URI, "eventid=?", new String[] { "e1" }));
        assertEquals(0, count(Provider.MEDIA_CONTENT_URI, null));
    }

    @Test
    public void joinsEventsWithTheirMembers() {
        insert(Provider.EVENT_CONTENT_URI, "eventid", "e1", "title", "Picnic", "viewname", "explore");
        insert(Provider.EVENT_CONTENT_URI, "eventid", "e2", "title", "Party", "viewname", "me:u1");
        insert(Provider.USER_CONTENT_URI, "userid", "u1", "name", "Ann");
        insert(Provider.USER_CONTENT_URI, "userid", "u2", "name", "Bob");
        // Memberships: e1 has u1 and u2, e2 has only u1.
        insert(Provider.EVENTMEMBER_CONTENT_URI, "eventid", "e1", "userid", "u1");
        insert(Provider.EVENTMEMBER_CONTENT_URI, "eventid", "e1", "userid", "u2");
        insert(Provider.EVENTMEMBER_CONTENT_URI, "eventid", "e2", "userid", "u1");

        Uri annsEvents = Uri.withAppendedPath(JoinProvider.MEMBER_EVENTS_CONTENT_URI, "u1");
        // u1 belongs to e1 and e2, so 2 rows come back. Filtering on viewname "me:u1" leaves only
        // Party.
        assertEquals(2, count(annsEvents, null));
        Cursor cursor = resolver.query(annsEvents, null, "viewname=?", new String[] { "me:u1" }, "start DESC");
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getCount());
        assertEquals("Party", cursor.getString(cursor.getColumnIndex("title")));
        cursor.close();
        assertEquals(1, count(Uri.withAppendedPath(JoinProvider.MEMBER_EVENTS_CONTENT_URI, "u2"), null));
        // a selection with OR stays within the member's events, and within the event's members
        assertEquals(1, count(Uri.withAppendedPath(JoinProvider.MEMBER_EVENTS_CONTENT_URI, "u2"), "viewname=? OR viewname=?", "explore", "me:u1"));
        // The OR selections must stay inside the join. u2's only event is e1 (viewname explore),
        // so 1 row comes back. e2's only member is Ann, so 1 row comes back even though Bob
        // exists.
        assertEquals(1, count(Uri.withAppendedPath(JoinProvider.EVENT_MEMBERS_CONTENT_URI, "e2"), "name=? OR name=?", "Ann", "Bob"));

        // Ordered by name, e1's members come back as Ann then Bob, and each row also carries the
        // event's columns, such as title.
        cursor = resolver.query(Uri.withAppendedPath(JoinProvider.EVENT_MEMBERS_CONTENT_URI, "e1"), null, null, null, "name");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Ann", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals("Picnic", cursor.getString(cursor.getColumnIndex("title")));
        cursor.moveToNext();
        assertEquals("Bob", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();
    }
}
