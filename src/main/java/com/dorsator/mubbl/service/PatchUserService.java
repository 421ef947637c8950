/*
 * Mirrors a successful user patch into the local user table, copying only the name fields the
 * server returned.
 */
package com.dorsator.mubbl.service;

import android.content.ContentValues;
import android.content.Context;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.request.PatchUserRequest;
import com.dorsator.mubbl.response.UserResponse;
import com.dorsator.mubbl.response.wrappers.UserResponseWrapper;
import com.dorsator.mubbl.service.progress.PatchUserProgress;
import com.dorsator.mubbl.service.progress.ProgressService;

import org.springframework.http.HttpStatus;

/**
 * Provides an asynchronous service used to update a user.
 */
public class PatchUserService extends ProgressService<PatchUserRequest, UserResponseWrapper, PatchUserProgress> {
    private static final String NAME = "PatchUserService";
    public PatchUserService() {
        super(NAME, PatchUserProgress.class);
    }
    public static String getName() { return NAME; }
    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }
    @Override
    public void handleResponse(Context context, PatchUserRequest request, HttpStatus statusCode, UserResponseWrapper response) {
       // Only 200 OK triggers a local write.
       if(statusCode == HttpStatus.OK){
           UserResponse userResponse = response.getData();

           ContentValues values = new ContentValues();
           // Null fields are skipped rather than stored, so a reply that omits a name part keeps
           // the local value.
           if (userResponse.getName() != null) {
               values.put("name", userResponse.getName());
           }

           if (userResponse.getFirstName() != null) {
               values.put("firstname", userResponse.getFirstName());
           }

           if (userResponse.getLastName() != null) {
               values.put("lastname", userResponse.getLastName());
           }
           // Rows are matched by the user id from the request, not from the reply, and the update
           // is issued even when none of the three fields was set.
           getContentResolver().update(Provider.USER_CONTENT_URI, values, "userid" + "=?", new String[] { request.getUserId() });
       }
    }
}
