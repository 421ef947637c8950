/*
 * Shows events on a map and reloads them for whatever area the user pans to. onActivityCreated
 * reveals and wires the map after a 500 ms delay. A touch records the camera position and
 * registers this fragment as camera-change listener. onCameraChange then either starts
 * GetEventsByBoundsService for the visible bounds (zoom 10 or more) or clears every marker.
 * Results arriving through onEventMainThread are merged into the markers map, which links each pin
 * to its event. Tapping a pin opens a list for clustered pins, or pans the map and swaps in a
 * selected pin with an event card above it.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.EventListActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.methods.LocationMethods;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.GetEventsByBoundsRequest;
import com.dorsator.mubbl.service.GetEventsByBoundsService;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.EventItemUtil;
import com.dorsator.mubbl.util.EventParcelable;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.TouchableMapWrapperView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ExploreMapFragment extends MubblMapFragment implements
		View.OnClickListener, GoogleMap.OnMarkerClickListener,
		TouchableMapWrapperView.OnMapTouchListener,
		GoogleMap.OnCameraChangeListener {
	/**
	 * Callbacks to the host: onLocationChanged gets the camera target after a user-driven move,
	 * onCurrentLocation fires after the camera finishes animating to the device location, and
	 * onShowMarker fires before a tapped pin's event is shown.
	 */
	public interface ExploreMapListener {
		void onLocationChanged(Location location);

		void onCurrentLocation(Location location);

		void onShowMarker();
	}

	private TouchableMapWrapperView touchWrapper;

	private ImageView btnLocation;
	private LinearLayout btnsZoom;
	private ImageView btnZoomIn;
	private ImageView btnZoomOut;
	private ProgressBar locationSpinner;
	/**
	 * Pin currently drawn with the selected icon while the event card is visible; it is a key in
	 * markers in place of the plain pin it replaced.
	 */
	private Marker selectedMarker;
	private ViewGroup listItemEvent;
	private Timer timer;
	private View loading;

	/**
	 * Selecting and deselecting remove a Marker key and add a new one for the same event, so keys
	 * held elsewhere go stale after a swap.
	 */
	private Map<Marker, EventParcelable> markers;

	/**
	 * Intent of the last started bounds request; loadEvents and the zoom-out branch stop it, so a
	 * newer request supersedes the older one.
	 */
	private Intent eventsLoader;

	/**
	 * True while a device-location fetch or a zoom-button animation is pending;
	 * displayMyLocationButton then shows the spinner instead of the location button, and
	 * onSingleTapConfirmed skips restoring the listener.
	 */
	private boolean waitingOnLocation = false;
	/**
	 * Only while this is true does showEventsOnMap frame the nearest events; the first touch or
	 * the first result set clears it.
	 */
	private boolean initial = true;

	/**
	 * Camera at the last touch down; stays null until the first touch, and both
	 * onSingleTapConfirmed and onCameraChange compare against it.
	 */
	private CameraPosition touchDownPosition;

	private ExploreMapListener mExploreMapListener;

	/**
	 * Hides the map controls; onTimer posts it to the UI thread 5 seconds after the last touch
	 * release, and it does nothing once the map is gone.
	 */
	private Runnable mTimerTask = new Runnable() {

		@Override
		public void run() {
			if (getMap() != null) {
				displayMyLocationButton(false);
			}
		}
	};

	/**
	 * Upper bound on how many nearest events are used to frame the first result set.
	 */
	private static int NUM_MARKERS = 10;

	// ---------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// beginTimer cancels and replaces this timer, so each new view starts with a fresh one.
		this.timer = new Timer();
		this.markers = new HashMap<Marker, EventParcelable>();
		if (container != null) {
			container.removeAllViews();
		}
		final View view = inflater.inflate(R.layout.fragment_explore_map,
				container, false);
		setMapView((MapView) view.findViewById(R.id.map_view));
		// Kept invisible until initializeEverything runs, so the loading view shows first.
		getMapView().setVisibility(View.INVISIBLE);

		// MapView needs the saved state forwarded to onCreate before it can render.
		getMapView().onCreate(savedInstanceState);

		this.locationSpinner = (ProgressBar) view
				.findViewById(R.id.locationProgressBar);

		this.btnLocation = (ImageView) view.findViewById(R.id.location);
		this.btnLocation.setOnClickListener(this);
		this.btnsZoom = (LinearLayout) view.findViewById(R.id.zoom_buttons);

		this.btnZoomIn = (ImageView) view.findViewById(R.id.zoom_in);
		this.btnZoomIn.setOnClickListener(this);
		this.btnZoomOut = (ImageView) view.findViewById(R.id.zoom_out);
		this.btnZoomOut.setOnClickListener(this);

		this.listItemEvent = (ViewGroup) view.findViewById(R.id.event_wrapper);
		this.listItemEvent.setOnClickListener(this);
		this.touchWrapper = (TouchableMapWrapperView) view
				.findViewById(R.id.touch_wrapper);
		this.touchWrapper.setTouchListener(this);

		this.loading = view.findViewById(R.id.loading_container);

		// Initialising maps is required before BitmapDescriptorFactory pins are created; a missing
		// Play Services error is only logged.
		try {
			MapsInitializer.initialize(getActivity());
		} catch (final GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}

		return view;
	}

	public void setLocationChangeListener(
			final ExploreMapListener locationChangeListener) {
		this.mExploreMapListener = locationChangeListener;
	}

	/**
	 * Zoom buttons follow show directly; the location slot shows the spinner when a location is
	 * pending, otherwise the button. For example show=true with waitingOnLocation=true leaves zoom
	 * and spinner visible and the button gone.
	 */
	public void displayMyLocationButton(final boolean show) {
		this.btnsZoom.setVisibility(show ? View.VISIBLE : View.GONE);
		if (this.waitingOnLocation) {
			this.locationSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
			this.btnLocation.setVisibility(View.GONE);
		} else {
			this.locationSpinner.setVisibility(View.GONE);
			this.btnLocation.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * With animation, events load in onFinish and a cancelled animation loads nothing; without
	 * animation, events load straight after the camera call.
	 */
	public void loadFromPosition(final CameraPosition pos, final boolean animate) {
		super.showCameraPosition(pos, 500, animate,
				new GoogleMap.CancelableCallback() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onFinish() {
						loadEvents();
					}
				});
		if (!animate) {
			loadEvents();
		}
	}

	public void hidePopUp() {
		if (this.selectedMarker != null) {
			unshowSelectedMarker(this.selectedMarker);
			this.selectedMarker = null;
		}
	}

	// Subscribers

	public void onEventMainThread(final EventParcelable[] eventResponses) {
		// Incoming results may frame the map with animation if they are the first set.
		showEventsOnMap(eventResponses, true);
	}

	// ---------------------------------------------------------------------------------------------

	@Override
	public void onClick(final View v) {
		if (v == this.btnLocation) {
			getCurrentLocation();
		} else if (v == this.btnZoomIn) {
			zoom(true);
		} else if (v == this.btnZoomOut) {
			zoom(false);
		} else if (v == this.listItemEvent) {
			// The card click resolves the event through the selected pin's map entry and opens
			// details by its event ID.
			if (this.selectedMarker != null) {
				final Event event = this.markers.get(this.selectedMarker);
				if (event != null) {
					final Intent intent = new Intent(getActivity(),
							EventDetailsActivity.class);
					intent.putExtra("eventid", event.getEventID());
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right_list,
							R.anim.slide_out_left_list);
				}
			}
		}
	}

	/**
	 * Returns true in every path, so the default info window never appears.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Deselecting the old pin re-adds it as a plain pin under a new Marker key before the
		// tapped pin is looked up.
		if (this.selectedMarker != null && !this.selectedMarker.equals(marker)) {
			unshowSelectedMarker(this.selectedMarker);
			this.selectedMarker = null;
		}
		if (this.markers.get(marker) != null) {
			final EventParcelable event = this.markers.get(marker);
			if (this.listItemEvent != null && event != null) {
				if (mExploreMapListener != null) {
					mExploreMapListener.onShowMarker();
				}
				final Projection projection = getMap().getProjection();
				final Point focus = projection.toScreenLocation(marker
						.getPosition());
				// The tapped event goes first; other pins whose screen position lies within 20 px
				// on both axes join it. E.g. focus (300,500): a pin at (315,490) joins, one at
				// (321,500) does not.
				final ArrayList<EventParcelable> closeMarkers = new ArrayList<EventParcelable>();
				closeMarkers.add(event);
				for (final Marker m : this.markers.keySet()) {
					if (!m.equals(marker)) {
						final Point p = projection.toScreenLocation(m
								.getPosition());
						if (p.x >= focus.x - 20 && p.x <= focus.x + 20) {
							if (p.y >= focus.y - 20 && p.y <= focus.y + 20) {
								closeMarkers.add(this.markers.get(m));
							}
						}
					}
				}
				if (closeMarkers.size() > 1) {
					// Orders events by start time, latest first: the comparator returns 1 when rhs
					// starts later, placing rhs ahead.
					Collections.sort(closeMarkers,
							new Comparator<EventParcelable>() {
								@Override
								public int compare(final EventParcelable lhs,
										final EventParcelable rhs) {
									final long time1 = DateTime
											.stringToCalendar(lhs.getStart())
											.getTimeInMillis();
									final long time2 = DateTime
											.stringToCalendar(rhs.getStart())
											.getTimeInMillis();
									return time2 > time1 ? 1 : time2 < time1 ? -1 : 0;
								}
							});
					// Overlapping pins open a list activity instead of the card.
					final Intent intent = new Intent(getActivity(),
							EventListActivity.class);
					intent.putParcelableArrayListExtra(
							EventListActivity.ACTIVITY_LIST_EXTRA_EVENTS,
							closeMarkers);
					startActivity(intent);
					return true;
				}
				closeMarkers.clear();
				// Current tilt, bearing and zoom are kept so the pan below changes only the
				// target.
				final float tilt = getMap().getCameraPosition().tilt;
				final float bearing = getMap().getCameraPosition().bearing;
				final float zoom = getMap().getCameraPosition().zoom;
				// Screen point of the near-right corner, used as the map's width and height in
				// pixels.
				final Point screen = projection.toScreenLocation(projection
						.getVisibleRegion().nearRight);
				// The card is filled first so its measured height can place the target point.
				EventItemUtil.setView(this.listItemEvent, getActivity(), event,
						UIUtils.getImageFetcher(getActivity()));
				final ImageView image = (ImageView) this.listItemEvent
						.findViewById(R.id.eventImage);
				if (image != null) {
					final ViewGroup.LayoutParams iParams = image
							.getLayoutParams();
					// Event image height is a third of the map height, e.g. 600 px on an 1800 px
					// map.
					iParams.height = screen.y / 3;
					image.setLayoutParams(iParams);
				}
				// Target screen point is the map centre shifted down by half the card height. E.g.
				// a 1080x1800 map and a 600 px card give (540,1200).
				Point focusOffset = new Point(screen.x / 2, screen.y / 2);
				focusOffset.offset(0, this.listItemEvent.getMeasuredHeight()/2);
				// Already within 2 px of the target point on both axes, the pin is selected
				// without panning.
				if (focus.y >= focusOffset.y - 2
						&& focus.y <= focusOffset.y + 2) {
					if (focus.x >= focusOffset.x - 2
							&& focus.x <= focusOffset.x + 2) {
						this.selectedMarker = showSelectedMarker(marker, event);
						return true;
					}
				}
				// Ground distance between the centre and the target point is applied from the pin
				// along the bearing, so the new camera target sits that far ahead of the pin and
				// the pin lands near the target point.
				final LatLng loc1 = projection.fromScreenLocation(new Point(
						screen.x / 2, screen.y / 2));
				final LatLng loc2 = projection.fromScreenLocation(focusOffset);
				final float dist = LocationMethods.distFrom(loc2, loc1);
				final LatLng finalLoc = LocationMethods
						.addDistanceToLatLng(marker.getPosition(), dist,
								bearing);

				// The selected pin appears only when the 900 ms pan finishes; a cancelled pan
				// leaves nothing selected.
				showPosition(finalLoc, zoom, bearing, tilt, 900,
						new GoogleMap.CancelableCallback() {
							@Override
							public void onCancel() {
							}

							@Override
							public void onFinish() {
								ExploreMapFragment.this.selectedMarker = showSelectedMarker(
										marker, event);
							}
						});
				return true;
			}
		}
		return true; // consumes the click so the default info window isn't shown
	}

	@Override
	public void onMapTouchDown() {
		// Clearing initial stops automatic framing once the user has touched the map.
		this.initial = false;
		// Camera changes are listened to from the first touch on, and the starting position is
		// recorded for comparison.
		getMap().setOnCameraChangeListener(this);
		this.touchDownPosition = getMap().getCameraPosition();
		hidePopUp();
	}

	@Override
	public void onMapTouchRelease() {
		// Shows the controls and restarts the 5 second hide countdown.
		beginTimer();
	}

	@Override
	public void onSingleTapConfirmed() {
		// Exact float equality is used, so any camera change at all counts as movement.
		final CameraPosition t = getMap().getCameraPosition();
		// camera didn't move when we released
		if (!this.waitingOnLocation && t.bearing == this.touchDownPosition.bearing
				&& t.tilt == this.touchDownPosition.tilt && t.zoom == this.touchDownPosition.zoom
				&& this.touchDownPosition.target.latitude == t.target.latitude
				&& this.touchDownPosition.target.longitude == t.target.longitude) {
			restoreMapCameraChangeListener();
		}
	}

	@Override
	public void onCameraChange(final CameraPosition pos) {
		restoreMapCameraChangeListener();
		// camera moved since the touch began
		final CameraPosition t = getMap().getCameraPosition();
		// A user-driven move at zoom 10 or closer drops any pending location wait, reloads events,
		// swaps the spinner back to the button and reports the new centre.
		if ((t.bearing != this.touchDownPosition.bearing || t.tilt != this.touchDownPosition.tilt
				|| t.zoom != this.touchDownPosition.zoom
				|| this.touchDownPosition.target.latitude != t.target.latitude
				|| this.touchDownPosition.target.longitude != t.target.longitude)
				&& pos.zoom >= 10f) {
			this.waitingOnLocation = false;

			loadEvents();

			if (this.locationSpinner.getVisibility() == View.VISIBLE) {
				this.locationSpinner.setVisibility(View.GONE);
				this.btnLocation.setVisibility(View.VISIBLE);
			}

			if (this.mExploreMapListener != null) {
				// The reported Location carries only the camera target's coordinates under the
				// provider name "network".
				final Location loc = new Location("network");
				loc.setLatitude(t.target.latitude);
				loc.setLongitude(t.target.longitude);
				this.mExploreMapListener.onLocationChanged(loc);
			}
		} else if (pos.zoom < 10f) {
			// Zoomed out past 10, the pending request is stopped and every pin removed; the toast
			// shows only if pins were on the map.
			if (this.eventsLoader != null) {
				getActivity().stopService(this.eventsLoader);
			}
			if (this.markers.size() > 0) {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.map_too_far_out),
						Toast.LENGTH_LONG).show();
			}
			getMap().clear();
			this.markers.clear();
		}
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Shows the loading view and hides the map.
	 */
	public void close() {
		if (this.loading != null) {
			this.loading.setVisibility(View.VISIBLE);
		}
		getMapView().setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getMap() != null) {
			// Map setup is deferred 500 ms on a timer thread, then posted to the UI thread;
			// nothing runs if the fragment is detached by then.
			final Timer init = new Timer();
			init.schedule(new TimerTask() {

				@Override
				public void run() {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initializeEverything();
							}
						});
					}
				}
			}, 500);
		}
	}

	@Override
	public void onDestroyView() {
		final View map = getMapView();
		if (map != null) {
			// MapView is detached from its parent before the base view teardown.
			final ViewManager parent = (ViewManager) map.getParent();
			parent.removeView(map);
		}
		super.onDestroyView();
	}

	// ---------------------------------------------------------------------------------------------

	private void loadEvents() {
		// Stops any running request, then asks the service for events inside the visible bounds,
		// passed as north and south latitude, then east and west longitude.
		final VisibleRegion region = getMap().getProjection()
				.getVisibleRegion();
		if (this.eventsLoader != null) {
			getActivity().stopService(this.eventsLoader);
		}
		this.eventsLoader = new Intent(getActivity(),
				GetEventsByBoundsService.class);
		this.eventsLoader.putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
				new GetEventsByBoundsRequest(
						region.latLngBounds.northeast.latitude,
						region.latLngBounds.southwest.latitude,
						region.latLngBounds.northeast.longitude,
						region.latLngBounds.southwest.longitude));
		getActivity().startService(this.eventsLoader);
	}

	private void showEventsOnMap(final EventParcelable[] events,
			final boolean animate) {
		if (getMap() != null) {
			final ArrayList<EventDistance> distances = new ArrayList<ExploreMapFragment.EventDistance>();
			final CameraPosition pos = getMap().getCameraPosition();
			final ArrayList<Marker> oldMarkers = new ArrayList<Marker>();
			final ArrayList<Event> goodEvents = new ArrayList<Event>();
			// Each existing pin is matched to a new event by event ID; matches keep their pin with
			// the fresh event object, the rest are collected for removal.
			for (final Marker marker : this.markers.keySet()) {
				final Event e = this.markers.get(marker);
				boolean found = false;
				if (e != null) {
					for (int x = 0; x < events.length; x++) {
						final EventParcelable event = events[x];
						if (e.getEventID().equals(event.getEventID())) {
							found = true;
							goodEvents.add(event);
							this.markers.put(marker, event);
							break;
						}
					}
				}
				if (!found) {
					oldMarkers.add(marker);
				}
			}
			// Removing stale pins from the map and from markers keeps both in step.
			for (final Marker oldMarker : oldMarkers) {
				oldMarker.remove();
				this.markers.remove(oldMarker);
			}
			oldMarkers.clear();
			for (int x = 0; x < events.length; x++) {
				final EventParcelable event = events[x];
				// goodEvents holds the same objects taken from events, so only events without a
				// matched pin get a new plain pin.
				if (!goodEvents.contains(event)) {
					MarkerOptions options = new MarkerOptions().position(
							new LatLng(event.getLatitude(), event
									.getLongitude()))
							.draggable(false)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.purple_pin));
					final Marker m = getMap().addMarker(options);
					this.markers.put(m, event);
				}
				// Each event's distance from the camera target is recorded for the framing step.
				if (pos != null) {
					distances
							.add(new EventDistance(
									event,
									LocationMethods
											.distFrom(
													pos.target,
													new LatLng(event
															.getLatitude(),
															event.getLongitude()))));
				}
			}
			goodEvents.clear();
			// Only the first result set with more than 10 events is framed. E.g. 25 events are
			// sorted by distance ascending and the 10 nearest go to showLocation.
			if (events.length > NUM_MARKERS && this.initial) {
				final ArrayList<Event> evts = new ArrayList<Event>();
				Collections.sort(distances, new Comparator<EventDistance>() {
					@Override
					public int compare(final EventDistance lhs, final EventDistance rhs) {
						return Float.compare(lhs.getDistance(), rhs.getDistance());
					}
				});
				for (int y = 0; y < distances.size() && y < NUM_MARKERS; y++) {
					evts.add(distances.get(y).getEvent());
				}
				if (evts.size() > 0) {
					showLocation(evts, 0, animate);
				}
			}
			distances.clear();
		}
		// Cleared even when the map is missing, so later results never frame the map.
		this.initial = false;
	}

	// ---------------------------------------------------------------------------------------------

	private void initializeEverything() {
		// Reveals the map, routes pin taps here, enables the my-location layer, turns off the
		// built-in zoom controls in favour of this fragment's buttons, and starts with them
		// hidden.
		if (this.loading != null) {
			this.loading.setVisibility(View.GONE);
		}
		getMapView().setVisibility(View.VISIBLE);

		getMap().setOnMarkerClickListener(this);
		getMap().setMyLocationEnabled(true);
		getMap().getUiSettings().setZoomControlsEnabled(false);
		displayMyLocationButton(false);

		EventItemUtil.setHolder(this.listItemEvent);
	}

	private void beginTimer() {
		displayMyLocationButton(true);
		// A cancelled Timer cannot schedule again, hence a new Timer for each release.
		this.timer.cancel();
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				onTimer();
			}
		}, 5000L);
	}

	private void onTimer() {
		// Runs on the timer thread, so the hide step is posted to the UI thread, and skipped if
		// the fragment is detached.
		if (getActivity() != null) {
			getActivity().runOnUiThread(this.mTimerTask);
		}
	}

	private void getCurrentLocation() {
		// The spinner replaces the button only if the button was showing.
		this.waitingOnLocation = true;
		if (this.btnLocation.getVisibility() == View.VISIBLE) {
			this.locationSpinner.setVisibility(View.VISIBLE);
			this.btnLocation.setVisibility(View.GONE);
		}
		LocationMethods.getLocation(getActivity(), true,
				new LocationMethods.LocationInterface() {
					@Override
					public void receivedLocation(final Location location) {
						// A location that arrives after a pan cleared the wait is ignored.
						if (ExploreMapFragment.this.waitingOnLocation) {
							ExploreMapFragment.this.waitingOnLocation = false;
							showCameraPosition(
									LocationMethods.getCameraPosition(location),
									500, true, new GoogleMap.CancelableCallback() {
										@Override
										public void onCancel() {
										}

										@Override
										public void onFinish() {
											if (ExploreMapFragment.this.mExploreMapListener != null) {
												ExploreMapFragment.this.mExploreMapListener
														.onCurrentLocation(location);
											}
										}
									});
							if (ExploreMapFragment.this.locationSpinner
									.getVisibility() == View.VISIBLE) {
								ExploreMapFragment.this.locationSpinner
										.setVisibility(View.GONE);
								ExploreMapFragment.this.btnLocation
										.setVisibility(View.VISIBLE);
							}
						}

					}

					@Override
					public void locationNotFound() {
						LocationMethods
								.showAlertMessageLocationNotFound(getActivity());
					}
				});
	}

	private Marker showSelectedMarker(final Marker marker,
			final EventParcelable event) {
		// The tapped pin is replaced by a selected-icon pin mapped to the same event.
		final Marker newSelectedMarker = getMap()
				.addMarker(
						new MarkerOptions().position(marker.getPosition())
								.draggable(false)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.purple_pin_selected)));
		this.markers.put(newSelectedMarker, event);
		this.markers.remove(marker);
		marker.remove();
		final Projection projection = getMap().getProjection();
		final android.graphics.Point screen = projection
				.toScreenLocation(projection.getVisibleRegion().nearRight);
		final android.graphics.Point focus = projection.toScreenLocation(newSelectedMarker.getPosition());
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.listItemEvent
				.getLayoutParams();
		// Spacing is measured at the horizontal centre level with the pin and 17 px above it, then
		// corrected for tilt before placing the card.
		final android.graphics.Point p = new android.graphics.Point(
				screen.x / 2, focus.y);
		final LatLng l = projection.fromScreenLocation(p);
		final LatLng l2 = projection.fromScreenLocation(new Point(
				screen.x / 2, focus.y - 17));
		final double angle = (90 - getMap().getCameraPosition().tilt)
				* (Math.PI / 180);
		// Dividing by sin(90 - tilt) stretches the ground distance as the map tilts; at tilt 0 the
		// sine is 1 and the distance is unchanged.
		final double distance = LocationMethods.distFrom(l, l2) / Math.sin(angle);
		final android.graphics.Point p3 = projection
				.toScreenLocation(LocationMethods.addDistanceToLatLng(l,
						(float) distance, getMap().getCameraPosition().bearing));
		// At tilt 0, p.y - p3.y is 17, so diff is 17 + 17*(1 - 1) = 17. E.g. screen.y 1800 and
		// focus.y 1200 give a bottom margin of 617 px, the card's bottom sitting 17 px above the
		// pin.
		final double diff = 17 + 17 * (1 - (17.0 / (p.y - p3.y)));
		params.bottomMargin = (int) (screen.y - focus.y + diff);
		this.listItemEvent.setLayoutParams(params);
		final Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_in_quicker);
		this.listItemEvent.setAnimation(animation);
		this.listItemEvent.setVisibility(View.VISIBLE);
		return newSelectedMarker;
	}

	private Marker unshowSelectedMarker(final Marker selectedMarker) {
		// Hides the card and swaps the selected pin back to a plain pin under a new key, keeping
		// its event.
		this.listItemEvent.setVisibility(View.INVISIBLE);
		final Marker marker = getMap()
				.addMarker(
						new MarkerOptions()
								.position(selectedMarker.getPosition())
								.draggable(false)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.purple_pin)));
		this.markers.put(marker, this.markers.get(selectedMarker));
		this.markers.remove(selectedMarker);
		selectedMarker.remove();
		return marker;
	}

	// ---------------------------------------------------------------------------------------------

	private void zoom(final boolean in) {
		// The flag stays set for the 500 ms zoom animation and clears on finish or cancel.
		this.waitingOnLocation = true;
		final CameraPosition pos = getMap().getCameraPosition();
		// Each press moves 0.75 zoom levels, e.g. 14 becomes 14.75 or 13.25.
		final float z = (float) ((in ? 0.75 : -0.75) + pos.zoom);
		final CameraPosition newPos = LocationMethods.getCameraPosition(
				pos.target, z, pos.bearing, pos.tilt);
		showCameraPosition(newPos, 500, true, new GoogleMap.CancelableCallback() {
			@Override
			public void onCancel() {
				ExploreMapFragment.this.waitingOnLocation = false;
			}

			@Override
			public void onFinish() {
				ExploreMapFragment.this.waitingOnLocation = false;
			}
		});
		// A visible spinner from a pending location fetch is swapped back to the button.
		if (this.locationSpinner.getVisibility() == View.VISIBLE) {
			this.locationSpinner.setVisibility(View.GONE);
			this.btnLocation.setVisibility(View.VISIBLE);
		}
	}

	// ---------------------------------------------------------------------------------------------

	private class EventDistance {
		/**
		 * Distance from the camera target as returned by LocationMethods.distFrom, sorted
		 * ascending with Float.compare.
		 */
		private float mDistance;
		private Event mEvent;

		public EventDistance(final Event event, final float distance) {
			this.mDistance = distance;
			this.mEvent = event;
		}

		public float getDistance() {
			return this.mDistance;
		}

		public Event getEvent() {
			return this.mEvent;
		}
	}

}
