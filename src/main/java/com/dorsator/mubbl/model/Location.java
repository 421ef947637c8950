package com.dorsator.mubbl.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Houses the details about a location: the location ID, the event it belongs to, its name and
 * address, the number of media, and the latitude/longitude for placing it on a map.
 */
public class Location 
{
	/**
	 * The identification in the database.
	 */
	private Long id;
	
	/**
	 * The latitude of this Location.
	 */
	private double latitude;
	
	/**
	 * The longitude of this Location.
	 */
	private double longitude;
	
	/**
	 * The unique identification of this Location.
	 */
	private String locationid;
	
	/**
	 * If there is a mapping of an Event to a Location, then we have a foreign key back to Event.
	 */
	private String eventid;
	
	/**
	 * The name of this Location.
	 */
	private String name;
	
	/**
	 * The complete address string for this Location.
	 */
	private String address;
	
	/**
	 * Just the total number of media inside of this Location.
	 */
	private int nummedia;
	
	/**
	 * This is a constant reference to the values to insert into the database
	 * content provider when you're done constructing this Location.
	 */
	private final ContentValues values = new ContentValues();

	
	/**
	 * Creates a new, empty instance of Location.
	 */
	public Location()
	{
	
	}
	
	/**
	 * Converts the cursor row to a Location object.
	 */
	public Location(Cursor cursor)
	{
		/*
		 * Set the identification in the database.
		 */
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		
		/*
		 * Set the latitude of the Location.
		 */
		setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
		
		/*
		 * Set the longitude of the Location.
		 */
		setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
		
		/*
		 * Set the unique identification of the Location.
		 */
		setLocationID(cursor.getString(cursor.getColumnIndex("locationid")));
		
		/*
		 * Set the event ID so that we know what event this is referring to.
		 */
		setEventID(cursor.getString(cursor.getColumnIndex("eventid")));
		
		/*
		 * Set the name of the Location.
		 */
		setName(cursor.getString(cursor.getColumnIndex("name")));
		
		/*
		 * Set the address of the Location.
		 */
		setAddress(cursor.getString(cursor.getColumnIndex("address")));
		
		/*
		 * Set the total number of media inside of the current Location.
		 */
		setNumMedia(cursor.getInt(cursor.getColumnIndex("nummedia")));
	}
	
	/**
	 * Set the identification in the database.
	 * @param id
	 */
	public void setId(Long id) { this.id = id; values.put("_id", id); }
	
	/**
	 * Get the identification in the database.
	 * @return
	 */
	public Long getId() { return this.id; }
	
	/**
	 * Set the latitude of the location so that we can place it on a map later.
	 * @param latitude
	 */
	public void setLatitude(double latitude) {this.latitude = latitude; values.put("latitude", latitude); 
	}
	
	/**
	 * Get the latitude of the location so that we can place it on a map later.
	 */
	public double getLatitude() { return this.latitude; }
	
	/**
	 * Set the longitude of the location so that we can place it on a map later.
	 * @param longitude
	 */
	public void setLongitude(double longitude) { this.longitude = longitude; values.put("longitude", longitude); }
	
	/**
	 * Get the longitude of the location so that we can place it on a map later.
	 * @return
	 */
	public double getLongitude() { return this.longitude; }
	
	/**
	 * Set the unique identification of the location.
	 * @param locationid
	 */
	public void setLocationID(String locationid) { this.locationid = locationid; values.put("locationid", locationid); }
	
	/**
	 * Get the unique identification of the location.
	 * @return
	 */
	public String getLocationID() { return this.locationid; }
	
	/**
	 * Set the identification in the database of the event that this location refers to.
	 * @param eventid
	 */
	public void setEventID(String eventid) { this.eventid = eventid; values.put("eventid", eventid); }
	
	/**
	 * Get the identification in the database of the event that this location refers to.
	 * @return
	 */
	public String getEventID() { return this.eventid; }
	
	/**
	 * Set the name of the location.
	 * @param name
	 */
	public void setName(String name) { this.name = name; values.put("name", name); }
	
	/**
	 * Get the name of the location.
	 * @return
	 */
	public String getName() { return this.name; }
	
	/**
	 * Set the full address of the location.
	 * @param address
	 */
	public void setAddress(String address) { this.address = address; values.put("address", address); }
	
	/**
	 * Get the full address of the location.
	 * @return
	 */
	public String getAddress() { return this.address; }
	
	/**
	 * Set the total number of media related to this location.
	 * @param nummedia
	 */
	public void setNumMedia(int nummedia) { this.nummedia = nummedia; values.put("nummedia", nummedia); }
	
	/**
	 * Get the total number of media related to this location.
	 * @return
	 */
	public int getNumMedia() { return this.nummedia; }
	
	/**
	 * This function helps store certain details relating to this Location into
	 * a database.
	 * @return
	 */
	public ContentValues getContentValues() { return this.values; }
	
}
