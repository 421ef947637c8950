/*
 * Hosts the app's main screen: a three-page pager (explore, friends activity, user details) driven
 * by tab views, plus a messages panel and a settings panel that open over it behind a shared fade
 * frame. onCreate wires the pager, tabs and panel listeners, routes shared-event deep links,
 * checks Google Play services, registers for GCM, starts the auto-sync upload and may prompt for
 * feedback. Between onCreate and onDestroy the activity observes the notification manager and
 * Settings, refreshing the unread badge, the auto-sync switch and the auto-sync menu item on the
 * UI thread. The onEventMainThread handlers switch tabs, close the messages panel and complete the
 * Facebook token upload started by onFacebookLinked.
 */
package com.dorsator.mubbl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.eventbus.MainActivityEventAction;
import com.dorsator.mubbl.facebook.FacebookSignInActivity;
import com.dorsator.mubbl.fragments.ExploreFragment;
import com.dorsator.mubbl.fragments.FriendsActivityFragment;
import com.dorsator.mubbl.fragments.MessagesFragment;
import com.dorsator.mubbl.fragments.UserDetailsFragment;
import com.dorsator.mubbl.managers.SignInManager;
import com.dorsator.mubbl.methods.DeviceMethods;
import com.dorsator.mubbl.methods.LocationMethods;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.request.GcmRegisterRequest;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.request.UpdateAutoSyncEventsRequest;
import com.dorsator.mubbl.service.GcmService;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.UpdateAutoSyncEventsService;
import com.dorsator.mubbl.service.progress.PostTokenProgress;
import com.dorsator.mubbl.tracking.MixPanel;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.LoaderHint;
import com.dorsator.mubbl.util.MenuUtils;
import com.dorsator.mubbl.util.Settings;
import com.dorsator.mubbl.views.DisableableViewPager;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.jraf.android.backport.switchwidget.Switch;
import org.springframework.http.HttpStatus;

/**
 * Acts as ExploreFragment's map listener, which turns pager swiping on and off, and as an Observer
 * of the notification manager and Settings.
 */
public class MainActivity extends HockeyActivity implements ExploreFragment.ExploreViewListener, Observer {

    /**
     * Swiping is turned off while the explore map shows on page 0, so drags reach the map instead
     * of changing pages.
     */
    private DisableableViewPager mPager;
    private FragmentAdapter mAdapter;
    private View mExploreTab;
    private View mFriendsTab;
    private View mMeTab;
    /**
     * Holds the tab view currently marked selected; both the tab click listener and the page
     * change listener move this mark so the highlight follows the visible page.
     */
    private View mSelectedTab;
    /**
     * Badge text holds the unread count as digits, or nothing when there are no messages; the
     * messages button reads it to decide whether to open the panel.
     */
    private TextView mBubblText;
    private Switch mAutoSyncSwitch;
    /**
     * Kept from onCreateOptionsMenu so updateSettings can rebuild the auto-sync item later.
     */
    private Menu mMenu;
    /**
     * Set to true only when the Play services check in onCreate succeeds.
     */
    private boolean mGooglePlayServicesAvailable;
    /**
     * True while the settings slide-out animation runs, so repeated hide requests do not start a
     * second one.
     */
    private boolean mHidingSettings;

    /**
     * Request code for UserSettingsActivity, matched in onActivityResult.
     */
    private static final int SETTINGS = 1;

    /**
     * Boolean extras read in both onCreate and onNewIntent; when set, the matching panel opens 200
     * ms later.
     */
    public static final String SHOW_SETTINGS = "SHOW_SETTINGS";
    public static final String SHOW_MESSAGES = "SHOW_MESSAGES";

	/**
	 * Created lazily by FragmentAdapter.getItem and cached here; exploreFrag is also used to hide
	 * the keyboard and to query the map state, and it is null until the pager first asks for page
	 * 0.
	 */
	private ExploreFragment exploreFrag;
	private FriendsActivityFragment friendsActivityFrag;
	private UserDetailsFragment userDetailsFrag;
    private ImageView actionMessages;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, false, true);

        setContentView(R.layout.activity_main);

        Uri intentData = this.getIntent().getData();

        // Testing for deep-link here
        if (intentData != null && intentData.toString().contains("events/share")) {
            SignInManager signInMgr = SignInManager.getInstance(this);

            // User logged in
            if (signInMgr.isSignedIn()) {

                Intent intent = new Intent(this, EventDetailsActivity.class);
                // The event id is the last path segment, so a link ending in events/share/42 opens
                // event 42.
                intent.putExtra("eventid", intentData.getLastPathSegment());
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_right_list,
                        R.anim.slide_out_left_list);

            } else {
                // Not signed in: the same link data is handed to the splash screen, and this
                // activity closes.
                Toast.makeText(this, "Please sign-in to mubbl first.", Toast.LENGTH_SHORT)
                .show();
                Intent intent = new Intent(this, SplashScreenActivity.class);

                intent.setData(intentData);
                startActivity(intent);
                finish();
            }
        }

        // The adapter stores its fragments in this activity's fields, so the pager and the rest of
        // the class work on the same instances.
        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        mPager = (DisableableViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mPager.setPagingEnabled(true);

        // setTabs must run after the pager is set up, because its listeners drive mPager.
        setTabs();
        showActionBarMain();

        mAutoSyncSwitch = (Switch) findViewById(R.id.autosyncSwitch);
        // The switch starts from the stored setting and writes every change straight back to
        // Settings.
        mAutoSyncSwitch.setChecked(Settings.getAutoSyncEnabled(getActivity()));
        mAutoSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setAutoSyncEnabled(isChecked, getActivity());
            }
        });

        // Settings panel listeners
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsActivity();
            }
        });

        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAboutActivity();
            }
        });

        findViewById(R.id.signOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out, closes this screen and starts the splash screen as a new task.
                SignInManager.getInstance(getActivity()).signOut(false);
                finish();
                Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Consume taps on the settings panel so they don't fall through to the views beneath it.
        findViewById(R.id.settingsLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        // Paired with the deleteObserver calls in onDestroy; both sources arrive in
        // update(Observable, Object).
        MubblNotificationManager.getInstance(getActivity()).addObserver(this);
        Settings.getInstance().addObserver(this);

        // Add the messages fragment within the messagesFrame.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.messagesFrame, new MessagesFragment());
        // commitAllowingStateLoss lets the transaction go through even after state was saved, at
        // the cost of it not being restored with that state.
        ft.commitAllowingStateLoss();

        if (this.getIntent().getBooleanExtra(SHOW_SETTINGS, false))
        {
            // TimerTask runs on a background thread, so after the 200 ms delay the panel is opened
            // through runOnUiThread.
            Timer showSettings = new Timer();
            showSettings.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showSettings();
                        }
                    });
                }
            }, 200);
        }

        if (this.getIntent().getBooleanExtra(SHOW_MESSAGES, false))
        {
            Timer showMessages = new Timer();
            showMessages.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showMessages();
                        }
                    });
                }
            }, 200);
        }

        int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // When Play services cannot be used, its error dialog is shown and dismissing it closes
        // the activity; location updates start only when the check succeeds.
        if (ret != ConnectionResult.SUCCESS)
        {
            Dialog errDialog = GooglePlayServicesUtil.getErrorDialog(ret, this, -1);
            errDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            errDialog.show();
        } else {
            mGooglePlayServicesAvailable = true;
            LocationMethods.requestLocationUpdates(this);
         }

        // These library checks throw if the device or the manifest cannot support GCM.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);
        // With no registration id yet, registration with the sender id starts; otherwise the known
        // id is sent to the server again on every launch through GcmService.
        if (regId.equals("")) {
            // Register the device with GCM.
            GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
        } else {
            // Already registered with GCM, pass the id on to the server
            Intent registerIntent = new Intent(this, GcmService.class);
            GcmRegisterRequest request = new GcmRegisterRequest(regId);
            registerIntent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", request);
            startService(registerIntent);
        }

        // Send Auto Sync events if we have internet connection
        if (DeviceMethods.haveInternet(this)) {
            Intent autoSyncIntent = new Intent(this, UpdateAutoSyncEventsService.class);
            UpdateAutoSyncEventsRequest request = new UpdateAutoSyncEventsRequest(
                    PersistentStore.get("USER_MUBBL_ID", "", this)
                    );

            autoSyncIntent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", request);

            startService(autoSyncIntent);
        }

        int appLaunchCount = PersistentStore.get("APP_LAUNCH_COUNT", 0, this);
        boolean hasCreatedOrJoinedEvents = PersistentStore.get("HAS_CREATED_OR_JOINED_AN_EVENT", false, this);
        // The prompt appears only for users who have created or joined an event and when the
        // launch count is a multiple of 3, e.g. counts 3 and 6 prompt while 4 and 5 do not; a
        // count of 0 also passes the modulo test.
        if (hasCreatedOrJoinedEvents && appLaunchCount % 3 == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.beta_feeback_question)
            .setCancelable(true)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      // Yes opens the feedback page in a browser; No just closes the dialog.
                      Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://app.example/feedback/" ) );
                      dialog.cancel();
                      MainActivity.this.startActivity( browse );
                 }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                  }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    protected void onResume() {
    	super.onResume();
    	// Clears the stored USER_DELETED flag every time the screen returns to the foreground.
    	PersistentStore.set("USER_DELETED", false, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the observer registrations from onCreate so the shared instances stop calling
        // into a destroyed activity.
        MubblNotificationManager.getInstance(getActivity()).deleteObserver(this);
        Settings.getInstance().deleteObserver(this);
        // Make sure any mixpanel events that haven't been sent yet are 
        // flushed each time the app is closed
        MixPanel.getInstance(this).flush();
    }
    /**
     * Links the three tab views to pager pages 0, 1 and 2 in both directions: tapping a tab moves
     * the pager, and any page change, from a tap, a swipe or setCurrentItem, moves the highlight.
     */
    private void setTabs()
    {
        mExploreTab = findViewById(R.id.explore_tab);
        mFriendsTab = findViewById(R.id.friends_tab);
        mMeTab = findViewById(R.id.me_tab);

        mExploreTab.setSelected(true);
        mSelectedTab = mExploreTab;

        View.OnClickListener tabListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing.
                if (v != mSelectedTab) {
                    mSelectedTab.setSelected(false);
                    mSelectedTab = v;
                    mSelectedTab.setSelected(true);

                    if (mSelectedTab == mExploreTab) {
                        mPager.setCurrentItem(0);
                    } else if (mSelectedTab == mFriendsTab) {
                        mPager.setCurrentItem(1);
                    } else if (mSelectedTab == mMeTab) {
                        mPager.setCurrentItem(2);
                    }
                }
            }
        };
        mExploreTab.setOnClickListener(tabListener);
        mFriendsTab.setOnClickListener(tabListener);
        mMeTab.setOnClickListener(tabListener);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                View newSelectedTab = null;
                if (position == 0) {
                    newSelectedTab = mExploreTab;
                } else if (position == 1) {
                    newSelectedTab = mFriendsTab;
                } else if (position == 2) {
                    newSelectedTab = mMeTab;
                }
                // Leaving page 0 re-enables paging; returning to page 0 disables it again only if
                // the explore map is still showing.
                if (position == 1 || position == 2) {
                    onMapHidden();
                } else if (exploreFrag != null && exploreFrag.isMapShowing()) {
                    onMapShown();
                }

                // This also runs after a tab tap, when the tap listener has already moved the
                // highlight, so the same view is simply deselected and selected again.
                mSelectedTab.setSelected(false);
                mSelectedTab = newSelectedTab;
                mSelectedTab.setSelected(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent != null) {

            if (intent.getBooleanExtra(SHOW_SETTINGS, false))
            {
                Timer showSettings = new Timer();
                showSettings.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showSettings();
                            }
                        });
                    }
                }, 200);
            }

            if (intent.getBooleanExtra(SHOW_MESSAGES, false))
            {
                Timer showMessages = new Timer();
                showMessages.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showMessages();
                            }
                        });
                    }
                }, 200);
            }

            // Open a shared event link when the user is signed in.
            Uri data = intent.getData();

            if (data != null && data.toString().contains("events/share")) {
                SignInManager signInMgr = SignInManager.getInstance(this);

                // User logged in
                if (signInMgr.isSignedIn()) {

                    Intent eventIntent = new Intent(this, EventDetailsActivity.class);
                    eventIntent.putExtra("eventid", data.getLastPathSegment());
                    this.startActivity(eventIntent);
                    this.overridePendingTransition(R.anim.slide_in_right_list,
                            R.anim.slide_out_left_list);
                }
            }

        }
    }

    /**
     * The inflated auto-sync item is removed in both branches and re-added, as an always-shown
     * turn-off action, only while auto sync is on; updateSettings repeats this when the setting
     * changes.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
      mMenu = menu;
      getSupportMenuInflater().inflate(R.menu.activity_main, menu);

      if (Settings.getAutoSyncIsOn(getActivity())) {

          mMenu.removeItem(R.id.autosyncSwitch);
          mMenu.add(0, R.id.autosyncSwitch, 0, R.string.turn_off_auto_sync).setIcon(R.drawable.ic_action_auto_sync).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
      } else {
          mMenu.removeItem(R.id.autosyncSwitch);
      }

      MenuUtils.setDrawablePadding(menu);
      return true;
    }

    /**
     * Handled items still fall through to the superclass; choosing the auto-sync action only
     * switches the setting off, and the menu item goes away only when Settings reports an
     * AUTO_SYNC change to updateSettings.
     */
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        if (item.getItemId() == R.id.createEvent) {
            createEvent();
        } else if (item.getItemId() == R.id.search) {
            search();
        } else if (item.getItemId() == R.id.settings) {
            toggleSettings();
        } else if (item.getItemId() == R.id.autosyncSwitch) {
            // Turn off auto sync.
            Settings.setAutoSyncEnabled(false, this);
        }
        
        return super.onOptionsItemSelected(item);
    }

    private void search() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_right_list,
                R.anim.slide_out_left_list);
    }
    
    /**
     * If Facebook is linked but write permission is missing, the permission dialog is shown
     * instead of the event editor; after a successful token upload the RequestServiceStatus
     * handler calls this method again.
     */
    private void createEvent()
    {
        if (Settings.getFacebookLinked(getActivity())
                && !Settings.getFacebookWritePermissionObtained(getActivity())) {
            FacebookSignInActivity.showWritePermissionsDialog(this,
                    R.string.facebook_before_create_event);
        } else {
            Intent intent = new Intent(this, CreateEditEventActivity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_right_list,
                    R.anim.slide_out_left_list);
        }
    }

    /**
     * Disables paging only while the explore page is current, so a map callback arriving while
     * another page is showing cannot lock swiping there.
     */
    @Override
    public void onMapShown() {
        int index = mPager.getCurrentItem() ;

        if (index == 0) {
            mPager.setPagingEnabled(false);
        }
    }

    @Override
    public void onMapHidden() {
        mPager.setPagingEnabled(true);
    }

    /**
     * Replaces the title and home views with a custom bar that holds the messages button and the
     * unread badge, and keeps both views for the badge updates in update(LoaderHint).
     */
    public void showActionBarMain() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar_main, null);
        actionMessages = (ImageView) v.findViewById(R.id.action_messages);
        mBubblText = (TextView) v.findViewById(R.id.messages_bubbl_text);


        v.findViewById(R.id.action_messages).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The badge text decides the action: "3" parses and toggles the panel, while empty
                // text throws NumberFormatException and shows the no-messages toast instead.
                String unreadCount = (String) mBubblText.getText();

                try {
                    Integer.parseInt(unreadCount);
                    toggleMessages();
                } catch(NumberFormatException e) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.NoMessages),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        getSupportActionBar().setCustomView(v);
    }


    /**
     * Back closes the messages panel first, then the settings panel, and only at the task root
     * asks before finishing; in the panel cases true is returned, so the key is consumed and the
     * activity stays open.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
    	boolean result = true;

        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {

            if (findViewById(R.id.messagesFrame).getVisibility() == View.VISIBLE) {
                hideMessages();
            } else if (findViewById(R.id.settingsLayout).getVisibility() == View.VISIBLE) {
                hideSettings();
            } else if (isTaskRoot()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.close_mubbl_confirmation)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                           MainActivity.this.finish();
                      }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                      }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // The dialog's Yes button does the finishing; the key press itself is not passed
                // on.
                result = false;

            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result; 
	}

    /**
     * Uses the frame's visibility as the open state: GONE opens the panel, anything else closes
     * it.
     */
    private void toggleMessages() {
        if (findViewById(R.id.messagesFrame).getVisibility() == View.GONE) {
            showMessages();
        } else {
            hideMessages();
        }
    }

    /**
     * Closes settings first so only one panel is open; the fade frame's click listener is replaced
     * here, so tapping the frame dismisses whichever panel was opened last.
     */
    private void showMessages() {
        if (findViewById(R.id.settingsLayout).getVisibility() == View.VISIBLE) {
            hideSettings();
        }
        if (exploreFrag != null) {
        	exploreFrag.hideKeyboard();
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Keep the fade frame visible once the animation ends.
                findViewById(R.id.fadeFrame).setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation) {
            }
        });

        // The frame is made visible right after its fade-in starts; hideMessages later removes it
        // and the fade frame at once, with no animation.
        findViewById(R.id.messagesFrame).startAnimation(animation);
        findViewById(R.id.messagesFrame).setVisibility(View.VISIBLE);
        findViewById(R.id.fadeFrame).setVisibility(View.VISIBLE);
        findViewById(R.id.fadeFrame).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideMessages();
            }
        });

    }
    private void hideMessages()
    {
        findViewById(R.id.messagesFrame).setVisibility(View.GONE);
        findViewById(R.id.fadeFrame).setVisibility(View.GONE);
    }
    /**
     * Started for a result so onActivityResult can close this screen if the user signed out in
     * settings.
     */
    private void openSettingsActivity() {

        Intent intent = new Intent(getActivity(), UserSettingsActivity.class);
        startActivityForResult(intent, SETTINGS);
        this.overridePendingTransition(R.anim.slide_in_right_list,
                R.anim.slide_out_left_list);
    }


    private void openAboutActivity() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_right_list,
                R.anim.slide_out_left_list);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from settings, whatever the result code, finishes this activity when no user
        // is signed in any more.
        if ((requestCode == SETTINGS) && !SignInManager.getInstance(this).isSignedIn()) {
            finish();
        }
    }

    /**
     * Same visibility test as toggleMessages; while a slide-out runs the layout is still visible,
     * so toggling then calls hideSettings, which ignores the request.
     */
    private void toggleSettings() {
        if (findViewById(R.id.settingsLayout).getVisibility() == View.GONE) {
            showSettings();
        } else {
            hideSettings();
        }
    }


    /**
     * Closes messages first; the fade frame appears when the slide-in starts, and the auto-sync
     * switch is re-read from Settings when it ends.
     */
    private void showSettings() {
        if (findViewById(R.id.messagesFrame).getVisibility() == View.VISIBLE) {
            hideMessages();
        }
        if (exploreFrag != null) {
        	exploreFrag.hideKeyboard();
        }
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);

        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                mAutoSyncSwitch.setChecked(Settings.getAutoSyncEnabled(getActivity()));
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.fadeFrame).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.settingsLayout).startAnimation(animation);
        findViewById(R.id.settingsLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.fadeFrame).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSettings();
            }
        });


    }
    /**
     * The layout and fade frame are hidden only when the slide-out ends, and mHidingSettings
     * blocks a second animation until then.
     */
    private void hideSettings()
    {
        if (!mHidingSettings) {
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);

            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.settingsLayout).setVisibility(View.GONE);
                    findViewById(R.id.fadeFrame).setVisibility(View.GONE);
                    mHidingSettings = false;
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationStart(Animation animation) {
                }
            });
            
            mHidingSettings = true;
            findViewById(R.id.settingsLayout).startAnimation(animation);
        }
    }
    
    /**
     * Work is posted to the UI thread because both paths change views: a LoaderHint from the
     * notification manager updates the badge, and a String key from Settings goes to
     * updateSettings.
     */
    public void update(final Observable observable, final Object data) {
        runOnUiThread(new Runnable(){
            public void run() {
                if (observable instanceof MubblNotificationManager) {
                    update((LoaderHint)data);
                } else if (observable instanceof Settings) {
                    String changedSetting = (String)data;
                    updateSettings(changedSetting);
                }
            }
        });
    }

    /**
     * Only the AUTO_SYNC key is acted on: the settings switch is re-read and the menu's auto-sync
     * item is rebuilt as in onCreateOptionsMenu; a null key is ignored.
     */
    public void updateSettings(String changedSetting) {
        if (changedSetting != null) {
            if (changedSetting.equals("AUTO_SYNC")) {

                mAutoSyncSwitch.setChecked(Settings.getAutoSyncEnabled(this));

                if (Settings.getAutoSyncIsOn(getActivity())) {
                    mMenu.removeItem(R.id.autosyncSwitch);
                    mMenu.add(0, R.id.autosyncSwitch, 0, R.string.turn_off_auto_sync).setIcon(R.drawable.ic_action_auto_sync).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                } else {
                    mMenu.removeItem(R.id.autosyncSwitch);
                }
                MenuUtils.setDrawablePadding(mMenu);
            } 

            Settings.getAutoSyncEnabled(getActivity());
        }
    }
 
    /**
     * Only Finish hints change the badge: a cursor with 4 rows shows "4" and the selected icon,
     * while a null or empty cursor clears the text, which also makes the messages button show its
     * no-messages toast.
     */
    private void update(LoaderHint data) {
        if (data.action == LoaderHint.Action.Finish){
            if (data.cursor != null && data.cursor.getCount() != 0) {
                mBubblText.setText(data.cursor.getCount() + "");
                actionMessages.setImageResource(R.drawable.slide_menu_icon_selected);
            } else {
                mBubblText.setText("");
                actionMessages.setImageResource(R.drawable.slide_menu_icon);
            }
        }
    }

    /**
     * Each action selects a page with smooth scrolling; the page change listener then moves the
     * tab highlight to match.
     */
    public void onEventMainThread(MainActivityEventAction mainActivityEvent) {
        switch (mainActivityEvent.getAction()) {
        case ShowMeTab:
            mPager.setCurrentItem(2, true);
            break;
        case ShowExporeTab:
            mPager.setCurrentItem(0, true);
            break;
        case ShowFriendsTab:
            mPager.setCurrentItem(1, true);
            break;
        }
    }
    
    public boolean isGooglePlayServicesAvailable() {
        return mGooglePlayServicesAvailable;
    }
    
    @Override 
    protected void onFacebookLinked(Session session) {
    	String accessToken = session.getAccessToken();
    	Intent intent = new Intent(this, PostTokenService.class);
        intent.putExtra(
                "com.dorsator.mubbl.EXTRA_REQUEST",
                new PostTokenRequest(accessToken, 
                        DateTime.dateToString(session.getExpirationDate()),
                        "facebook"));
        startService(intent);
    }
    
    /**
     * A progress dialog shows from the Start event until the End event.
     */
    public void onEventMainThread(PostTokenProgress postTokenProgress) {
        switch (postTokenProgress.getProgressType()) {
            case Start:
                showProgressDialog(
                        getString(
                                R.string.finalizing_sign_in,
                                getString(R.string.app_name)));
                break;
            case End:
                hideProgressDialog();
                break;
        }
    }
    
    @Override
    public void onEventMainThread(
            RequestServiceStatus requestServiceStatus) {
        if (requestServiceStatus.getServiceName().equals(
                PostTokenService.getName())) {
            HttpStatus status = (HttpStatus) requestServiceStatus.getData();
            if (status == HttpStatus.OK) {
            	Session session = Session.getActiveSession();
            	String accessToken = session.getAccessToken();
            	PersistentStore.set("ACCESS_TOKEN", accessToken,
            			MainActivity.this);
            	PersistentStore.set(
                        "FACEBOOK_SESSION_EXPIRATION_DATE",
                        session.getExpirationDate(), this);
            	PersistentStore.set("FACEBOOK_WRITE_PERMISSION",
                        true, this);
                Toast.makeText(this, R.string.facebook_permissions_updated,
                        Toast.LENGTH_SHORT).show();
                createEvent();
            } else {
                Toast.makeText(this, R.string.failed_to_update_facebook_permissions,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    public void onEventMainThread(MessagesFragment.HideMessagesEvent hideMessagesEvent) {
        hideMessages();
    }

    /**
     * Fixed three-page adapter whose getItem builds each fragment once and stores it in the
     * activity's fields; any position other than 0 or 1 gives the user details page for the stored
     * user id.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
        	switch(position) {
        	case 0:
        		if (exploreFrag == null) {
        			exploreFrag = ExploreFragment.newInstance();
        		}
        		return exploreFrag;
        	case 1:
        		if (friendsActivityFrag == null) {
        			friendsActivityFrag = FriendsActivityFragment.newInstance();
        		} 
        		return friendsActivityFrag;
        	default:
        		if (userDetailsFrag == null) {
        			userDetailsFrag = UserDetailsFragment.newInstance(PersistentStore.get(
        	                "USER_MUBBL_ID", "", getActivity()),
        	                null, null, null, true);
        		}
        		return userDetailsFrag;
        	}
        }
    }
}
