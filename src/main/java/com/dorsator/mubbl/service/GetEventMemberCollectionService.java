/*
 * Stores one page of an event's member list. On the first page it clears cached users, accounts
 * and event memberships, keeping the signed-in user's rows, which are matched by IDs read from
 * PersistentStore. For each member it then queues a user insert, a membership insert for the
 * request's event and one insert per account. The whole page is applied as a single batch. A batch
 * failure is printed, and afterwards the response is always posted and the event's member join URI
 * always notified.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.JoinProvider;
import com.dorsator.mubbl.request.GetEventMemberCollectionRequest;
import com.dorsator.mubbl.response.AccountResponse;
import com.dorsator.mubbl.response.UserResponse;
import com.dorsator.mubbl.response.wrappers.UserCollectionResponseWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.http.HttpStatus;

/**
 * Web service for retrieving the members of an event
 */
public class GetEventMemberCollectionService extends MubblRequestService<GetEventMemberCollectionRequest, UserCollectionResponseWrapper> {
	/**
	 * Service name
	 */
	private final static String NAME = "GetEventMemberCollectionService";
		
	/**
	 * Constructor
	 */
	public GetEventMemberCollectionService() {
		super(GetEventMemberCollectionService.class.getSimpleName());
	}
	
	/**
	 * Get the service name
	 * 
	 * @return
	 */
	public static String getName() {
		return NAME;
	}

	/**
	 * Verify the response from the server
	 * 
	 */
	public void handleResponse(Context context, GetEventMemberCollectionRequest request, HttpStatus status, UserCollectionResponseWrapper response) {
		super.handleResponse(context, request, status, response);
		
		// A null response, null data or non-OK status skips storage, posting and the change
		// notification.
		if (response != null && response.getData() != null && status == HttpStatus.OK) {
			ArrayList<UserResponse> members = response.getData().getItems();
			ArrayList<ContentProviderOperation> operations;
			
			operations = new ArrayList<ContentProviderOperation>();
						
			// Only page 1 clears the tables, so later pages add to the rows stored by earlier
			// ones.
			if (response.getData().getCurrentPage() == 1) {
				// These deletes are queued before any insert, so they run first within the same
				// batch. The user delete matches on _id, while the account and membership deletes
				// match on userid.
				operations.add(ContentProviderOperation.newDelete(Provider.USER_CONTENT_URI)
					.withSelection("_id!=?", new String[]{ PersistentStore.get("USER_DATABASE_ID", "", context) })
					.build());
				
				operations.add(ContentProviderOperation.newDelete(Provider.ACCOUNT_CONTENT_URI)
					.withSelection("userid!=?", new String[]{ PersistentStore.get("USER_MUBBL_ID", "", context) })
					.build());
				
				operations.add(ContentProviderOperation.newDelete(Provider.EVENTMEMBER_CONTENT_URI)
					.withSelection("userid!=?", new String[]{ PersistentStore.get("USER_MUBBL_ID", "", context) })
					.build());			
			}
			
			String eventID = request.getEventId();
			
			for (UserResponse member : members) {
				String userID = member.getUserId();
				
				if (userID == null) {
					// A member without an ID gets a random 32-character alphanumeric ID, so its
					// user, membership and account rows still share one key within this batch.
					userID = RandomStringUtils.randomAlphanumeric(32);
				}		

				//user
				ContentProviderOperation.Builder userOperation = ContentProviderOperation.newInsert(Provider.USER_CONTENT_URI);
				
				userOperation.withValue("userid", userID);
				userOperation.withValue("firstname", member.getFirstName());
				userOperation.withValue("lastname", member.getLastName());			
				// Falls back to first and last name, so "Ada" and "Lovelace" give "Ada Lovelace";
				// String.format renders a null part as "null".
				userOperation.withValue("name", (member.getName() != null) ? member.getName() : String.format("%s %s", member.getFirstName(), member.getLastName()));
				userOperation.withValue("email", member.getEmail());
				userOperation.withValue("picture", member.getPicture());
				userOperation.withValue("isfriend", member.isFriend());
				userOperation.withValue("primaryaccounttype", member.getPrimaryAccountType());

				operations.add(userOperation.build());

				ContentProviderOperation.Builder eventMemberOperation = ContentProviderOperation.newInsert(Provider.EVENTMEMBER_CONTENT_URI);
				
				eventMemberOperation.withValue("userid", userID);
				eventMemberOperation.withValue("eventid", eventID);
				
				operations.add(eventMemberOperation.build());
								
				ArrayList<AccountResponse> accounts = member.getAccounts();
				
				// One account row per account; every account row is tied to the same userID as the
				// user row above.
				for (AccountResponse account : accounts) {
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Provider.ACCOUNT_CONTENT_URI);
					
					builder.withValue("userid", userID);
					builder.withValue("accountid", account.getAccountId());
					builder.withValue("serviceid", account.getServiceId());
					builder.withValue("service", account.getService());
					builder.withValue("isprimary", account.getPrimary());
					builder.withValue("username", account.getUsername());
					
					operations.add(builder.build());
				}
			}
	
			try {
				// Inserts and deletes succeed or fail together as one batch; a failure is only
				// printed.
				getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
			} catch (Exception exp) {
				System.out.println(exp.getMessage());
			}

			// Posted on the default EventBus even if the batch threw.
			EventBus.getDefault().post(response);			

			// Appending the event ID targets the observers of this event's member list.
			getContentResolver().notifyChange(Uri.withAppendedPath(JoinProvider.EVENT_MEMBERS_CONTENT_URI, eventID), null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Class<?> getServiceClass() {
		return getClass();
	}
}
