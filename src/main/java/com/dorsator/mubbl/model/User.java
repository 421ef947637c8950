/*
 * Represents a user profile as loaded from a database row or built up through setters, mirroring
 * every field into a ContentValues map keyed by column name. The Cursor constructor reads each
 * column by name and routes it through the matching setter, so the fields and the map agree after
 * loading. The isfriend flag is the one non-string value besides the id, turned from an integer
 * column into a boolean.
 */
package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

public class User {
	
	private Long id;
	private String userid;
	private String firstname;
	private String lastname;
	private String name;
	private String email;
	private String picture;
	private String thumbnail;
	private String primaryaccounttype;
	private String modified;
	private boolean isfriend;
	private String username;
	
	/**
	 * A column appears here only after its setter has been called, so the map can hold fewer
	 * columns than the table has.
	 */
	private final ContentValues values = new ContentValues();

	public User(){
		
	}
	
	/**
	 * The cursor must be positioned on a row, and every column read here has to exist in the
	 * result set.
	 */
	public User(Cursor cur){
		
		setId(cur.getLong(cur.getColumnIndex("_id")));
		setUserID(cur.getString(cur.getColumnIndex("userid")));
		setFirstName(cur.getString(cur.getColumnIndex("firstname")));
		setLastName(cur.getString(cur.getColumnIndex("lastname")));
		setName(cur.getString(cur.getColumnIndex("name")));
		setEmail(cur.getString(cur.getColumnIndex("email")));
		setPicture(cur.getString(cur.getColumnIndex("picture")));
		setThumbnail(cur.getString(cur.getColumnIndex("thumbnail")));
		setPrimaryAccountType(cur.getString(cur.getColumnIndex("primaryaccounttype")));
		setModified(cur.getString(cur.getColumnIndex("modified")));
		// The null check comes first so that a null cell counts as false instead of being read as
		// an integer. Otherwise any non-zero value is true: 1 or 2 give true, 0 gives false.
		setIsFriend(!cur.isNull(cur.getColumnIndex("isfriend")) && cur.getInt(cur.getColumnIndex("isfriend")) != 0);
		setUserName(cur.getString(cur.getColumnIndex("username")));
	}
	
	public void setId(Long id){
		this.id = id;
		values.put("_id", id);
	}
	
	public Long getId(){
		return id;
	}
	
	public void setUserID(String id){
		this.userid = id;
		values.put("userid", id);
	}
	
	public String getUserID(){
		return userid;
	}
	
	public void setFirstName(String name){
		this.firstname = name;
		values.put("firstname", name);
	}
	
	public String getFirstName(){
		return firstname;
	}
	
	public void setLastName(String name){
		this.lastname = name;
		values.put("lastname", name);
	}
	
	public String getLastName(){
		return lastname;
	}
	
	public void setName(String name){
		this.name = name;
		values.put("name", name);
	}
	
	public String getName(){
		return name;
	}
	
	public void setEmail(String email){
		this.email = email;
		values.put("email", email);
	}
	
	public String getEmail(){
		return email;
	}
	
	public void setPicture(String pic){
		this.picture = pic;
		values.put("picture", pic);
	}
	
	public String getPicture(){
		return picture;
	}
	
	public void setThumbnail(String thumb){
		this.thumbnail = thumb;
		values.put("thumbnail", thumb);
	}
	
	public String getThumbnail(){
		return thumbnail;
	}
	
	public void setPrimaryAccountType(String account){
		this.primaryaccounttype = account;
		values.put("primaryaccounttype", account);
	}
	
	public String getPrimaryAccountType(){
		return primaryaccounttype;
	}
	
	public void setModified(String modi){
		this.modified = modi;
		values.put("modified", modi);
	}
	
	public String getModified(){
		return modified;
	}
	
	public void setIsFriend(boolean friend){
		this.isfriend = friend;
		// Put into the map as a boolean, while the Cursor constructor reads it back as an integer.
		values.put("isfriend", friend);
	}
	
	public boolean getIsFriend(){
		return isfriend;
	}
	
	public void setUserName(String name){
		this.username = name;
		values.put("username", name);
	}
	
	public String getUserName(){
		return username;
	}
	
	/**
	 * Returns the map the setters fill, not a copy.
	 */
	public ContentValues getContentValues(){
		return values;
	}
}
