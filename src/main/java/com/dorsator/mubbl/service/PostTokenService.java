/*
 * Handles the server's reply to a token post by saving the returned user locally. On an OK status
 * it finds the user's row by userid, then either updates that row or inserts a new one. It
 * replaces all of that user's account rows and marks which of the three named services are linked
 * in Settings. All the row changes go through one batch. Afterwards it stores the user's server id
 * and local row id in PersistentStore and posts events on the default EventBus.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.response.AccountResponse;
import com.dorsator.mubbl.response.UserResponse;
import com.dorsator.mubbl.response.wrappers.UserResponseWrapper;
import com.dorsator.mubbl.service.progress.PostTokenProgress;
import com.dorsator.mubbl.service.progress.ProgressService;
import com.dorsator.mubbl.util.Settings;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

public class PostTokenService extends ProgressService<PostTokenRequest, UserResponseWrapper, PostTokenProgress> {

	private static final String NAME = "PostTokenService";

	public PostTokenService() {
		super(NAME, PostTokenProgress.class);
	}

	public static String getName() {
		return NAME;
	}

	@Override
	public Class<?> getServiceClass() {
		return this.getClass();
	}

	@Override
	public void handleResponse(Context appContext, PostTokenRequest request, HttpStatus status,
			UserResponseWrapper response) {
		// Any status other than OK is ignored entirely, so there are no database writes, no stored
		// ids and no events.
		if (status == HttpStatus.OK) {
			UserResponse user = response.getData();
			String mubblUserId = user.getUserId();
			String selection = "userid=?";
			String[] selectArgs = new String[] { mubblUserId };
			String databaseId = null;
			// Setup where and operation objects for User database query
			ContentProviderOperation.Builder builder = null;
			boolean firstLogin = false;
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Bulk insert User and Accounts
			Cursor result = getContentResolver().query(Provider.USER_CONTENT_URI,
					new String[] { BaseColumns._ID }, selection, selectArgs, null);
			// If a row with this userid exists, the user is updated with the same selection and
			// its _ID is kept. If none exists, the user is inserted and firstLogin is set, so
			// UserLoggedInEvent is posted later.
			if (result.moveToFirst()) {
				// Update existing user
				databaseId = Long.toString(result.getLong(result.getColumnIndex(BaseColumns._ID)));
				builder = ContentProviderOperation.newUpdate(Provider.USER_CONTENT_URI).withSelection(selection,
						selectArgs);
			} else {
				// Insert new user
				firstLogin = true;
				builder = ContentProviderOperation.newInsert(Provider.USER_CONTENT_URI);
			}
			result.close();
			// Apply common fields
			builder.withValue("userid", user.getUserId());
			builder.withValue("firstname", user.getFirstName());
			builder.withValue("lastname", user.getLastName());
			builder.withValue("name", user.getName());
			builder.withValue("email", user.getEmail());
			builder.withValue("picture", user.getPicture());
			builder.withValue("thumbnail", user.getThumbnail());
			builder.withValue("primaryaccounttype", user.getPrimaryAccountType());
			builder.withValue("modified", user.getModifiedDate());
			// Build User operation
			ops.add(builder.build());
			// This delete is added after the user operation and before the account inserts, so the
			// batch replaces the user's accounts rather than adding to them. The user operation
			// must stay first in ops, because results[0] is read as its result.
			ops.add(ContentProviderOperation.newDelete(Provider.ACCOUNT_CONTENT_URI).withSelection(selection, selectArgs).build());
			// Build Account operations
			for (AccountResponse tempAcct : user.getAccounts()) {
				String tempAcctService = tempAcct.getService();
				// Services other than these three are still written as account rows but change no
				// setting.
				if (tempAcctService.equals("facebook")) {
					Settings.setFacebookLinked(this);
				} else if (tempAcctService.equals("twitter")) {
					Settings.setTwitterLinked(this);
				} else if (tempAcctService.equals("instagram")) {
					Settings.setInstagramLinked(this);
				}

				// Build operation for Account database
				builder = ContentProviderOperation.newInsert(Provider.ACCOUNT_CONTENT_URI);
				builder.withValue("userid", tempAcct.getUserId());
				builder.withValue("accountid", tempAcct.getAccountId());
				builder.withValue("serviceid", tempAcct.getServiceId());
				builder.withValue("service", tempAcct.getService());
				builder.withValue("isprimary", tempAcct.getPrimary());
				builder.withValue("username", tempAcct.getUsername());
				// Add Account operation to array
				ops.add(builder.build());
			}
			// If applyBatch throws, the exception is only printed and execution continues. For a
			// new user databaseId then stays null, and the ids are still stored and both events
			// still posted.
			try {
				// Apply database operations
				ContentProviderResult[] results = getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", ops);
				// Newly inserted user: take the id from the insert result
				if (databaseId == null)
					databaseId = results[0].uri.getLastPathSegment();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// These ids are read back elsewhere, for example by the unjoin service to find the
			// current user's row.
			PersistentStore.set("USER_MUBBL_ID", user.getUserId(), appContext);
			PersistentStore.set("USER_DATABASE_ID", databaseId, appContext);

			//fire off a user logged in event
			if(firstLogin)
				EventBus.getDefault().post(new UserLoggedInEvent());

            //fire off user updated event
            EventBus.getDefault().post(new UserUpdatedEvent());
		}
	}

    /**
     * Posted after every OK response, whether the user was inserted or updated. Non-static inner
     * class, so each instance holds a reference to the service.
     */
    public class UserUpdatedEvent {

    }

    /**
     * Posted only when no user row with this userid existed before the batch.
     */
    public class UserLoggedInEvent{

    }
}
