/*
 * Shows either an event list or a map in one container and lets the user set the search location
 * by typing an address, picking a suggestion, pressing Enter, or moving the map. Typed text is
 * debounced and sent to GetLocationCollectionService, whose results come back through the
 * onEventMainThread handlers and fill mLocationAdapter. Every chosen location passes through
 * onCurrentUserLocation, which hands it to the list fragment and moves the map camera only while
 * the user has not dragged the map (mMapChanged). onPause removes both child fragments and saves
 * the camera target. The child fragments are re-added through onFragmentAttached, the callback of
 * the empty child fragment added in onCreate.
 */
package com.dorsator.mubbl.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.MubblLocationActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.adapters.AddressAdapter;
import com.dorsator.mubbl.methods.DeviceMethods;
import com.dorsator.mubbl.methods.LocationMethods;
import com.dorsator.mubbl.request.GetLocationCollectionRequest;
import com.dorsator.mubbl.response.LocationCollectionResponse;
import com.dorsator.mubbl.response.LocationResponse;
import com.dorsator.mubbl.response.LocationsSearchResponse;
import com.dorsator.mubbl.service.GetLocationCollectionService;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.util.AddressUtils;
import com.dorsator.mubbl.util.AnimationUtil;
import com.dorsator.mubbl.util.MenuUtils;
import com.dorsator.mubbl.util.ObservableListScrollUtil;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.KeyboardDetectingLayout;
import com.dorsator.mubbl.views.ObservableListView;
import com.dorsator.mubbl.views.PinnedHeaderListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class ExploreFragment extends MubblFragment implements EmptyFragmentWithCallbackOnResume.OnFragmentAttachedListener, ExploreMapFragment.ExploreMapListener, KeyboardDetectingLayout.OnKeyboardChangeListener {
	/**
	 * Derived from the class name's hash, so the list fragment's scroll events can be told apart
	 * from any others; setUpEventListFragment hands it to the list fragment, and the scroll
	 * handlers ignore events with a different token.
	 */
	private static final int SCROLL_TOKEN = ExploreFragment.class.getSimpleName().hashCode();
	private ExploreViewListener mExploreViewListener;
	private LinearLayout mBar;
	/**
	 * Read once from the bar's layout params in onCreateView; the header's top margin is bar
	 * height plus bar top margin, and both values are also passed to the scroll helper.
	 */
	private int mBarHeight;
	private int mBarTopMargin;
	private LocationEventListFragment mEventListFragment;
	/**
	 * Records which child was last shown, so onFragmentAttached can restore the same mode after
	 * the children are removed in onPause.
	 */
	private boolean mShowingMap = false;
	private ImageButton mBtnLocalMap;
	private TranslateAnimation mHeaderAnimationGone;
	private TranslateAnimation mHeaderAnimationBack;
	private AddressAdapter mLocationAdapter;
	private AutoCompleteTextView mLocationText;
	/**
	 * Duration in milliseconds of the header slide in showMap and showList.
	 */
	private static int sAnimationTime = 400;
	private ViewGroup mMapHost;
	private GoogleMap mMap;
	private ExploreMapFragment mEventListMap;
	private RelativeLayout mMainBar;
	/**
	 * Camera target, zoom, bearing and tilt carried between map sessions; setUpMap and
	 * onCurrentUserLocation load it into the map.
	 */
	private CameraPosition mLastKnownPosition;
    private TextView mHeader;
    private KeyboardDetectingLayout mRootLayout;
    /**
     * True once the map reports a location change (onLocationChanged or onCurrentLocation); while
     * true, onCurrentUserLocation leaves the camera alone. It is reset when the user picks, enters
     * or clears an address.
     */
    private boolean mMapChanged = false;
	/**
	 * Intent of the last suggestion request; it is stopped before a new keystroke schedules
	 * another request and when a suggestion is picked.
	 */
	private Intent mLocationIntent;
    /**
     * The location that results are loaded for; it can be the device fix, a picked address or the
     * last map camera target.
     */
    private Location mSearchLocation;
    private boolean mFirstTime = true;
    private Location mUserLocation;
    /**
     * Set by the first UpdatedLocation event; until then, each timeout posted by
     * delayedLocationUnknownHandler reports an unknown location to the list.
     */
    private boolean mDeterminedLocation = false;
    /**
     * True while the search follows the device fix, so later UpdatedLocation events keep
     * mSearchLocation in step; it is cleared when showList takes over the map's camera target.
     */
    private boolean mUsingUserLocation = true;
    /**
     * Set just before a programmatic setText so that the next onTextChanged call is skipped and
     * sends no suggestion request; that call consumes the flag.
     */
    private boolean mSettingLocationText;
	
	/**
	 * The host activity is cast to this in onActivityCreated and is told when the map replaces the
	 * list and the list replaces the map.
	 */
	public interface ExploreViewListener {
		void onMapHidden();
		void onMapShown();
	}
	
	public ExploreFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_explore, null);
        
        mBar = (LinearLayout)view.findViewById(R.id.btn_bar);
        mRootLayout = (KeyboardDetectingLayout)view.findViewById(R.id.root_container);
        mRootLayout.setOnKeyboardChageListener(this);
        mHeader = (TextView)view.findViewById(R.id.header_text);
    	// Pushes the header just below the bar, e.g. a bar height of 48 with a top margin of 10
    	// gives the header a top margin of 58.
    	RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)mBar.getLayoutParams());
        mBarHeight = params.height;
        mBarTopMargin = params.topMargin;
        UIUtils.setMarginTop(mHeader, mBarHeight + mBarTopMargin);
        mMainBar = (RelativeLayout)view.findViewById(R.id.main_btn_bar);
        mLocationText = (AutoCompleteTextView)view.findViewById(R.id.locationText);
        mLocationText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mLocationText.addTextChangedListener(mLocationTextWatcher);
        mLocationText.setOnItemClickListener(mOnItemClickHandler);
        mLocationText.setOnKeyListener(mOnKeyDoneHandler);
        mLocationText.setOnFocusChangeListener(mOnFocusChangeHandler);
        
        mLocationAdapter = new AddressAdapter(getActivity(), R.layout.list_item_location);		
		mLocationText.setAdapter(mLocationAdapter);
        
        mBtnLocalMap = (ImageButton)view.findViewById(R.id.btn_local_map);
		mBtnLocalMap.setOnClickListener(mLocalMapHandler);
		mMapHost = (ViewGroup)view.findViewById(R.id.fragment_view);
		
		mMapHost.requestTransparentRegion(mMapHost);
		
		view.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when there is text. It clears the text without starting a suggestion
				// request, lets the camera follow again, restarts the unknown-location timeout and
				// searches at the device fix.
				if(mLocationText.getText().length() > 0)
				{
					mSettingLocationText = true;
					mLocationText.setText("");
					mMapChanged = false;
					delayedLocationUnknownHandler();
					onCurrentUserLocation(mUserLocation);
				}
			}
		});
		// Starts hidden; the watcher below shows the clear button only while the field holds text.
		view.findViewById(R.id.btn_clear).setVisibility(View.GONE);
		mLocationText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 view.findViewById(R.id.btn_clear).setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
				
			}
		});

		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
		
        delayedLocationUnknownHandler();
		return view;
	}
	
	/**
	 * If no device fix has arrived, it posts a check that runs 3000 ms later and tells the list
	 * that the location is unknown, unless a fix came in meanwhile. Each call posts its own check.
	 */
	private void delayedLocationUnknownHandler() {
        if(!mDeterminedLocation)
        {
        	Handler determineLocationTimeoutHandler = new Handler();
    		determineLocationTimeoutHandler.postDelayed(new Runnable() {
    			
    			@Override
    			public void run() {
    				if(!mDeterminedLocation && mEventListFragment != null)
    					mEventListFragment.onLocationUnknown();				
    			}
    		}, 3000);
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
		delayedLocationUnknownHandler();
		// Reloads at mSearchLocation, which onPause set from the map camera if the map was
		// showing.
		onCurrentUserLocation(mSearchLocation);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	   	// Both children are removed in one transaction. commitAllowingStateLoss is used because
	   	// onPause can run after the state has been saved, when a plain commit would throw.
	   	try {
	    		 // removeFragment 
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();	        		
		        if(mEventListMap != null && mEventListMap.isAdded()) {
		        	ft.remove(mEventListMap);
		            // The camera target becomes the search location before mMap is dropped, so the
		            // list and a later map session resume where the map was.
		            mLastKnownPosition =  mMap.getCameraPosition();
		        	mSearchLocation = new Location(LocationManager.NETWORK_PROVIDER);
		        	mSearchLocation.setLatitude(mLastKnownPosition.target.latitude);
		        	mSearchLocation.setLongitude(mLastKnownPosition.target.longitude);
	        	    if(mExploreViewListener != null)
	        	    	mExploreViewListener.onMapHidden();
		            mMap = null;
		        }
		        
		        if(mEventListFragment != null && mEventListFragment.isAdded()) {
		        	ft.remove(mEventListFragment);	  
		        }
		
		        ft.commitAllowingStateLoss();

	    } catch (Exception exp)
	    {
	    	exp.printStackTrace();
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)	{		
		super.onCreate(savedInstanceState);
		// Does nothing unless mEventListMap already exists; for a new fragment the map is obtained
		// later through mapReadyListener.
		setUpMapIfNeeded();
		// Only on a fresh start; after a restore the child fragment manager brings the empty
		// fragment back itself. That fragment's callback, onFragmentAttached, is what first shows
		// the list or the map.
		if(savedInstanceState == null) {
	        FragmentManager fm = getChildFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        Fragment emptyFragmentWithCallback = new EmptyFragmentWithCallbackOnResume();
	          
	        ft.add(emptyFragmentWithCallback, "EmptyFragmentWithCallbackOnResume"); 
	        ft.commit();
		}
	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_explore, menu);
        MenuUtils.setDrawablePadding(menu);
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The refresh item restarts the unknown-location timeout and reloads at the current search
        // location.
        if(item.getItemId() == R.id.update)
        {
        	delayedLocationUnknownHandler();
        	onCurrentUserLocation(mSearchLocation);
        	handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try
		{
			// If the activity does not implement ExploreViewListener, the exception is only logged
			// and mExploreViewListener stays null.
			mExploreViewListener = (ExploreViewListener) getActivity();
		} catch (Exception exp)
		{
			try {
				throw new Exception("Activity must inherit ExploreViewListener", exp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static ExploreFragment newInstance() {		
		return new ExploreFragment();
	}
	
	public boolean isMapShowing() {
		// True only when the map fragment exists, is added and visible, and its GoogleMap has been
		// obtained.
		return mEventListMap != null && mMap != null && mEventListMap.isAdded() && mEventListMap.isVisible();
	}
	
	private final View.OnClickListener mLocalMapHandler = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// When the map is showing, it closes the map and switches to the list 500 ms later.
			// The Timer runs on a background thread, so showList is posted to the UI thread, and
			// only if the fragment is still attached.
			if(mShowingMap)
			{
				if(mEventListMap != null)
					mEventListMap.close();
				mBtnLocalMap.setImageResource(R.drawable.map_pin_icon_selected);
				// give the map time to close before switching to the list
				Timer init = new Timer();
				init.schedule(new TimerTask() {

					@Override
					public void run() {
						if(getActivity() != null)
						{
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showList();
								}
							});
						}
					}
				}, 500);
			} else {
				showMap();
			}
		}
	};
	
	/**
	 * Moves the saved camera target to mSearchLocation, adds the map fragment, notifies the host
	 * and slides the header up by the bar height. mHeaderAnimationListenerGone then hides the
	 * header.
	 */
	private void showMap() {
		if(mSearchLocation != null)	
			setLastKnownPosition();
		mBtnLocalMap.setImageResource(R.drawable.menu_icon);
		setUpMapFragment();
		mExploreViewListener.onMapShown();
		mHeaderAnimationGone = AnimationUtil.checkAnimation(mHeaderAnimationGone, 0, 0, 0,
																				   -mBar.getLayoutParams().height,
																				   sAnimationTime, 0,
																				   mHeaderAnimationListenerGone);
		mHeader.startAnimation(mHeaderAnimationGone);
		mShowingMap = true;
	}
	
	private final Animation.AnimationListener mHeaderAnimationListenerGone = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			mHeader.setVisibility(View.GONE);			
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }

		@Override
		public void onAnimationStart(Animation animation) { }
	};
	
	/**
	 * If a map exists, its camera target becomes the new search location and stops following the
	 * device fix. mMap is then dropped because the list replaces the map fragment.
	 */
	private void showList() {
		
		if(mMap != null)
		{
			mLastKnownPosition = mMap.getCameraPosition();
			mSearchLocation = new Location(LocationManager.NETWORK_PROVIDER);
			mSearchLocation.setLatitude(mLastKnownPosition.target.latitude);
        	mSearchLocation.setLongitude(mLastKnownPosition.target.longitude);
        	mUsingUserLocation = false;
		}
		mMap = null;
		mBtnLocalMap.setImageResource(R.drawable.map_pin_icon_selected);
		setUpEventListFragment();
		mExploreViewListener.onMapHidden();
		mHeader.setVisibility(View.VISIBLE);
		// Reverse of the showMap slide: the header moves from one bar height above back to its
		// place, so it is made visible first.
		mHeaderAnimationBack = AnimationUtil.checkAnimation(mHeaderAnimationBack, 0, 0,
																				   -mBar.getLayoutParams().height, 0,
																				   sAnimationTime, 0, null);

		mHeader.startAnimation(mHeaderAnimationBack);
		mShowingMap = false;
	}
	
	/**
	 * A non-empty list replaces the adapter's contents; null or empty clears them. Exceptions are
	 * logged only.
	 */
	private void setLocationSelections(List<LocationResponse> addresses) {
		try
		{
			if(addresses != null && addresses.size() > 0)
			{			
				mLocationAdapter.setSource(addresses);
			} else {
				mLocationAdapter.clear();
			}
		} catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}
	
	private void onCurrentUserLocation(Location location) {
		onCurrentUserLocation(location, false);
	}
	
	/**
	 * Sets the search location and marks it as following the device when there is no fix yet or
	 * the location equals the fix. The list reloads first. The camera moves only when the map
	 * exists and has not been moved by the user; resetZoom swaps the kept zoom for DEFAULT_ZOOM.
	 */
	private void onCurrentUserLocation(Location location, boolean resetZoom) {
		mSearchLocation = location;
		mUsingUserLocation = mUserLocation == null || mSearchLocation.equals(mUserLocation);
		if(mEventListFragment != null)
			 mEventListFragment.setLocation(mSearchLocation, true);
        if(mEventListMap != null && !mMapChanged) {
        	// load current location
        	setLastKnownPosition(resetZoom);
        	if(mLastKnownPosition != null)
        		mEventListMap.loadFromPosition(mLastKnownPosition, true);
        }
	}

    private void setLastKnownPosition() {
    	setLastKnownPosition(false);
    }
    
	/**
	 * Keeps the previous zoom, bearing and tilt and replaces only the target. With no previous
	 * position, LocationMethods.getCameraPosition(latlng) builds one. Nothing changes when
	 * mSearchLocation is null.
	 */
	private void setLastKnownPosition(boolean resetZoom) {
    	if(mSearchLocation != null)
        {
	        	LatLng latlng = new LatLng(mSearchLocation.getLatitude(), mSearchLocation.getLongitude());        	
	        	if(mLastKnownPosition != null)
	                mLastKnownPosition = LocationMethods.getCameraPosition(latlng, resetZoom ? LocationMethods.DEFAULT_ZOOM : mLastKnownPosition.zoom, mLastKnownPosition.bearing, mLastKnownPosition.tilt);                                    
	                
	            else
	                mLastKnownPosition = LocationMethods.getCameraPosition(latlng);
        }
	}
	
	private void dismissKeyboard() {
	    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mLocationText.getWindowToken(), 0);
	}

	/**
	 * Stops any pending suggestion request and turns the picked entry into a Location. It clears
	 * mMapChanged so the camera follows, and resets the zoom.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickHandler = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try
			{
				if(mLocationIntent != null)
					getActivity().stopService(mLocationIntent);				

				
				LocationResponse address = (LocationResponse) parent.getItemAtPosition(position);				
				Location location = new Location(LocationManager.NETWORK_PROVIDER);
				location.setLatitude(address.getLatitude());
				location.setLongitude(address.getLongitude());
				mMapChanged = false;
            	onCurrentUserLocation(location, true);
				dismissKeyboard();
			} catch (Exception exp)
			{
				exp.printStackTrace();
			}
		}
	};

	private final View.OnFocusChangeListener mOnFocusChangeHandler = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if(!hasFocus)
				dismissKeyboard();
		}
	};
	
	private final View.OnKeyListener mOnKeyDoneHandler = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter key-down only. With text and suggestions present, the first suggestion is
			// used. With text but no suggestions, the text is geocoded through
			// LocationMethods.getLocationBySearch and its first match is used. With no text, only
			// mMapChanged is reset.
			if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				if(mLocationText.getText().toString().length() > 0 && !mLocationAdapter.isEmpty() && mLocationAdapter.getCount() > 0)				
				{												
					// search
					LocationResponse location = (LocationResponse) mLocationAdapter.getItem(0);
					if(location != null)                					
                		getNewLocation(location.getLatitude(), location.getLongitude());
				} else if (mLocationText.getText().toString().length() > 0) {
					List<Address> response = LocationMethods.getLocationBySearch(getActivity(), mLocationText.getText().toString());
					if(response != null && response.size() > 0)
					{
						Address address = response.get(0);
						if(address != null)                					
	                		getNewLocation(address.getLatitude(), address.getLongitude());						
					}
				} else {
					mMapChanged = false;
				}
				
				mLocationText.dismissDropDown();
				dismissKeyboard();
			}
			// Returning false leaves the key event unconsumed, so the view still handles it after
			// this listener.
			return false;
		}


	};	
	
	/**
	 * Debounces typing: each real change cancels the pending timer and schedules a request 750 ms
	 * later. Typing "a" then "ab" within 750 ms sends only "ab". The timer thread posts to the UI
	 * thread before starting the service.
	 */
	private final TextWatcher mLocationTextWatcher = new TextWatcher() {
		private Timer mTypingTimer;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(mSettingLocationText)
			{
				mSettingLocationText = false;
			} else {
				if(mLocationIntent != null)
					getActivity().stopService(mLocationIntent);
				
				if(mTypingTimer != null) 
					mTypingTimer.cancel();
				
				// wait for a typing pause before requesting suggestions
				mTypingTimer = new Timer();
				mTypingTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if(getActivity() == null)
							return;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mLocationIntent = new Intent(getActivity(), GetLocationCollectionService.class);
								mLocationIntent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetLocationCollectionRequest(s.toString()));
								getActivity().startService(mLocationIntent);
								mTypingTimer = null;
							}
						});
					}
				}, 750);
				// Clearing the text empties the suggestions at once, although the scheduled
				// request still runs.
				if(s.length() == 0)
					mLocationAdapter.clear();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void afterTextChanged(Editable s) { }
	};

	
	/**
	 * Scroll details from the list with the matching token are passed back to the list fragment.
	 */
	public void onEventMainThread(ObservableListView.ScrollDetailsEvent event) {
		if(event.getToken() == SCROLL_TOKEN) {
            mEventListFragment.setScroll(event.getAbsListView(), event.getFirstVisibleItem(), event.getVisibleItemCount(), event.getTotalItemCount());
		}
    }

	public void onEventMainThread(ObservableListView.TotalScrolledEvent event) { }
    
	/**
	 * A Scroll moves the bar and pinned header by the distance scrolled. A Fling repeats that step
	 * on the UI thread from a Timer with a 1 ms period. It stops when the helper returns false or
	 * the fragment detaches.
	 */
	public void onEventMainThread(final ObservableListView.ScrollEvent event) {
        if(event.getToken() == SCROLL_TOKEN) {
	    	if(event.getScrollType() == ObservableListView.ScrollEvent.ScrollType.Scroll)
	        {	            	
	            ObservableListScrollUtil.scrollTopBarWithPinnedHeader(event.getDistanceScrolled(), mBar, mHeader, (PinnedHeaderListView)mEventListFragment.getListView(), mBarTopMargin, mBarHeight);
	        }  
	        else if(event.getScrollType() == ObservableListView.ScrollEvent.ScrollType.Fling)
	        {
	        	final Timer timer = new Timer();
	        	timer.schedule(new TimerTask() {
	    			
	    			@Override
	    			public void run() {              
	    				if(getActivity() == null) {
	    					timer.cancel();
	    					return;
	    				}
	    				getActivity().runOnUiThread(new Runnable() {
	    					
	    					@Override
	    					public void run() {
	    						if(!ObservableListScrollUtil.scrollTopBarWithPinnedHeader(event.getDistanceScrolled(), mBar, mHeader, (PinnedHeaderListView)mEventListFragment.getListView(), mBarTopMargin, mBarHeight)) {
	    			       			timer.cancel();
	    			       		}
	    					}
	    				});

	    			}
	    		}, 0, 1);
	        }
        }
    }
	
	/**
	 * Entered addresses behave like picked suggestions: the camera follows again and the zoom is
	 * reset.
	 */
	private void getNewLocation(double latitude, double longitude) {
		mMapChanged = false;
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		onCurrentUserLocation(loc, true);
	}


	/**
	 * Reuses one ExploreMapFragment. The top padding equals the bar height so the map content
	 * starts below the bar. The fragment is replaced into the container only when it is not
	 * already added.
	 */
	private void setUpMapFragment() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.none_delay, R.anim.none_delay);
		if(mEventListMap == null)
		{
			mEventListMap = new ExploreMapFragment();        			
		}
		mEventListMap.setPaddingTop(mBar.getLayoutParams().height);
		mEventListMap.setMapReadyListener(mapReadyListener);
		mEventListMap.setLocationChangeListener(this);
		if(!mEventListMap.isAdded())
		{
			ft.replace(R.id.fragment_view, mEventListMap);
			ft.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Once the map fragment reports ready, setUpMapIfNeeded can obtain the GoogleMap and apply the
	 * saved camera position.
	 */
	private MubblMapFragment.MubblMapListener mapReadyListener = new MubblMapFragment.MubblMapListener() {
		
		@Override
		public void onMapReady() {
			setUpMapIfNeeded();
		}
		
		@Override
		public void onCameraChangeFinish(int token) {
		}
    	
		@Override
		public void onCameraChangeCancel(int token) {
		}
    };
	
	/**
	 * Creates the list fragment once, with the scroll token, extra top padding for the main bar
	 * and the header as its pinned header. Each call then resets the bar's top margin to 0,
	 * re-places the header below the bar and loads mSearchLocation if one is set.
	 */
	private void setUpEventListFragment() {
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.none_delay, R.anim.none_delay);
		if(mEventListFragment == null)
		{
			mEventListFragment = new LocationEventListFragment(getSherlockActivity());
			mEventListFragment.setScrollToken(SCROLL_TOKEN);
			mEventListFragment.setAdditionalPaddingTop(mMainBar.getLayoutParams().height);
			mEventListFragment.setPinnedHeaderView(mHeader);
		}
		
		if(!mEventListFragment.isAdded())
		{
			ft.replace(R.id.fragment_view, mEventListFragment);
			ft.commitAllowingStateLoss();
		}
		
		((ViewGroup.MarginLayoutParams)mBar.getLayoutParams()).topMargin = 0;
		mBar.setLayoutParams(mBar.getLayoutParams());
		UIUtils.setMarginTop(mHeader, mBarHeight + mBarTopMargin);
		
		if(mHeader != null)
			mEventListFragment.setPinnedHeaderView(mHeader);	
	
		if(mSearchLocation != null)
			mEventListFragment.setLocation(mSearchLocation, true);			
		
	}

	/**
	 * Suggestion results for the field. They are dropped if the text was cleared before they
	 * arrived.
	 */
	public void onEventMainThread(LocationResponse[] locationResponses) {
		ArrayList<LocationResponse> responses = new ArrayList<LocationResponse>();
		for(LocationResponse search : locationResponses) {
			responses.add(search);
		}
		
		if(mLocationText.getText().toString().length() > 0)
			setLocationSelections(responses);
	}
	
	/**
	 * Same as above for a collection response; its items go to the adapter only while the field
	 * has text.
	 */
	public void onEventMainThread(LocationCollectionResponse locationCollectionResponse) {
		if(mLocationText.getText().toString().length() > 0)			
			setLocationSelections(locationCollectionResponse.getItems());
	}	
	
	/**
	 * Converts search results to LocationResponse entries; unlike the handlers above, it does not
	 * check the field's text.
	 */
	public void onEventMainThread(ArrayList<LocationsSearchResponse> response) {
		ArrayList<LocationResponse> responses = new ArrayList<LocationResponse>();
		for(LocationsSearchResponse search : response) {
			responses.add(convert(search));
		}
		
		setLocationSelections(responses);
	}
	
	/**
	 * Copies address, coordinates, id and name; media count is set to 0 and there is no event id.
	 */
	private static LocationResponse convert(LocationsSearchResponse response) {
		LocationResponse loc = new LocationResponse();
		
		loc.setAddress(response.getAddress());
		loc.setLatitude(response.getLatitude());
		loc.setLongitude(response.getLongitude());
		loc.setLocationId(response.getLocationId());
		loc.setName(response.getName());
		loc.setNumMedia(0.0);
		loc.setEventId(null);
		return loc;
	}

	/**
	 * Public way for the host to hide the keyboard; any exception is ignored.
	 */
	public void hideKeyboard() {
		try
		{
			DeviceMethods.dismissKeyboard(mLocationText, getActivity());
		} catch (Exception exp)
		{
			
		}
	}
	
	public void onEvent(PostTokenService.UserLoggedInEvent event) {
		
	}
	

	public boolean hasData() {
		return mEventListFragment != null && mEventListFragment.hasData();
	}
	
	/**
	 * Restores the mode that was current before the children were removed: the list unless the map
	 * was showing.
	 */
	@Override
    public void onFragmentAttached() {
			if(!mShowingMap)
			{
				showList();
			} else {
				showMap();
			}
	}
	
	/**
	 * getMap may return null before the map is ready; in that case mapReadyListener calls this
	 * again later.
	 */
	private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null && mEventListMap != null) {
            mMap =  mEventListMap.getMap();
                  
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
            	mMap.getUiSettings().setMyLocationButtonEnabled(false);
            	setUpMap();
            }
        }
    }
    
    /**
     * With a zero measured width the map view has not been laid out. The camera move then waits
     * for the first camera change, which first calls restoreMapCameraChangeListener.
     */
    private void setUpMap() {
		if(mLastKnownPosition != null)
		{
			int width = mEventListMap.getMapView().getMeasuredWidth();
			if(width == 0) {
				 // map not laid out yet: move the camera after its first change
				 mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
			            if(mMap != null)                		
			            {
			                mEventListMap.restoreMapCameraChangeListener();	
			                mEventListMap.loadFromPosition(mLastKnownPosition, false);
			             }
					}
				});
            
			} else {
				mEventListMap.loadFromPosition(mLastKnownPosition, false);
			}
        }
    }

	/**
	 * The user moved the map, so the camera stops following picked addresses. The reverse-geocoded
	 * address fills the field without a suggestion request; with no address, the field is cleared
	 * and shows the address hint.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mMapChanged = true;
        try {
        	AddressUtils.getAddressFromLatLong(getActivity(), location.getLatitude(), location.getLongitude(), new AddressUtils.AddressReceivedListener() {
				
				@Override
				public void addressReceived(String address) {
					mSettingLocationText = true;
					if(address != null && address.length() > 0)
					{						
						mLocationText.setText(address);
						
					} else {
						mLocationText.setText("");
						mLocationText.setHint(getResources().getString(R.string.enter_an_address));
					} 
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The map reports the current location, so the field is cleared without a suggestion request
	 * and the camera stops following.
	 */
	@Override
	public void onCurrentLocation(Location location) {
		mMapChanged = true;
		mSettingLocationText = true;
		mLocationText.setText("");
	}
	
	/**
	 * When the keyboard opens over the visible map, the map's popup is hidden.
	 */
	@Override
	public void onSoftKeyboardShown(boolean isShowing) {
		if(isShowing && isMapShowing()) {
			mEventListMap.hidePopUp();
		}
	}
	
	@Override
	public void onShowMarker() {
		dismissKeyboard();
	}
	
	/**
	 * The first fix marks the location as determined, switches the hint and searches there. Later
	 * fixes only replace mSearchLocation while the search follows the device, and nothing is
	 * reloaded until the next refresh or resume.
	 */
	public void onEvent(MubblLocationActivity.UpdatedLocation updatedLocation){
    	mUserLocation = updatedLocation.getLocation();
    	if(mFirstTime)
    	{
    		mDeterminedLocation = true;
    		mFirstTime = false;
			mLocationText.setHint(R.string.CurrentLocation);
    		onCurrentUserLocation(mUserLocation);
    	} 
    	else if(mUsingUserLocation)
    	{
    		mSearchLocation = mUserLocation;
    	}
    	
    }

}
