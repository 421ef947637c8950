/*
 * Builds a paged search request whose endpoint depends on a SearchType: events, friends or
 * locations. The body carries the page under "page" and the query text under "search". The
 * two-argument constructor leaves the page at 1. The Parcel stores the page, then the query, then
 * the type's ordinal. Reading maps that ordinal back through SearchType.values(), so reordering
 * the enum constants changes what existing parcelled data means.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.SearchResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class GetSearchRequest<TItem> extends MubblRequest<SearchResponseWrapper<TItem>> {

	private String mSearchQuery;
	private SearchType mSearchType;	
	/**
	 * The default of 1 applies only to the two-argument constructor. The three-argument and Parcel
	 * constructors overwrite it.
	 */
	private int mPage = 1;
	
    public static final Parcelable.Creator<GetSearchRequest> CREATOR
            = new Parcelable.Creator<GetSearchRequest>() {
        public GetSearchRequest createFromParcel(Parcel in) {
            return new GetSearchRequest(in);
        }

        public GetSearchRequest[] newArray(int size) {
            return new GetSearchRequest[size];
        }
    };
    
    public GetSearchRequest(Parcel parcel)
    {
    	super(parcel);
    	
    	mPage = parcel.readInt();
    	mSearchQuery = parcel.readString();
    	// The ordinal is an index into the enum's declaration order. For example, Friends is
    	// written as 1 and read back as values()[1], which is Friends only while the order stays
    	// Events, Friends, Locations.
    	mSearchType = SearchType.values()[parcel.readInt()];    	
    }
    
	public GetSearchRequest(String searchQuery, SearchType searchType) {
		super(RequestType.Get);
		
		mSearchQuery = searchQuery;
		mSearchType = searchType;
	}
	
	public GetSearchRequest(String searchQuery, SearchType searchType, int page) {
		super(RequestType.Get);
		
		mPage = page;
		mSearchQuery = searchQuery;
		mSearchType = searchType;
	}

	@Override
    public void writeToParcel(Parcel parcel, int flags) {
    	super.writeToParcel(parcel, flags);
    	
    	parcel.writeInt(mPage);
    	parcel.writeString(mSearchQuery);
    	// mSearchType must be non-null here, because calling ordinal() on null throws a
    	// NullPointerException.
    	parcel.writeInt(mSearchType.ordinal());
    }
	
	@Override
	public URI getRequestUri() throws URISyntaxException {
		
		// merge our server address with the base uri		
		return new URI(this.getMubblServerAddress() + mSearchType.getUri());
	}

	@Override
	public Class<SearchResponseWrapper<TItem>> getResponseType()
	{
		// Generics are erased at runtime, so getClass() returns the plain SearchResponseWrapper
		// class for any TItem. The cast only changes the static type and does not record the item
		// type.
		SearchResponseWrapper<TItem> response = new SearchResponseWrapper<TItem>();				
		return (Class<SearchResponseWrapper<TItem>>) response.getClass();
	}
	
	public String getSearchQuery()
	{
		return mSearchQuery;
	}	
	
	@JsonIgnore
	@Override
	public void initialize(final Context context) 
	{
		// build request body
		MubblRequestBody body = new MubblRequestBody(context)
		{
			@JsonProperty("page")
			public int getPage()
			{
				return mPage;
			}	
			
			@JsonProperty("search")
			public String getSearchStart()
			{
				return mSearchQuery;
			}	
		};
		
		// build request body
		this.setRequestBody(body);
	}

	public enum SearchType {
		
		Events,
		Friends,
		Locations;
		
		/**
		 * Maps each constant to the path appended to the server address. For example, Locations
		 * yields "/events/locations". All three constants have a case, so the initial null is
		 * never returned for a declared constant.
		 */
		public String getUri()
		{
			String uri = null;

			switch (this)
			{
				case Events:
					uri = "/events";
					break;
					
				case Friends:
					uri = "/users/friends";
					break;
					
				case Locations:
					uri = "/events/locations";
					break;
			};
			
			return uri;			
		}
	}
}
