/*
 * Builds a User from a parsed map of profile keys, and reads account kind from the shape of the
 * user id. Ids of the form "service:serviceId", with exactly two parts, count as linked external
 * accounts. Any other shape counts as a native account. The checks below split the id on the colon
 * and need a non-null id.
 */
package com.dorsator.mubbl.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class UserMethods {

	public static User getUser(LinkedHashMap<?, ?> map){
		User user = new User();
		
		user.setEmail((String)map.get("email"));
		user.setUserID((String)map.get("user_id"));
		user.setFirstName((String)map.get("first_name"));
		user.setLastName((String)map.get("last_name"));
		// Joins the two parts with one space, so "Ann" and "Lee" give "Ann Lee".
		user.setName(user.getFirstName() + " " + user.getLastName());
		// Both picture and thumbnail take the same "thumbnail" entry.
		user.setPicture((String)map.get("thumbnail"));
		user.setThumbnail((String)map.get("thumbnail"));
		user.setPrimaryAccountType((String)map.get("primary_account_type"));
		// Without a user id, build one from the linked account matching the primary account type
		if(user.getUserID() == null){
			String primaryaccounttype = user.getPrimaryAccountType();
			// Here an "accounts" list must be present. If no account's service equals the primary
			// type, the user id stays null.
			ArrayList<?> accounts = (ArrayList<?>) ( map.get("accounts"));
			Iterator<?> iterator = accounts.iterator();			
			String service = "";
			String service_id = "";
			while(iterator.hasNext()){
				LinkedHashMap<?, ?> account = (LinkedHashMap<?, ?>)iterator.next();
				service = (String)account.get("service");
				service_id = (String)account.get("service_id");
				if(service.equals(primaryaccounttype)){
					// For example primary type "twitter" with service_id "123" gives the id
					// "twitter:123".
					user.setUserID(primaryaccounttype + ":" + service_id);
					break;
				}
			}
		}
		
		return user;
	}
	
	public static boolean isMubblUser(User user){
		return isMubblUser(user.getUserID());
	}
	public static boolean isMubblUser(String id){
		// Java's split drops trailing empty strings, so "facebook:42" gives two parts (false),
		// "abc" gives one, "a:b:c" gives three, and "facebook:" gives one (all true).
		String[] arr = id.split(":");
		if(arr.length == 2){
			return false;
		}else {
			return true;
		}
	}
	public static boolean isFacebookUser(User user){
		String id = user.getUserID();
		String[] arr = id.split(":");
		if(arr.length == 2 && arr[0].equals("facebook")){
			return true;
		}else {
			return false;
		}
	}
	public static boolean isTwitterUser(User user){
		String id = user.getUserID();
		String[] arr = id.split(":");
		if(arr.length == 2 && arr[0].equals("twitter")){
			return true;
		}else {
			return false;
		}
	}
	public static String getUserId(User user){
		return getUserId(user.getUserID());
	}
	public static String getUserId(String id){
		if(!isMubblUser(id)){
			String[] arr = id.split(":");
			// For a two-part id this returns the text after the colon, so "twitter:99" gives "99".
			return arr[1];
		}else{
			return id;
		}
	}
}
