/*
 * Screen for creating a new event or editing an existing one; onCreate picks the mode by whether
 * the base class already holds an event id. Every form field writes straight into the shared Event
 * returned by getEvent(), and each edit adds a server field name to mChangedValues, which
 * patchEvent sends along with the event. Start and end are stored on the event as UTC strings and
 * shown in local time through mTimeZone, which is looked up again whenever the location changes.
 * Saving, deleting and address searching are done by starting services, and their results come
 * back through the onEvent and onEventMainThread callbacks, which re-enable the submit button,
 * close the screen or fill the address suggestions.
 */
package com.dorsator.mubbl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.adapters.AddressAdapter;
import com.dorsator.mubbl.fragments.MubblMapFragment;
import com.dorsator.mubbl.methods.DeviceMethods;
import com.dorsator.mubbl.methods.LocationMethods;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.request.DeleteEventRequest;
import com.dorsator.mubbl.request.GetLocationCollectionRequest;
import com.dorsator.mubbl.request.PatchEventRequest;
import com.dorsator.mubbl.request.PostEventRequest;
import com.dorsator.mubbl.response.LocationCollectionResponse;
import com.dorsator.mubbl.response.LocationResponse;
import com.dorsator.mubbl.response.LocationsSearchResponse;
import com.dorsator.mubbl.service.DeleteEventService;
import com.dorsator.mubbl.service.GetLocationCollectionService;
import com.dorsator.mubbl.service.PatchEventService;
import com.dorsator.mubbl.service.PostEventService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.EventProgress;
import com.dorsator.mubbl.timezone.TimeZone;
import com.dorsator.mubbl.timezone.TimeZoneInterface;
import com.dorsator.mubbl.tracking.MixPanel;
import com.dorsator.mubbl.util.AddressUtils;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.EventHint;
import com.facebook.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener for the date, time, location and submit views, as the map
 * long-click listener that drops a pin, and as the TimeZoneInterface target of the zone lookup
 * started in setLocation.
 */
public class CreateEditEventActivity extends EventActivity implements
		View.OnClickListener, GoogleMap.OnMapLongClickListener, TimeZoneInterface {

	/**
	 * Labels shown in the privacy spinner; position i must line up with position i of
	 * mServerPermissions, because the selected position is used to read the server value.
	 */
	private List<String> mPermissions;
	/**
	 * Server-side privacy values; createEvent defaults to element 0, and setEventViews finds the
	 * spinner position with indexOf on the event's privacy.
	 */
	private List<String> mServerPermissions;
	/**
	 * True after createEvent and false after editEvent; it selects post or patch on submit,
	 * whether typing a title rewrites the hashtag, whether the started-event lock applies, and
	 * which progress message is shown.
	 */
	private boolean mShouldCreateEvent;

	private EditText mEventName;
	private EditText mHashTag;
	private TextView mHashTagStatic;
	private Button mStartDate;
	private View mStartDateButton;
	private Button mStartTime;
	private View mStartTimeButton;
	private Button mEndDate;
	private View mEndDateButton;
	private Button mEndTime;
	private View mEndTimeButton;
	private Spinner mPermissionsSpinner;
	private View mLocationButton;
	private View mSubmitButton;

	private MubblMapFragment mMapFragment;
	private GoogleMap mMap;

	private Location mUserLocation;
	/**
	 * Set only once the user confirms deletion, so the progress dialog shows the deleting message
	 * instead of the updating one.
	 */
	private boolean mDeletingEvent = false;

	/**
	 * Server field names touched during this session, such as "title", "start" or "latitude";
	 * being a set, repeated edits of one field leave a single entry.
	 */
	private Set<String> mChangedValues = new HashSet<String>();

	private AutoCompleteTextView mLocationText;
	/**
	 * Intent of the most recent address search, kept so that a newer keystroke or a chosen
	 * suggestion can stop that search service.
	 */
	private Intent mLocationIntent;
	/**
	 * Makes sure only the first user-location update shows the location button and, for a new
	 * event, fills in the location.
	 */
	private boolean mFirstTime = true;

	/**
	 * Result of validEvent: a success flag plus the message to toast, which is null when the event
	 * is valid.
	 */
	private class ValidEventHint {
		private String mMessage;
		public boolean success;

		public ValidEventHint(boolean success, String message) {
			this.success = success;
			setMessage(message);
		}

		public String getMessage() {
			return mMessage;
		}

		public void setMessage(String message) {
			this.mMessage = message;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is chosen before any findViewById call; an existing event id means editing,
		// and only that layout's delete view is wired up, in editEvent.
		if (super.getEventId() == null)
			setContentView(R.layout.activity_create_edit_event);
		else
			setContentView(R.layout.activity_edit_event);

		mPermissions = Arrays.asList(getResources().getStringArray(
				R.array.EventPermissions));
		mServerPermissions = Arrays.asList(getResources().getStringArray(
				R.array.ServerEventPermissions));

		mEventName = (EditText) findViewById(R.id.eventName);
		mEventName.requestFocus();

		mHashTag = (EditText) findViewById(R.id.eventTag);
		mHashTagStatic = ((TextView) findViewById(R.id.eventTagStatic));
		mLocationText = (AutoCompleteTextView) findViewById(R.id.locationText);
		mStartDate = (Button) findViewById(R.id.startDateSpinner);
		mStartDateButton = findViewById(R.id.startDate);
		mStartTime = (Button) findViewById(R.id.startTimeSpinner);
		mStartTimeButton = findViewById(R.id.startTime);
		mEndDate = (Button) findViewById(R.id.endDateSpinner);
		mEndDateButton = findViewById(R.id.endDate);
		mEndTime = (Button) findViewById(R.id.endTimeSpinner);
		mEndTimeButton = findViewById(R.id.endTime);
		mLocationButton = findViewById(R.id.location);
		mPermissionsSpinner = (Spinner) findViewById(R.id.permissions);
		mMapFragment = (MubblMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_fragment);
		mSubmitButton = findViewById(R.id.submit);

		mLocationText = (AutoCompleteTextView) findViewById(R.id.locationText);
		// The debouncing watcher starts address searches, while the item-click and key listeners
		// apply a chosen or typed address.
		mLocationText.addTextChangedListener(watcher);
		mLocationText.setOnItemClickListener(mOnItemClickHandler);
		mLocationText.setOnKeyListener(mOnKeyDoneHandler);
		mLocationAdapter = new AddressAdapter(getActivity(),
				R.layout.list_item_location);
		mLocationText.setAdapter(mLocationAdapter);

		// Set clear text button
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLocationText.getText().length() > 0) {
					mLocationText.setText("");
					// Clearing the box also clears the event's location name, so validEvent
					// refuses to submit until a new location is chosen.
					getEvent().setLocationName(null);
					mLocationText.setHint(getResources().getString(
							R.string.enter_an_address_for_your_event));
				}
			}
		});

		// By default, we don't show it
		findViewById(R.id.btn_clear).setVisibility(View.GONE);

		// A second watcher whose only job is to show the clear button while the box holds any
		// text.
		mLocationText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Don't need this
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Don't need this
			}

			@Override
			public void afterTextChanged(Editable s) {
				findViewById(R.id.btn_clear).setVisibility(
						s.toString().length() > 0 ? View.VISIBLE : View.GONE);
			}
		});

		// For a new event, createEvent installs a fresh Event before the text and spinner
		// listeners below are attached, and those listeners write into getEvent().
		if (super.getEventId() == null)
			createEvent();
		else
			editEvent();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setClickFunctions();
		setTextListeners();
		setSpinnerAdapters();
		setAutoCompleteAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hides the soft keyboard that the address box may have opened.
		DeviceMethods.dismissKeyboard(mLocationText, getActivity());
	}

	private void setAutoCompleteAdapter() {

	}

	private void setSpinnerAdapters() {
		// The spinner shows the mPermissions labels, and a selection stores the server value found
		// at the same position.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_list_item, R.id.spinner_item_text, mPermissions);
		adapter.setDropDownViewResource(R.layout.spinner_list_dropdown);
		mPermissionsSpinner.setAdapter(adapter);
		mPermissionsSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> spinner,
							View view, int position, long id) {
						// Writes nothing while no event is held; otherwise the matching server
						// value becomes the privacy and "access" is marked as changed.
						if (getEvent() != null) {
							getEvent().setPrivacy(
									mServerPermissions.get(position));
							mChangedValues.add("access");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> spinner) {
					}
				});
	}

	private void setTextListeners() {
		mEventName.addTextChangedListener(new TextWatcher() {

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
				// The hashtag is recomputed on every title change but written into the field only
				// for a new event, so editing an existing title keeps its hashtag. Writing
				// mHashTag fires that field's own watcher, which stores the tag on the event and
				// marks "hashtag" as changed.
				String hashTag = calculateHashTag(s.toString());

				if (mShouldCreateEvent) {
					mHashTag.setText(hashTag);
				}

				getEvent().setTitle(s.toString());
				mChangedValues.add("title");
			}
		});

		// The filter blocks any insertion that would leave the text other than '#' followed by
		// ASCII letters and digits.
		mHashTag.setFilters(new InputFilter[] { new HashtagFilter() });
		mHashTag.addTextChangedListener(new TextWatcher() {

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
				getEvent().setHashtag(s.toString());
				mChangedValues.add("hashtag");
			}
		});
	}

	/**
	 * Prefixes '#' and appends each space-separated word after stripping everything except ASCII
	 * letters and digits; for example "Bob's Party 2!" becomes "#BobsParty2". A null or empty
	 * title gives "".
	 */
	private String calculateHashTag(String title) {
		String hashTag;

		if (title == null || title.equals(""))
			hashTag = "";
		else {
			String[] hashParts = title.split(" ");
			// String.split drops trailing empty strings, so a title made only of spaces yields
			// zero parts and an empty hashtag.
			if (hashParts.length == 0)
				hashTag = "";
			else {
				hashTag = "#";
				for (String s : hashParts) {
					// A title made only of punctuation, such as "!!", leaves just "#", which
					// validEvent rejects because it requires at least one letter or digit after
					// '#'.
					hashTag += s.replaceAll("[^A-Za-z0-9 ]", "");
				}
			}
		}

		return hashTag;
	}

	/**
	 * For each date and time field, both the label button and the surrounding view go to onClick,
	 * which treats either one as the same target.
	 */
	private void setClickFunctions() {
		mStartDate.setOnClickListener(this);
		mStartDateButton.setOnClickListener(this);
		mStartTime.setOnClickListener(this);
		mStartTimeButton.setOnClickListener(this);
		mEndDate.setOnClickListener(this);
		mEndDateButton.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mEndTimeButton.setOnClickListener(this);
		mLocationButton.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);
	}

	/**
	 * Loads the existing event through the base class; receivedEvent fills the form once an Event
	 * arrives. For editing, the map is only configured and no user location is applied.
	 */
	private void editEvent() {
		// Query
		super.queryEvent();

		// Set whether it's a new event or not
		mShouldCreateEvent = false;

		// Set up the map
		mMapFragment.setMapReadyListener(new MubblMapFragment.MubblMapListener() {

			@Override
			public void onMapReady() {
				setUpMapIfNeeded(false);
			}

			@Override
			public void onCameraChangeFinish(int token) {

			}

			@Override
			public void onCameraChangeCancel(int token) {

			}
		});

		// The delete view exists only in the edit layout that onCreate chose for this mode.
		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteEvent();
			}
		});
	}

	/**
	 * The message depends on the member count: more than one member shows the unsubscribe text,
	 * otherwise the delete text with the title. Only OK sets mDeletingEvent and starts the
	 * service; the screen closes once DeleteEventService reports Completed in onEventMainThread.
	 */
	private void deleteEvent() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.delete_event_)
				.setMessage(
						getEvent().getNumMembers() > 1 ? getString(R.string.unsubscribe_event_message)
								: getString(R.string.delete_event_message, getEvent()
										.getTitle()))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Start the delete service
								mDeletingEvent = true;
								Intent intent = new Intent(getActivity(),
										DeleteEventService.class);
								intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
										new DeleteEventRequest(getEvent()));
								startService(intent);
							}
						}).setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Starts a blank Event with the first server privacy value and marked active; the location is
	 * filled in later from the first user-location update.
	 */
	private void createEvent() {
		mShouldCreateEvent = true;
		super.setEvent(new Event());
		getEvent().setPrivacy(mServerPermissions.get(0));
		getEvent().setIsActive(true);

		// Set up the map
		mMapFragment.setMapReadyListener(new MubblMapFragment.MubblMapListener() {

			@Override
			public void onMapReady() {
				setUpMapIfNeeded(true);
			}

			@Override
			public void onCameraChangeFinish(int token) {

			}

			@Override
			public void onCameraChangeCancel(int token) {

			}
		});
	}

	/**
	 * Fetches the map only once. If getMap returns null, mMap stays null so a later call, such as
	 * the one in setLocation, can try again.
	 */
	private void setUpMapIfNeeded(boolean checkLocation) {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null && mMapFragment != null) {
			mMap = mMapFragment.getMap();
			if (mMap != null) {
				setUpMap(checkLocation);
			}
		}
	}

	/**
	 * Turns off the built-in controls and sends long presses to onMapLongClick, which pins a
	 * location.
	 */
	private void setUpMap(boolean checkLocation) {
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);

		mMap.setOnMapLongClickListener(this);
	}

	/**
	 * Zone used to convert between the UTC strings stored on the event and the local Calendars
	 * shown; it starts as a new TimeZone and is replaced after every lookup.
	 */
	private TimeZone mTimeZone = new TimeZone();

	/**
	 * Starts a zone lookup for the event's location, then stores the event and fills the views.
	 * Unlike gotTimeZoneForLocation, this callback does not shift the stored times; it only
	 * replaces the zone and redraws the dates.
	 */
	@Override
	public void receivedEvent(final Event event) {
		TimeZone.getTimeZoneForLocation(
				EventMethods.getLocationFromEvent(event),
				new TimeZoneInterface() {

					@Override
					public void gotTimeZoneForLocation(TimeZone timeZone) {
						mTimeZone = timeZone;
						setDateTime();
					}
				});

		// The event must be set before setEventViews runs, because setDateTime and setLocation
		// read getEvent().
		this.setEvent(event);

		setEventViews(event);
	}

	/**
	 * Setting the text fields fires their watchers, so "title", "hashtag" and, through
	 * setLocation, the three location fields are already in mChangedValues before the user edits
	 * anything. Because the box now holds the saved name, setLocation keeps that name instead of
	 * looking one up.
	 */
	private void setEventViews(Event event) {
		mEventName.setText(event.getTitle());
		mHashTag.setText(event.getHashtag());
		mHashTagStatic.setText(event.getHashtag());
		setDateTime();
		mPermissionsSpinner.setSelection(mServerPermissions.indexOf(getEvent()
				.getPrivacy()));
		mLocationText.setText(event.getLocationName());
		this.setLocation(new LatLng(event.getLatitude(), event.getLongitude()),
				true);
	}

	/**
	 * Shows start and end in mTimeZone's local time. Unlike setDateFields, it leaves a label
	 * untouched when its value is missing and does nothing at all while mTimeZone is null.
	 */
	private void setDateTime() {
		if (mTimeZone != null) {
			Calendar start = mTimeZone.convertFromUtc(DateTime
					.stringToCalendar(getEvent().getStart()));
			Calendar end = mTimeZone.convertFromUtc(DateTime
					.stringToCalendar(getEvent().getEnd()));

			if (start != null) {
				mStartDate.setText(DateTime.getUserDateFormat(getActivity())
						.format(start.getTime()));
				mStartTime.setText(DateTime.getUserTimeFormat(getActivity())
						.format(start.getTime()));
			}
			if (end != null) {
				mEndDate.setText(DateTime.getUserDateFormat(getActivity())
						.format(end.getTime()));
				mEndTime.setText(DateTime.getUserTimeFormat(getActivity())
						.format(end.getTime()));
			}
		}
	}

	/**
	 * The up arrow closes the screen through finish, which also plays the slide-out animation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mStartDate || v == mStartDateButton) {
			clickStartDate();
		} else if (v == mStartTime || v == mStartTimeButton) {
			clickStartTime();
		} else if (v == mEndDate || v == mEndDateButton) {
			clickEndDate();
		} else if (v == mEndTime || v == mEndTimeButton) {
			clickEndTime();
		} else if (v == mLocationButton) {
			setLocationToUserLocation();
		} else if (v == mSubmitButton) {
			submitEvent();
		}
	}

	/**
	 * Any exception thrown while validating or starting the service becomes a generic error toast.
	 */
	private void submitEvent() {
		try {
			if (mShouldCreateEvent) {
				postEvent();
			} else {
				patchEvent();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.submit_event_error, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Starts a zone lookup whose answer, in gotTimeZoneForLocation, shifts the event times, then
	 * stores the coordinates. A non-empty box supplies the location name; otherwise the name is
	 * found by reverse lookup. Marks the three location fields as changed, optionally moves the
	 * camera, and redraws one purple pin.
	 */
	private void setLocation(LatLng location, boolean goToLocation) {
		TimeZone.getTimeZoneForLocation(
				LocationMethods.getLocation(location.latitude,
						location.longitude), this);

		getEvent().setLatitude(location.latitude);
		getEvent().setLongitude(location.longitude);

		try {
			if (mLocationText.length() > 0) {
				getEvent().setLocationName(mLocationText.getText().toString());
			} else {
				// Submit stays disabled until the reverse lookup answers; the listener re-enables
				// it whether or not an address was found.
				mSubmitButton.setEnabled(false);

				AddressUtils.getAddressFromLatLong(getContext(),
						location.latitude, location.longitude,
						new AddressUtils.AddressReceivedListener() {

							@Override
							public void addressReceived(String address) {
								mSubmitButton.setEnabled(true);

								if (address != null && address.length() > 0) {
									getEvent().setLocationName(address);
									// Setting the text also fires the search watcher, which
									// schedules an address search for this text.
									mLocationText.setText(address);
								} else {
									mLocationText.setText("");
									mLocationText.setHint(getResources()
											.getString(
													R.string.enter_an_address_for_your_event));
								}
							}
						});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		mChangedValues.add("latitude");
		mChangedValues.add("longitude");
		mChangedValues.add("location_name");

		if (goToLocation)
			mMapFragment.showPosition(location, 0);

		// setUpMapIfNeeded is called here because a location can arrive before the map reported
		// ready.
		setUpMapIfNeeded(false); // the location may come before the map reported ready
		if (mMap == null)
			return;
		// clear removes the previous pin so only one marker is ever shown.
		mMap.clear();
		mMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.purple_pin)).draggable(false)
				.position(location));
	}

	/**
	 * The location name comes from whatever the box holds when setLocation runs; the box is then
	 * overwritten with address.toString(), which fires the search watcher again.
	 */
	protected void setLocation(LocationResponse address) {
		setLocation(new LatLng(address.getLatitude(), address.getLongitude()),
				true);
		mLocationText.setText(address.toString());

		// Timer runs its task on a background thread, so the dismissal is posted to the UI thread
		// 2000 ms later.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mLocationText.dismissDropDown();
					}
				});
			}
		}, 2000);
	}

	/**
	 * Keeps the end's date and replaces its hour and minute; for example, an end of 18:00 and a
	 * pick of 21:30 give 21:30:00.000 local time on the same day. Without an end yet, today's date
	 * is used. A rejected pick restores the labels through setDateFields; an accepted one is
	 * converted to UTC before storing.
	 */
	private void clickEndTime() {
		DateTime.showTimePicker(getActivity(), mEndTime,
				new DateTime.DateTimeSetListener() {

					@Override
					public void onDateTimeSet(Calendar calendar,
							String calendarText) {

						Calendar start = mTimeZone.convertFromUtc(DateTime
								.stringToCalendar(getEvent().getStart()));
						Calendar end = mTimeZone.convertFromUtc(DateTime
								.stringToCalendar(getEvent().getEnd()));

						if (end == null) {
							end = Calendar.getInstance();
						}

						end.set(Calendar.HOUR_OF_DAY,
								calendar.get(Calendar.HOUR_OF_DAY));
						end.set(Calendar.MINUTE,
								calendar.get(Calendar.MINUTE));
						end.set(Calendar.SECOND, 0);
						end.set(Calendar.MILLISECOND, 0);

						// With no start yet, only the before-now check can fail, because
						// Calendar.before returns false for a null argument.
						Result isValid = validEndDate(start, end);

						if (!isValid.result) {
							Toast.makeText(getActivity(), isValid.reason,
									Toast.LENGTH_SHORT).show();
							setDateFields();
						} else {
							end = mTimeZone.convertToUtc(end);
							getEvent().setEnd(DateTime.calendarToString(end));

							mChangedValues.add("end");
						}
					}
				});
	}

	private void clickStartTime() {
		// An existing event whose start has passed cannot have its start changed, so the picker
		// never opens.
		final boolean hasEventAlreadyStarted = hasEventAlreadyStarted();
		if (hasEventAlreadyStarted) {
			return;
		}

		DateTime.showTimePicker(getActivity(), mStartTime,
				new DateTime.DateTimeSetListener() {

					@Override
					public void onDateTimeSet(Calendar calendar,
							String calendarText) {

						Calendar start = mTimeZone.convertFromUtc(DateTime
								.stringToCalendar(getEvent().getStart()));

						if (start == null) {
							start = Calendar.getInstance();
						}

						start.set(Calendar.HOUR_OF_DAY,
								calendar.get(Calendar.HOUR_OF_DAY));
						start.set(Calendar.MINUTE,
								calendar.get(Calendar.MINUTE));
						start.set(Calendar.SECOND, 0);
						start.set(Calendar.MILLISECOND, 0);

						// After the start is stored in UTC, the end is compared in UTC too. If it
						// is missing or earlier, it becomes start plus one hour; for example,
						// start 20:00 and end 19:00 give end 21:00.
						Result isValid = validStartDate(start);

						if (!isValid.result) {
							Toast.makeText(getActivity(), isValid.reason,
									Toast.LENGTH_SHORT).show();
							setDateFields();
						} else {
							start = mTimeZone.convertToUtc(start);
							getEvent()
									.setStart(DateTime.calendarToString(start));

							Calendar end = DateTime.stringToCalendar(getEvent()
									.getEnd());
							if (end == null || start.after(end)) {
								end = DateTime.copyDate(start);
								end.add(Calendar.HOUR_OF_DAY, 1);

								getEvent().setEnd(DateTime.calendarToString(end));
							}

							setDateFields();

							mChangedValues.add("start");
						}
					}
				});
	}

	/**
	 * Applies only to existing events: returns true, after a toast, when the stored start in local
	 * time is earlier than one minute ago.
	 */
	private boolean hasEventAlreadyStarted() {
		if (!mShouldCreateEvent) {
			Calendar start = mTimeZone.convertFromUtc(DateTime
					.stringToCalendar(getEvent().getStart()));
			Calendar now = Calendar.getInstance();
			now.add(Calendar.MINUTE, -1);

			if (start != null && start.before(now)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.cannot_change_start_after_event_begin),
						Toast.LENGTH_SHORT).show();
				return true;
			}
		}

		return false;
	}

	/**
	 * Replaces the end's year, month and day of year while keeping its time. DAY_OF_YEAR is set
	 * last together with YEAR, so it decides the resulting date.
	 */
	private void clickEndDate() {
		DateTime.showDatePicker(getActivity(), mEndDate,
				new DateTime.DateTimeSetListener() {

					@Override
					public void onDateTimeSet(Calendar calendar,
							String calendarText) {

						Calendar start = mTimeZone.convertFromUtc(DateTime
								.stringToCalendar(getEvent().getStart()));
						Calendar end = mTimeZone.convertFromUtc(DateTime
								.stringToCalendar(getEvent().getEnd()));

						if (end == null) {
							end = Calendar.getInstance();
						}

						end.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
						end.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
						end.set(Calendar.DAY_OF_YEAR,
								calendar.get(Calendar.DAY_OF_YEAR));
						end.set(Calendar.SECOND, 0);
						end.set(Calendar.MILLISECOND, 0);

						Result isValid = validEndDate(start, end);

						if (!isValid.result) {
							Toast.makeText(getActivity(), isValid.reason,
									Toast.LENGTH_SHORT).show();
							setDateFields();
						} else {
							getEvent()
									.setEnd(DateTime.calendarToString(mTimeZone
											.convertToUtc(end)));

							mChangedValues.add("end");
						}
					}
				});
	}

	/**
	 * Without a stored start, it begins from now with the minute passed through DateTime.roundUp
	 * with a step of 15, then applies the picked date and zeroes seconds and milliseconds.
	 */
	private void clickStartDate() {
		final boolean hasEventAlreadyStarted = hasEventAlreadyStarted();
		if (hasEventAlreadyStarted) {
			return;
		}

		DateTime.showDatePicker(getActivity(), mStartDate,
				new DateTime.DateTimeSetListener() {

					@Override
					public void onDateTimeSet(Calendar calendar,
							String calendarText) {

						Calendar start = mTimeZone.convertFromUtc(DateTime
								.stringToCalendar(getEvent().getStart()));

						if (start == null) {
							start = Calendar.getInstance();
							start.set(Calendar.MINUTE,
									DateTime.roundUp(
											start.get(Calendar.MINUTE), 15));
						}

						start.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
						start.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
						start.set(Calendar.DAY_OF_YEAR,
								calendar.get(Calendar.DAY_OF_YEAR));
						start.set(Calendar.SECOND, 0);
						start.set(Calendar.MILLISECOND, 0);

						Result isValid = validStartDate(start);

						if (!isValid.result) {
							Toast.makeText(getActivity(), isValid.reason,
									Toast.LENGTH_SHORT).show();
							setDateFields();
						} else {
							start = mTimeZone.convertToUtc(start);
							getEvent()
									.setStart(DateTime.calendarToString(start));

							// With no end, the end becomes start plus one hour. If the end is
							// earlier, it is first moved to the start's day of year with its own
							// time kept, and falls back to start plus one hour only if still
							// earlier; for example, start at 20:00 and end at 19:00 gives end at
							// 21:00 on the start's day.
							Calendar end = DateTime.stringToCalendar(getEvent()
									.getEnd());
							if (end == null) {
								end = DateTime.copyDate(start);
								end.add(Calendar.HOUR_OF_DAY, 1);

								getEvent().setEnd(DateTime.calendarToString(end));
							} else {
								if (start.after(end)) {
									end.set(Calendar.DAY_OF_YEAR,
											start.get(Calendar.DAY_OF_YEAR));

									if (start.after(end)) {
										end = DateTime.copyDate(start);
										end.add(Calendar.HOUR_OF_DAY, 1);
									}

									getEvent().setEnd(DateTime.calendarToString(end));
								}
							}

							setDateFields();

							mChangedValues.add("start");
						}
					}
				});
	}

	/**
	 * Redraws all four labels from the stored UTC values in mTimeZone and blanks a pair when its
	 * value is missing. It is used to undo a rejected pick and to show an end that a start change
	 * moved.
	 */
	protected void setDateFields() {
		Calendar start = mTimeZone.convertFromUtc(DateTime
				.stringToCalendar(getEvent().getStart()));
		Calendar end = mTimeZone.convertFromUtc(DateTime
				.stringToCalendar(getEvent().getEnd()));

		if (start != null) {
			String startDateText = DateTime.getUserDateFormat(getActivity())
					.format(start.getTime());
			String startTimeText = DateTime.getUserTimeFormat(getActivity())
					.format(start.getTime());

			mStartDate.setText(startDateText);
			mStartTime.setText(startTimeText);
		} else {
			mStartDate.setText("");
			mStartTime.setText("");
		}
		if (end != null) {
			String endDateText = DateTime.getUserDateFormat(getActivity())
					.format(end.getTime());
			String endTimeText = DateTime.getUserTimeFormat(getActivity())
					.format(end.getTime());

			mEndDate.setText(endDateText);
			mEndTime.setText(endTimeText);
		} else {
			mEndDate.setText("");
			mEndTime.setText("");
		}
	}

	/**
	 * Outcome of a date check: the toast text and whether the value is accepted, with the text
	 * empty when it is.
	 */
	private static class Result {
		public String reason;
		public boolean result;

		public Result(String reason, boolean result) {
			this.reason = reason;
			this.result = result;
		}
	}

	/**
	 * The end must not be earlier than the current instant, with no grace period, and not earlier
	 * than the start; when both fail, the before-now message is returned.
	 */
	private Result validEndDate(Calendar start, Calendar end) {
		Calendar now = Calendar.getInstance();
		if (end.before(now)) {
			return new Result(getResources().getString(R.string.end_before_now),
					false);
		} else if (end.before(start)) {
			return new Result(getResources().getString(
					R.string.start_after_end), false);
		}

		return new Result("", true);
	}

	/**
	 * Allows a start up to about a minute in the past: at 14:05:37 the cutoff is 14:04:00, so
	 * 14:04 is accepted and 14:03 is rejected.
	 */
	private Result validStartDate(Calendar start) {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MINUTE, -1);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		if (start.before(now) && !start.equals(now)) {
			return new Result(getResources().getString(
					R.string.start_before_now), false);
		}

		return new Result("", true);
	}

	/**
	 * On valid input, submit is disabled so a second tap cannot post again; onEventMainThread
	 * re-enables it when PostEventService reports Completed.
	 */
	private void postEvent() {
		ValidEventHint valid = validEvent();

		if (valid.success) {
			mSubmitButton.setEnabled(false);

			Intent intent = new Intent(this, PostEventService.class);
			intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new PostEventRequest(
					getEvent()));
			startService(intent);
			MixPanel.getInstance(getActivity()).trackAction(
					new MixPanel.Action(MixPanel.Action.ActionType.CreateEvent, null));
		} else {
			Toast.makeText(getContext(), valid.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Checks title, hashtag, start, end and location name in that order and returns the first
	 * failure. The hashtag needs '#' plus at least one letter or digit, so a bare "#" passes
	 * HashtagFilter but fails here.
	 */
	private ValidEventHint validEvent() {
		Event event = getEvent();

		if (event.getTitle() == null || event.getTitle().equals("")) {
			return new ValidEventHint(false, "Please enter a title for this event.");
		} else if (event.getHashtag() == null || event.getHashtag().equals("")
				|| !event.getHashtag().matches("^\\#[a-zA-Z0-9]+$")) {
			return new ValidEventHint(false, "Please enter a valid hashtag for this event.");
		} else if (event.getStart() == null || event.getStart().equals("")) {
			return new ValidEventHint(false, "Please choose a start date for this event.");
		} else if (event.getEnd() == null || event.getEnd().equals("")) {
			return new ValidEventHint(false, "Please choose an end date for this event.");
		} else if (event.getLocationName() == null || event.getLocationName().length() == 0) {
			return new ValidEventHint(false, "Please choose a location for this event.");
		}

		return new ValidEventHint(true, null);
	}

	/**
	 * Works like postEvent, but also sends the names in mChangedValues as an array with the event.
	 */
	private void patchEvent() {
		ValidEventHint valid = validEvent();
		if (valid.success) {
			mSubmitButton.setEnabled(false);

			Intent intent = new Intent(this, PatchEventService.class);
			intent.putExtra(
					"com.dorsator.mubbl.EXTRA_REQUEST",
					new PatchEventRequest(getEvent(), mChangedValues
							.toArray(new String[] {})));
			startService(intent);
			MixPanel.getInstance(getActivity()).trackAction(
					new MixPanel.Action(MixPanel.Action.ActionType.UpdateEvent, null));
		} else {
			Toast.makeText(getContext(), valid.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * On Completed, a post or patch re-enables submit, and a delete returns RESULT_OK with DELETED
	 * set to true and closes the screen. Services are matched by name. Any other status goes to
	 * the base handler and the progress dialog is hidden.
	 */
	@Override
	public void onEventMainThread(RequestServiceStatus requestServiceStatus) {
		if (requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed) {
			if (requestServiceStatus.getServiceName().equals(
					PostEventService.getName())
					|| requestServiceStatus.getServiceName().equals(
							PatchEventService.getName())) {
				mSubmitButton.setEnabled(true);
			} else if (requestServiceStatus.getServiceName().equals(
					DeleteEventService.getName())) {
				Intent data = new Intent();
				data.putExtra("DELETED", true);
				setResult(RESULT_OK, data);
				finish();
				MixPanel.getInstance(getActivity()).trackAction(
						new MixPanel.Action(MixPanel.Action.ActionType.DeleteEvent,
								null));
			}
		} else {
			super.onEventMainThread(requestServiceStatus);
			hideProgressDialog();
		}
	}

	/**
	 * Created opens the details screen with the new event's id, title and owner before closing;
	 * Updated only toasts and closes. Other actions are ignored.
	 */
	@Override
	public void onEventMainThread(EventHint hint) {
		switch (hint.action) {
		case Created:
			Intent intent = new Intent(getActivity(),
					EventDetailsActivity.class);
			intent.putExtra("eventid", hint.event.getEventID());
			intent.putExtra("title", hint.event.getTitle());
			intent.putExtra("eventownerid", hint.event.getEventOwnerID());

			startActivity(intent);
			Toast.makeText(this, "Event created!", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case Updated:
			Toast.makeText(this, "Event updated!", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	/**
	 * Message priority: creating for a new event, otherwise deleting once deletion was confirmed,
	 * otherwise updating.
	 */
	public void onEventMainThread(EventProgress eventProgress) {
		switch (eventProgress.getProgressType()) {
		case Start:
			showProgressDialog(mShouldCreateEvent ? R.string.creating_event_
					: mDeletingEvent ? R.string.deleting_event_
							: R.string.updating_event_);
			break;
		case End:
			hideProgressDialog();
			break;
		}
	}

	private AddressAdapter mLocationAdapter;

	/**
	 * Search results arrive in this shape; each one is converted to LocationResponse so a single
	 * adapter type serves every source.
	 */
	public void onEvent(ArrayList<LocationsSearchResponse> response) {
		ArrayList<LocationResponse> responses = new ArrayList<LocationResponse>();
		for (LocationsSearchResponse search : response) {
			responses.add(convert(search));
		}
		setAutoCompleteLocations(responses);
	}

	/**
	 * Copies address, coordinates, id and name; the media count is set to 0 and the event id to
	 * null.
	 */
	private static LocationResponse convert(LocationsSearchResponse response) {
		LocationResponse loc = new LocationResponse();
		loc.setAddress(response.getAddress());
		loc.setLatitude(response.getLatitude());
		loc.setLongitude(response.getLongitude());
		loc.setLocationId(response.getLocationId());
		loc.setName(response.getName());
		loc.setNumMedia(0.00);
		loc.setEventId(null);
		return loc;
	}

	protected Context getContext() {
		return this;
	}

	/**
	 * Debounces address search. Each change stops any running search service, cancels the pending
	 * timer and schedules a new search 750 ms later on the UI thread, so typing "Par" quickly
	 * sends one search instead of three. An empty box clears suggestions immediately.
	 */
	private final TextWatcher watcher = new TextWatcher() {

		private Timer mTypingTimer;

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(final CharSequence s, int start,
				int before, int count) {

			if (mLocationIntent != null) {
				getActivity().stopService(mLocationIntent);
			}

			if (mTypingTimer != null) {
				mTypingTimer.cancel();
			}

			// Search only after the user has stopped typing for a moment
			mTypingTimer = new Timer();
			mTypingTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mLocationIntent = new Intent(getActivity(),
									GetLocationCollectionService.class);
							mLocationIntent
									.putExtra(
											"com.dorsator.mubbl.EXTRA_REQUEST",
											new GetLocationCollectionRequest(s
													.toString()));
							getActivity().startService(mLocationIntent);

							// Clearing the reference after firing means the next change does not
							// cancel a timer that has already run.
							mTypingTimer = null;
						}
					});
				}
			}, 750);

			if (s.length() == 0) {
				mLocationAdapter.clear();
			}
		}
	};

	/**
	 * Posts to the UI thread, so it can be called from any thread. A non-empty list replaces the
	 * adapter's source; a null or empty one clears it. Failures are only printed.
	 */
	protected void setAutoCompleteLocations(final List<LocationResponse> addresses) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (addresses != null && addresses.size() > 0) {
						mLocationAdapter.setSource(addresses);
					} else {
						mLocationAdapter.clear();
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stops any search still running so late results do not replace the list, applies the chosen
	 * LocationResponse and hides the keyboard.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int pos,
				long id) {
			try {
				if (mLocationIntent != null) {
					getActivity().stopService(mLocationIntent);
				}

				LocationResponse address = (LocationResponse) adapter
						.getItemAtPosition(pos);
				setLocation(address);

				DeviceMethods.dismissKeyboard(mLocationText, getActivity());
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	};

	/**
	 * Enter tries three sources in order: the first suggestion; failing that, a geocoder search of
	 * the typed text, of which only the first hit's coordinates are used; and, for an empty box,
	 * the user's own location. It returns false so the key still reaches other handlers.
	 */
	private final View.OnKeyListener mOnKeyDoneHandler = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					// if we have an address in the box, use it for the map
					// position
					if (mLocationText.getText().toString().length() > 0
							&& !mLocationAdapter.isEmpty()
							&& mLocationAdapter.getCount() > 0) {
						LocationResponse location = (LocationResponse) mLocationAdapter
								.getItem(0);
						if (location != null)
							setLocation(location);
					} else if (mLocationText.getText().toString().length() > 0) {
						List<Address> response = LocationMethods
								.getLocationBySearch(
										getActivity(),
										mLocationText.getText().toString());

						if (response != null && response.size() > 0) {
							Address address = response.get(0);
							if (address != null) {
								LocationResponse loc = new LocationResponse();
								loc.setLatitude(address.getLatitude());
								loc.setLongitude(address.getLongitude());

								setLocation(loc);
							}
						}
					} else {
						setLocationToUserLocation();
					}
					mLocationText.dismissDropDown();
					DeviceMethods.dismissKeyboard(mLocationText, getActivity());

					break;
				default:
					break;
				}
			}
			return false;
		}
	};

	/**
	 * Every close, including those after save or delete, plays the slide-left animation.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(R.anim.slide_in_left_list,
				R.anim.slide_out_right_list);
	}

	@Override
	protected void onFacebookLinked(Session session) {

	}

	/**
	 * Clearing the box makes setLocation look up the pin's address by reverse lookup, and
	 * goToLocation is false, so the camera stays where it is.
	 */
	@Override
	public void onMapLongClick(LatLng location) {
		mLocationText.setText("");
		mLocationText.setHint(getResources().getString(R.string.PinLocation));
		setLocation(location, false);
	}

	/**
	 * Another result shape from the search service, sent to the same adapter path.
	 */
	public void onEvent(LocationCollectionResponse locationCollectionResponse) {
		setAutoCompleteLocations(locationCollectionResponse.getItems());
	}

	/**
	 * Array-shaped results are copied into a list for the same adapter path.
	 */
	public void onEvent(LocationResponse[] responseArray) {
		ArrayList<LocationResponse> responses = new ArrayList<LocationResponse>();
		for (LocationResponse response : responseArray) {
			responses.add(response);
		}
		setAutoCompleteLocations(responses);
	}

	/**
	 * Before adopting the new zone, it shifts the event's stored times from the old zone to the
	 * new one through EventMethods.convertToNewTimeZone, then redraws the dates. The shift is
	 * skipped while mTimeZone is null.
	 */
	@Override
	public void gotTimeZoneForLocation(TimeZone timeZone) {
		if (mTimeZone != null) {
			EventMethods.convertToNewTimeZone(getEvent(), mTimeZone,
					timeZone);
		}
		mTimeZone = timeZone;
		setDateTime();
	}

	/**
	 * Every update is stored for the location button; only the first shows that button and, for a
	 * new event, uses it as the event location.
	 */
	public void onEvent(MubblLocationActivity.UpdatedLocation updatedLocation) {
		mUserLocation = updatedLocation.getLocation();

		if (mFirstTime) {
			mFirstTime = false;
			mLocationButton.setVisibility(View.VISIBLE);

			if (mShouldCreateEvent)
				setLocationToUserLocation();
		}
	}

	/**
	 * The box is emptied so setLocation takes the name from reverse lookup. Without a known
	 * location, the name is cleared, so validation asks the user to choose one.
	 */
	private void setLocationToUserLocation() {
		mLocationText.setText("");
		if (mUserLocation != null) {
			mLocationText.setHint(getResources().getString(
					R.string.CurrentLocation));
			setLocation(new LatLng(mUserLocation.getLatitude(), mUserLocation
					.getLongitude()), true);
		} else {
			getEvent().setLocationName(null);
			mLocationText.setHint(getResources().getString(
					R.string.enter_an_address_for_your_event));
		}
	}

	/**
	 * Builds the text as it would look after the edit: the destination before dstart, the inserted
	 * source slice, then the destination from dend. Typing "c" into "#ab" gives "#abc", which
	 * matches, so null keeps the input; "!" gives "#ab!", and returning "" drops the insertion.
	 * For a pure deletion the source is already empty, so returning "" still lets the deletion
	 * through.
	 */
	private class HashtagFilter implements InputFilter {

		private Pattern mHashtagPattern = Pattern
				.compile("^\\#[a-zA-Z0-9]*$");

		public HashtagFilter() {
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned destination, int dstart, int dend) {
			String destinationText = destination.toString();
			String resultingText = destinationText.substring(0, dstart)
					+ source.subSequence(start, end)
					+ destinationText.substring(dend);

			if (!mHashtagPattern.matcher(resultingText).matches()) {
				return "";
			}

			return null;
		}
	}
}
