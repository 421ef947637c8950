/*
 * Holds one account row as typed fields plus a parallel ContentValues map keyed by column name.
 * Every setter writes both, so the map mirrors whatever has been set. The Cursor constructor fills
 * all seven columns through those setters, while the no-arg constructor starts with an empty map
 * that grows only as setters are called. getContentValues hands out that map for database writes.
 */
package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

//This class models a user account at a service
public class Account {
	private String accountid; //id
	private String userid;
	private String service;
	private String serviceid;
	private boolean isprimary;
	private String username;

	private Long id;
	/**
	 * getContentValues returns this map as is, so later setter calls also change a map a caller
	 * already holds, and keys never set are simply absent from it.
	 */
	private final ContentValues values = new ContentValues();

	//Constructor
	public Account() {
	}

	//Construct Account from Cursor
	public Account(Cursor cursor){
		//Assign properties
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		// Columns are looked up by name, so the cursor must be positioned on a row and expose
		// these exact column names.
		setAccountID(cursor.getString(cursor.getColumnIndex("accountid")));
		setUserID(cursor.getString(cursor.getColumnIndex("userid")));
		setService(cursor.getString(cursor.getColumnIndex("service")));
		setServiceID(cursor.getString(cursor.getColumnIndex("serviceid")));
		// SQLite has no boolean type, so the flag is read as an integer: 1 gives true and 0 gives
		// false. A NULL cell is tested first and also gives false.
		setIsPrimary(cursor.isNull(cursor.getColumnIndex("isprimary")) ? false : (cursor.getInt(cursor.getColumnIndex("isprimary"))!=0));
		setUsername(cursor.getString(cursor.getColumnIndex("username")));
	}

	//Local Identifier
	public void setId(Long id){
		this.id = id;
		this.values.put("_id", id);
	}
	public Long getId(){
		return this.id;
	}

	//Account id
	public void setAccountID(String accountid){
		this.accountid = accountid;
		this.values.put("accountid", accountid);
	}
	public String getAccountID(){
		return this.accountid;
	}

	//user id
	public void setUserID(String userid){
		this.userid = userid;
		this.values.put("userid", userid);
	}
	public String getUserID(){
		return this.userid;
	}

	//service name
	public void setService(String service){
		this.service = service;
		this.values.put("service", service);
	}
	public String getService(){
		return this.service;
	}

	//service id
	public void setServiceID(String serviceid){
		this.serviceid = serviceid;
		this.values.put("serviceid", serviceid);
	}
	public String getServiceID(){
		return this.serviceid;
	}

	//set/get whether this is the primary account
	public void setIsPrimary(boolean isprimary){
		this.isprimary = isprimary;
		// Stored in the map as a Boolean object beside the primitive field.
		this.values.put("isprimary", isprimary);
	}
	public boolean getIsPrimary(){
		return this.isprimary;
	}

	//User name
	public void setUsername(String username){
		this.username = username;
		this.values.put("username", username);
	}
	public String getUsername(){
		return this.username;
	}
	
	//Content Values
	public ContentValues getContentValues(){
		return this.values;
	}
}
