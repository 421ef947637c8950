package com.dorsator.mubbl.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class UserMethods {

	public static User getUser(LinkedHashMap<?, ?> map){
		User object = new User();
		
		object.setEmail((String)map.get("email"));
		object.setUserID((String)map.get("user_id"));
		object.setFirstName((String)map.get("first_name"));
		object.setLastName((String)map.get("last_name"));
		object.setName(object.getFirstName() + " " + object.getLastName());
		object.setPicture((String)map.get("thumbnail"));
		object.setThumbnail((String)map.get("thumbnail"));
		object.setPrimaryAccountType((String)map.get("primary_account_type"));
		// Without a user id, build one from the linked account matching the primary account type
		if(object.getUserID() == null){
			String primaryaccounttype = object.getPrimaryAccountType();
			ArrayList<?> arraylist = (ArrayList<?>) ( map.get("accounts"));
			Iterator<?> iterator = arraylist.iterator();			
			String service = "";
			String service_id = "";
			while(iterator.hasNext()){
				LinkedHashMap<?, ?> tempmap = (LinkedHashMap<?, ?>)iterator.next();
				service = (String)tempmap.get("service");
				service_id = (String)tempmap.get("service_id");
				if(service.equals(primaryaccounttype)){
					object.setUserID(primaryaccounttype + ":" + service_id);
					break;
				}
			}
		}
		
		return object;
	}
	
	public static boolean isMubblUser(User user){
		return isMubblUser(user.getUserID());
	}
	public static boolean isMubblUser(String id){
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
			return arr[1];
		}else{
			return id;
		}
	}
}
