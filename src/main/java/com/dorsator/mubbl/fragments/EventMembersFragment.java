/*
 * Lists the members of one event, reusing the paging, search and loading flow of
 * ContactsMembersFragment. The subclass supplies the event-member service request, that service's
 * name for status matching, and cursor loaders over the event-members URI. Loader id 0 loads all
 * members, 1 loads only Facebook accounts and 2 loads only Twitter accounts, each sorted by name.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dorsator.mubbl.model.JoinProvider;
import com.dorsator.mubbl.request.GetEventMemberCollectionRequest;
import com.dorsator.mubbl.service.GetEventMemberCollectionService;

public class EventMembersFragment extends ContactsMembersFragment {

    /**
     * The event id must be set before creation, because onCreate reads it without a default.
     */
    private static final String ARG_EVENT_ID = "arg_event_id";

    private static final int ALL = 0;
    private static final int FACEBOOK = 1;
    private static final int TWITTER = 2;

    private String mEventId;

    public static EventMembersFragment newInstance(String eventId) {
        EventMembersFragment fragment = new EventMembersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT_ID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that anything the superclass runs during creation
        // already sees the event id.
        mEventId = getArguments().getString(ARG_EVENT_ID);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void startUserRequestService(int offset) {
        Intent contactsIntent = new Intent(getActivity(), GetEventMemberCollectionService.class);
        // The offset pages through members, and mSearch from the superclass narrows the results by
        // the current search text.
        GetEventMemberCollectionRequest contactsCollectionRequest =
                new GetEventMemberCollectionRequest(mEventId, offset, mSearch);
        contactsIntent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", contactsCollectionRequest);
        onSyncData(contactsIntent);
    }

    @Override
    protected String getUserRequestServiceName() {
        return GetEventMemberCollectionService.getName();
    }

    @Override
    protected boolean warnAboutUnlinked() {
        // Unlinked-account warnings are turned off for event member lists.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case ALL:
                loader = new CursorLoader(getActivity(),
                        Uri.withAppendedPath(JoinProvider.EVENT_MEMBERS_CONTENT_URI, mEventId),
                        null,
                        null, null,
                        "name ASC");
                break;
            case FACEBOOK:
                loader = new CursorLoader(getActivity(),
                        Uri.withAppendedPath(JoinProvider.EVENT_MEMBERS_CONTENT_URI, mEventId),
                        null,
                        "primaryaccounttype=?",
                        new String[]{"facebook"},
                        "name ASC");
                break;
            case TWITTER:
                loader = new CursorLoader(getActivity(),
                        Uri.withAppendedPath(JoinProvider.EVENT_MEMBERS_CONTENT_URI, mEventId),
                        null,
                        "primaryaccounttype=?",
                        new String[]{"twitter"},
                        "name ASC");
                break;
        }
        return loader;
    }
}
