/*
 * Fetches one page of the current user's friends through the base request service and mirrors it
 * into the local user and account tables. The base onHandleIntent runs the request and then calls
 * handleResponse, which builds a batch of user deletes and inserts and a separate batch of account
 * inserts, applies them in that order, and posts the response wrapper on the default event bus.
 * Once the base handling returns, onHandleIntent posts one more completion event.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.GetUsersFriendCollectionRequest;
import com.dorsator.mubbl.response.AccountResponse;
import com.dorsator.mubbl.response.UserResponse;
import com.dorsator.mubbl.response.wrappers.UserCollectionResponseWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

public class GetUsersFriendCollectionService extends
        MubblRequestService<GetUsersFriendCollectionRequest, UserCollectionResponseWrapper> {
    private static final String NAME = "GetUsersFriendCollectionService";

    public GetUsersFriendCollectionService() {
        super(NAME);
    }

    /**
     * Posted after each handled intent, whether the fetch succeeded or not; because it is an inner
     * class, an instance can only be created from an instance of this service.
     */
    public class FriendRequestCompletedEvent {
    }

    public static class FriendRequestMadeEvent {
    }

    public static String getName() {
        return NAME;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // This runs after the base class has executed the request, stored the results and posted
        // its own Completed status, so listeners see this event last. It is not posted if the base
        // throws for a missing request extra.
        mEventBus.post(new FriendRequestCompletedEvent());
    }

    @Override
    public void handleResponse(Context context, GetUsersFriendCollectionRequest request,
            HttpStatus httpStatus, UserCollectionResponseWrapper wrapper) {
        super.handleResponse(context, request, httpStatus, wrapper);

        // A wrapper with no data or any status other than 200 leaves the tables untouched and
        // posts nothing.
        if ((wrapper == null) || (wrapper.getData() == null) || (httpStatus != HttpStatus.OK)) {
            return;
        }

        ArrayList<UserResponse> friends = wrapper.getData().getItems();
        ContentProviderOperation.Builder builder;

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> accountOperations = new ArrayList<ContentProviderOperation>();

        // The first page replaces every stored user and account except the current user's
        if (wrapper.getData().getCurrentPage() == 1) {
            // The current user's stored id is excluded from both deletes, so their own rows
            // survive a refresh; pages after the first only add rows.
            String userId = PersistentStore.get("USER_MUBBL_ID", "", context);
            operations.add(ContentProviderOperation.newDelete(Provider.USER_CONTENT_URI)
                    .withSelection("userid!=?", new String[] {
                        userId
                    }).build());
            operations.add(ContentProviderOperation.newDelete(Provider.ACCOUNT_CONTENT_URI)
                    .withSelection("userid!=?", new String[] {
                        userId
                    }).build());
        }

        // Friends without an account list get neither a user row nor account rows.
        for (UserResponse friend : friends) {
            if (friend.getAccounts() == null) {
                continue;
            }
            String userId = friend.getUserId();
            // With no server id, one is built from the first account whose service equals the
            // primary type: primary type "A" and service id "42" give "A:42". If no account
            // matches, the rows keep a null userid.
            if (userId == null) {
                String primaryAccount = friend.getPrimaryAccountType();
                for (AccountResponse account : friend.getAccounts()) {
                    if (account.getService().equals(primaryAccount)) {
                        userId = primaryAccount + ":" + account.getServiceId();
                        break;
                    }
                }
            }
            builder = ContentProviderOperation.newInsert(Provider.USER_CONTENT_URI);
            builder.withValue("userid", userId);
            builder.withValue("firstname", friend.getFirstName());
            builder.withValue("lastname", friend.getLastName());
            // String.format renders a missing first or last name as the text "null".
            builder.withValue("name", friend.getName() != null ? friend.getName() : String
                    .format("%s %s", friend.getFirstName(), friend.getLastName()));
            builder.withValue("email", friend.getEmail());
            builder.withValue("picture", friend.getPicture());
            builder.withValue("isfriend", friend.isFriend());
            builder.withValue("primaryaccounttype", friend.getPrimaryAccountType());
            operations.add(builder.build());

            for (AccountResponse account : friend.getAccounts()) {
                ContentProviderOperation.Builder accountBuilder = ContentProviderOperation
                        .newInsert(Provider.ACCOUNT_CONTENT_URI);
                accountBuilder.withValue("userid", userId);
                accountBuilder.withValue("accountid", account.getAccountId());
                accountBuilder.withValue("serviceid", account.getServiceId());
                accountBuilder.withValue("service", account.getService());
                accountBuilder.withValue("isprimary",
                        friend.getPrimaryAccountType().equals(account.getService()));
                accountBuilder.withValue("username", account.getUsername());
                if (friend.getPrimaryAccountType().equals(account.getService())) {
                    builder.withValue("username", account.getUsername());
                }
                accountOperations.add(accountBuilder.build());
            }
        }

        // The first batch also carries the first-page deletes of both tables. If it throws, the
        // account batch is skipped. Failures are only printed, so the wrapper is still posted.
        try {
            getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
            getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", accountOperations);
        } catch (Exception exp) {
            System.out.println(exp.getMessage());
        }

        EventBus.getDefault().post(wrapper);
    }

    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }
}
