/*
 * Tests the user services against the in-test server. Signing in is expected to store the user and
 * a facebook account row, and fetching a user and searching friends are expected to find others.
 * Repeated sign-ins must reuse one local user row, a Twitter token linked to one user must answer
 * CONFLICT for another, and a stopped server must yield an Error status.
 */
package com.dorsator.mubbl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.GetFriendsSearchRequest;
import com.dorsator.mubbl.request.GetUserRequest;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.response.SearchRequestResponse;
import com.dorsator.mubbl.response.UserResponse;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.junit.Test;
import org.springframework.http.HttpStatus;

public class UserServicesTest extends ServicesTestCase {
    @Test
    public void signInStoresTheUserAndGetUserAndFriendSearchFindOthers() throws Exception {
        // Bob signs in first so he exists on the server; Ann signs in last and stays the current
        // user for the fetch and the search.
        String bob = signIn("fb-bob");
        String ann = signIn("fb-ann");
        assertEquals(server.users.get(ann).name, column(Provider.USER_CONTENT_URI, "name", "userid=?", ann).get(0));
        assertEquals("[facebook]", column(Provider.ACCOUNT_CONTENT_URI, "service", "userid=?", ann).toString());

        run(GetUserService.class, new GetUserRequest(bob));
        assertEquals(server.users.get(bob).name, column(Provider.USER_CONTENT_URI, "name", "userid=?", bob).get(0));
        assertEquals("[facebook]", column(Provider.ACCOUNT_CONTENT_URI, "service", "userid=?", bob).toString());

        EventBus.getDefault().register(this);
        // The query, "user " followed by Bob's id, is expected to match Bob alone.
        run(GetFriendsSearchService.class, new GetFriendsSearchRequest("user " + bob));
        SearchRequestResponse<?> found = last(SearchRequestResponse.class);
        assertEquals(1, found.items.size());
        Object item = found.items.get(0);
        // An item may be a raw map or a UserResponse, so the id is read either way.
        assertEquals(bob, item instanceof Map ? ((Map<?, ?>) item).get("user_id") : ((UserResponse) item).getUserId());
    }

    @Test
    public void signingInAgainKeepsTheOneUserRowAndItsId() throws Exception {
        String ann = signIn("fb-ann");
        signIn("fb-ann");
        signIn("fb-ann");
        // Three sign-ins must leave exactly one row for Ann, whose _id is the value kept under
        // USER_DATABASE_ID.
        assertEquals("[" + PersistentStore.get("USER_DATABASE_ID", "", app) + "]",
                column(Provider.USER_CONTENT_URI, "_id", "userid=?", ann).toString());
    }

    @Test
    public void aTwitterAccountLinkedToOneUserConflictsForAnother() throws Exception {
        signIn("fb-bob");
        run(PostTokenService.class, new PostTokenRequest("tw-1", "secret", null, "twitter"));
        signIn("fb-ann");
        EventBus.getDefault().register(this);
        // The same Twitter token sent as Ann must come back as CONFLICT on the bus and as 409 at
        // the server.
        run(PostTokenService.class, new PostTokenRequest("tw-1", "secret", null, "twitter"));
        assertEquals(HttpStatus.CONFLICT, last(RequestServiceStatus.class).getData());
        assertEquals(409, server.requests.get(server.requests.size() - 1).status);
    }

    @Test
    public void aServerThatIsDownGivesAnError() throws Exception {
        String bob = signIn("fb-bob");
        server.stop();
        EventBus.getDefault().register(this);
        run(GetUserService.class, new GetUserRequest(bob));
        // With the server stopped, the request fails and the first posting must be an Error status
        // carrying a String message rather than an HTTP status.
        RequestServiceStatus error = (RequestServiceStatus) posted.get(0); // then Completed
        assertEquals(RequestServiceStatus.RequestServiceStatusType.Error, error.getStatusType());
        assertTrue(error.getData() instanceof String);
    }
}
