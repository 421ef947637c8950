/*
 * Checks PersistentStore's typed get, set, unset and clearAll against the Robolectric application
 * context. While a key is unset, each get is expected to return the default it was given, and a
 * set value is expected back from get. unset drops one key and clearAll drops all of them. The
 * blocks run in one order, and each block relies on the state the block before it left.
 */
package com.dorsator.mubbl.methods;

import com.dorsator.mubbl.MubblTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class PersistentStoreTest extends MubblTestCase {

    @Test
    public void valuesRoundTripFallBackToTheirDefaultsAndClear() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> none = new ArrayList<String>();
        // A fixed instant 1000000 ms after the epoch, so it cannot equal the clock-based expiry
        // set below, and later asserts can tell a stored value from the default.
        Date then = new Date(1000000L);

        assertEquals("FACEBOOK", PersistentStore.get("SIGN_IN_METHOD", "FACEBOOK", context));
        // The cast picks the String overload of get, which a bare null literal would leave
        // ambiguous; a null default is expected back as null.
        assertNull(PersistentStore.get("LastUpdated", (String) null, context));
        assertEquals(true, PersistentStore.get("SEND_NOTIFICATIONS", true, context));
        assertEquals(0, PersistentStore.get("APP_LAUNCH_COUNT", 0, context));
        assertEquals(then, PersistentStore.get("FACEBOOK_SESSION_EXPIRATION_DATE", then, context));
        assertEquals(none, PersistentStore.get("AUTO_SYNC_EVENTS", none, context));

        Date expiry = new Date();
        ArrayList<String> events = new ArrayList<String>(Arrays.asList("e2", "e1"));
        PersistentStore.set("SIGN_IN_METHOD", "TWITTER", context);
        PersistentStore.set("SEND_NOTIFICATIONS", false, context);
        PersistentStore.set("FACEBOOK_SESSION_EXPIRATION_DATE", expiry, context);
        PersistentStore.set("AUTO_SYNC_EVENTS", events, context);
        assertEquals("TWITTER", PersistentStore.get("SIGN_IN_METHOD", "FACEBOOK", context));
        assertEquals(false, PersistentStore.get("SEND_NOTIFICATIONS", true, context));
        assertEquals(expiry, PersistentStore.get("FACEBOOK_SESSION_EXPIRATION_DATE", then, context));
        assertEquals(events, PersistentStore.get("AUTO_SYNC_EVENTS", none, context));

        PersistentStore.unset("SIGN_IN_METHOD", context);
        assertEquals("FACEBOOK", PersistentStore.get("SIGN_IN_METHOD", "FACEBOOK", context));
        // Unsetting one key leaves the others alone: SEND_NOTIFICATIONS still reads the false set
        // earlier, not its true default.
        assertEquals(false, PersistentStore.get("SEND_NOTIFICATIONS", true, context));

        PersistentStore.clearAll(context);
        // After clearAll every key set above reads its default again, so the defaults prove the
        // values are gone.
        assertEquals(true, PersistentStore.get("SEND_NOTIFICATIONS", true, context));
        assertEquals(then, PersistentStore.get("FACEBOOK_SESSION_EXPIRATION_DATE", then, context));
        assertEquals(none, PersistentStore.get("AUTO_SYNC_EVENTS", none, context));
    }
}
