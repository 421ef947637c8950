/*
 * Caches a fetched user and that user's accounts in the content provider, then posts the response.
 * handleResponse first runs the base handling. It continues only for an OK status with user data
 * and an account list. If the user has no id, one is derived from the primary account. The batch
 * deletes the stored user and account rows for that id, then inserts the user row and one row per
 * account. The whole wrapper is then posted to the default EventBus.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.request.GetUserRequest;
import com.dorsator.mubbl.response.AccountResponse;
import com.dorsator.mubbl.response.UserResponse;
import com.dorsator.mubbl.response.wrappers.UserResponseWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

public class GetUserService extends MubblRequestService<GetUserRequest, UserResponseWrapper> {
    
    private static final String NAME = "GetUserService";

    public GetUserService() {
        super(NAME);
    }

    public static String getName() {
        return NAME;
    }

	@Override
	public void handleResponse(Context context, GetUserRequest request,
			HttpStatus status, UserResponseWrapper response) {
		// The base handling runs before any checks, so it also sees failed or empty responses.
		super.handleResponse(context, request, status, response);
		
		// Every later step needs a non-null account list, for both the id fallback and the account
		// inserts.
		if(response != null && response.getData() != null && response.getData().getAccounts() != null 
				&& status == HttpStatus.OK) {

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			UserResponse user = response.getData();

			if(response.getData() != null) {
				String userId = user.getUserId();
				
				// Without a user id, build one from the primary account.
				if(userId == null)
				{
					// Example: with primary type "twitter" and an account whose service is
					// "twitter" and whose service id is "123", the user id becomes "twitter:123".
					// If no account matches, the id stays null.
					String primaryAccount = user.getPrimaryAccountType();
					
					for(AccountResponse acResponse : user.getAccounts()) {
						if(acResponse.getService().equals(primaryAccount))
						{
							userId = primaryAccount + ":" +  acResponse.getServiceId(); 
							break;
						}
					}
				}

				// The old user and account rows are deleted before the inserts, so a refetch
				// replaces them rather than duplicating them.
				operations.add(ContentProviderOperation.newDelete(Provider.USER_CONTENT_URI)
						        .withSelection("userid=?", new String[] {userId})
						        .build());
				
				operations.add(ContentProviderOperation.newDelete(Provider.ACCOUNT_CONTENT_URI)
				        .withSelection("userid=?", new String[] {userId})
				        .build());

				
				ContentProviderOperation.Builder userInsert = ContentProviderOperation.newInsert(Provider.USER_CONTENT_URI);
				userInsert.withValue("userid", userId);
				userInsert.withValue("firstname", user.getFirstName());
				userInsert.withValue("lastname", user.getLastName());
				// If the name is missing it is built from the first and last names. For example,
				// "Ann" and "Lee" give "Ann Lee", and a null part prints as "null".
				userInsert.withValue("name", user.getName() != null ? user.getName() : String.format("%s %s", user.getFirstName(), user.getLastName()));
				userInsert.withValue("email", user.getEmail());
				userInsert.withValue("picture", user.getPicture());
				userInsert.withValue("isfriend", user.isFriend());
				userInsert.withValue("primaryaccounttype", user.getPrimaryAccountType());
				
				operations.add(userInsert.build());
				
				// Every account row gets the same user id, including one derived above.
				for(AccountResponse account : user.getAccounts()) {
			        ContentProviderOperation.Builder accountInsert = ContentProviderOperation.newInsert(Provider.ACCOUNT_CONTENT_URI);
			        accountInsert.withValue("userid", userId);
			        accountInsert.withValue("accountid", account.getAccountId());
			        accountInsert.withValue("serviceid", account.getServiceId());
			        accountInsert.withValue("service", account.getService());
			        accountInsert.withValue("isprimary", account.getPrimary());
			        accountInsert.withValue("username", account.getUsername());
			        
			        operations.add(accountInsert.build());
				}
			}
			
			try {
				getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
			} catch (Exception exp) {
			    // Only the message is printed. The response is still posted below.
			    System.out.println(exp.getMessage());
			}
			
			// Unlike the other services, this posts the whole wrapper rather than its data.
			EventBus.getDefault().post(response);
		}
	}

    @Override
	public Class<?> getServiceClass() {
		return getClass();
	}

}
