/*
 * Wraps a MapView in a fragment, forwarding lifecycle calls (create, resume, pause, destroy, low
 * memory, saved state) to it. It offers helpers that move or animate the camera to a location, a
 * set of events, a position, an address or a camera position. Animated requests that carry a
 * request code go through checkCamera, which sets mIsAnimating and, if an animation is already
 * running, defers the new one to the next camera change. MubblCancelableCallback clears the flag
 * when an animation finishes or is cancelled and passes the request code to the optional
 * MubblMapListener, which also gets onMapReady once the activity is created.
 */
package com.dorsator.mubbl.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.methods.LocationMethods;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.response.LocationResponse;
import com.dorsator.mubbl.tracking.MixPanel;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class MubblMapFragment extends MubblFragment  {

    /**
     * Optional callbacks: onMapReady after onActivityCreated, and the finish or cancel of an
     * animation started with a request code.
     */
    public static interface MubblMapListener {
    	public void onMapReady();
    	public void onCameraChangeFinish(int requestCode);
    	public void onCameraChangeCancel(int requestCode);
    }
    
    private MapView mMapView;
    /**
     * Top padding in pixels applied to the root view in onActivityCreated; setting it later has no
     * effect until that runs again.
     */
    private int mPaddingTop = 0;        
    
    /**
     * True from the start of a tracked animation until its callback reports finish or cancel.
     */
    private boolean mIsAnimating = false;
    private MubblMapListener mMapReadyListener;
    
    protected void setMapView(MapView mapView) {
        mMapView = mapView;
    }
    
    protected MapView getMapView() {
        return mMapView;
    }
    
    
    public void setPaddingTop(int paddingTop) {
        mPaddingTop = paddingTop;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_map, container,false);
        mMapView = (MapView)view.findViewById(R.id.map_view);
        // The MapView needs its own onCreate, with the saved bundle, before it is used.
        mMapView.onCreate(savedInstanceState);
        try {
            // If Google Play services are unavailable, the error is only printed and the view is
            // still returned.
            MapsInitializer.initialize(getActivity());
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        return  view;
    }
    
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
                
        getView().setPadding(0, mPaddingTop, 0, 0);    
        
        if (mMapReadyListener != null) {
        	mMapReadyListener.onMapReady();
        }
    }
     
        
    @Override
    public void onSaveInstanceState(Bundle outState) {    	
        if (mMapView != null) {
            // The MapView writes its state into the same bundle before the superclass saves.
            mMapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	 MixPanel.getInstance(getActivity()).onStartFragment(this);
    }
    
    @Override
    public void onLowMemory() {
    	if (mMapView != null) {
    		mMapView.onLowMemory();
    	}
    	
    	super.onLowMemory();
    }
    
    @Override
    public void onDestroy() {
    	if(mMapView != null) {
    		mMapView.onDestroy();
    	}
    	super.onDestroy();
    }
        
    @Override
    public void onResume() {    
        if (mMapView != null) {
            // The MapView is resumed before the superclass, and in onPause it is paused before the
            // superclass.
            mMapView.onResume();
        }
        super.onResume();
    }    
    
    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }           
        super.onPause();
    }
    
    public CameraPosition showLocation(Location location, int requestCode, boolean animated)
    {
        // The camera position comes from LocationMethods and is returned whether the camera
        // animates or jumps, so callers can keep it.
        CameraPosition cameraPosition = LocationMethods.getCameraPosition(location);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        if (animated) {
            changeCamera(cameraUpdate, requestCode);
        } else {
            moveCamera(cameraUpdate);
        }                
        return cameraPosition;
    }
    
    public void showLocation(ArrayList<Event> eventArrayList, int requestCode, boolean animated)
    {
        // The bounds grow to cover every event's coordinates; build() throws IllegalStateException
        // if the list is empty.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(Event event : eventArrayList)
        {
            builder.include(new LatLng(event.getLatitude(), event.getLongitude()));
        }

        // 20 is the padding in pixels kept between the bounds and the map edges.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
        if (animated) {
            changeCamera(cameraUpdate, requestCode);
        } else {
            moveCamera(cameraUpdate);
        }
    }
    
    /**
     * Always animated, with the map's default duration, since checkCamera gets 0.
     */
    public CameraPosition showPosition(LatLng position, int requestCode)
    {
        CameraPosition cameraPosition = LocationMethods.getCameraPosition(position);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        changeCamera(cameraUpdate, requestCode);
        return cameraPosition;
    }    
    
    public CameraPosition showPosition(LatLng position, int requestCode, boolean animated)
    {
        CameraPosition cameraPosition = LocationMethods.getCameraPosition(position);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        if (animated) {
            changeCamera(cameraUpdate, requestCode);
        } else {
            moveCamera(cameraUpdate);
        }
        return cameraPosition;
    }
    
    public void showCameraPosition(CameraPosition position, int requestCode, boolean animated)
    {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);
        if (animated) {
            changeCamera(cameraUpdate, requestCode);
        } else {
            moveCamera(cameraUpdate);
        }
    }
    
    /**
     * Unlike the overload above, the second int is a duration, and the animation goes straight to
     * the map with the caller's callback, so it does not set mIsAnimating and does not reach
     * MubblMapListener.
     */
    public void showCameraPosition(CameraPosition position, int animationDurationInMilliseconds, boolean animated, GoogleMap.CancelableCallback callback)
    {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);
        if (animated) {
            changeCamera(cameraUpdate, animationDurationInMilliseconds, callback);
        } else {
            moveCamera(cameraUpdate);
        }
    }
    
    
    public CameraPosition showPosition(LatLng position, int requestCode, float zoom, float bearing, float tilt, int animationDurationInMilliseconds) {
        CameraPosition cameraPosition = LocationMethods.getCameraPosition(position, zoom, bearing, tilt);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        changeCamera(cameraUpdate, requestCode, animationDurationInMilliseconds);
        return cameraPosition;
    }
    
    /**
     * Same direct path as changeCamera with a callback: no request code and no mIsAnimating
     * tracking.
     */
    public CameraPosition showPosition(LatLng position, float zoom, float bearing, float tilt, int animationDurationInMilliseconds, GoogleMap.CancelableCallback callback) {
        CameraPosition cameraPosition = LocationMethods.getCameraPosition(position, zoom, bearing, tilt);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
 
        changeCamera(cameraUpdate, animationDurationInMilliseconds, callback);
        return cameraPosition;
    }
    
    public CameraPosition showPosition(LatLng position, int requestCode, float zoom, float bearing, float tilt) {
        CameraPosition cameraPosition = LocationMethods.getCameraPosition(position, zoom, bearing, tilt);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        // Fixed animation length of 1000 ms.
        changeCamera(cameraUpdate, requestCode, 1000);
        return cameraPosition;
    }
    
    public CameraPosition showAddress(LocationResponse clickedAddress, int requestCode) {
        CameraPosition cameraPosition = LocationMethods.getCameraPosition(clickedAddress);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        changeCamera(cameraUpdate, requestCode);
        return cameraPosition;
    }
    
    public void setZoom(int zoomLevel, int requestCode) {
        // The int level is widened to the float zoom the factory takes.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);
        changeCamera(cameraUpdate, requestCode);
    }
    
    public void setScroll(float latDiff, float lngDiff, int requestCode) {
        // scrollBy shifts the camera by the two values as screen pixels, horizontal first, then
        // vertical.
        CameraUpdate cameraUpdate = CameraUpdateFactory.scrollBy(latDiff, lngDiff);
        changeCamera(cameraUpdate, requestCode);
    }
    
    public void changeCamera(CameraUpdate update, int animationDurationInMilliseconds, GoogleMap.CancelableCallback callback) {    
        // With no map yet, the call is dropped and the callback is never invoked.
        if (getMap() != null) {
            getMap().animateCamera(update, animationDurationInMilliseconds, callback);
        }
    }
    
    private void changeCamera(final CameraUpdate update, final int requestCode, final int animationDurationInMilliseconds) {
        checkCamera(update, requestCode, animationDurationInMilliseconds);
    }
    
    private void changeCamera(final CameraUpdate update, final int requestCode) {
        checkCamera(update, requestCode, 0);
    }

    /**
     * A duration of 0 selects the two-argument animateCamera, which uses the map's default length;
     * any positive value is passed on. With no map, nothing happens and no listener callback
     * fires.
     */
    private void checkCamera(final CameraUpdate update, final int requestCode, final int animationDurationInMilliseconds) {
        if (getMap() != null) {
            if (mIsAnimating) { // while an animation is running, start the new one on the next camera change
                // Setting the listener replaces any earlier one, so if several requests arrive
                // during one animation only the last is run.
                getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition position) {
                        mIsAnimating = true;
                        // Removing the listener at once makes the deferred request run a single
                        // time, not on every later camera change.
                        restoreMapCameraChangeListener();
                                                
                        if(animationDurationInMilliseconds > 0) {
                            getMap().animateCamera(update, animationDurationInMilliseconds, new MubblCancelableCallback(requestCode));
                        } else {
                            getMap().animateCamera(update, new MubblCancelableCallback(requestCode));
                        }
                    }
                });
            } else {
                // Set before animateCamera, so a request made while this one runs takes the
                // deferred path.
                mIsAnimating = true;        
                if(animationDurationInMilliseconds > 0) {
                    getMap().animateCamera(update, animationDurationInMilliseconds, new MubblCancelableCallback(requestCode));
                } else {
                    getMap().animateCamera(update, new MubblCancelableCallback(requestCode));
                }
            }
        }
    }
    
    public void restoreMapCameraChangeListener() {
        // Clears whatever camera change listener the map has, not only one set by checkCamera;
        // getMap() is used without a null check, so the MapView must already exist.
        getMap().setOnCameraChangeListener(null);
    }
    
    private void moveCamera(CameraUpdate update) {
        // Jumps without animation, so mIsAnimating and the listener are untouched.
        if (getMap() != null) {
            getMap().moveCamera(update);
        }
    }
    

    /**
     * Carries the request code as a token, so the finish or cancel report names the request that
     * started the animation.
     */
    private class MubblCancelableCallback implements GoogleMap.CancelableCallback {

        private int mAnimationToken = -1;
        
        public MubblCancelableCallback(int animationToken)
        {
            this.mAnimationToken = animationToken;
        }

        @Override
        public void onCancel() {
            mIsAnimating = false;
            onCameraChangeCancel(mAnimationToken);
        }
        
        @Override
        public void onFinish() {
            mIsAnimating = false;              
            onCameraChangeFinish(mAnimationToken);
        }
         
     };
    
     /**
      * Protected hook that subclasses can override; by default it forwards to the listener if one
      * is set.
      */
     protected void onCameraChangeFinish(int requestCode) {
    	 if (mMapReadyListener != null) {
    		 mMapReadyListener.onCameraChangeFinish(requestCode);
    	 }
     }
 	
     protected void onCameraChangeCancel(int requestCode) {
    	 if (mMapReadyListener != null){	 
    		 mMapReadyListener.onCameraChangeCancel(requestCode);
    	 }
     }
        
    public GoogleMap getMap() {
        // Null until onCreateView has set the MapView.
        return mMapView != null ? mMapView.getMap() : null;
    }
       
    public void setMapReadyListener(MubblMapListener mapReadyListener) {
    	mMapReadyListener = mapReadyListener;
    }
}
