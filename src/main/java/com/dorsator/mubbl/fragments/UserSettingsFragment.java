/*
 * Shows and edits the signed-in user's settings: links to Facebook, Twitter and Instagram, which
 * linked networks to post to, notification switches, auto-sync, and deleting the account. Once the
 * activity is created it asks GetUserSettingsService for the settings of the stored user id.
 * Between onCreateView and onDestroyView it observes the Settings singleton, and each change
 * notification re-runs setSettings on the UI thread to redraw every control from Settings.
 * Notification switches write to Settings and then send all three notification flags to
 * PatchUserSettingsService. Progress and status events arrive through the onEventMainThread
 * overloads, which show or hide progress indicators and, once a delete completes, sign out and
 * close the host activity.
 */
package com.dorsator.mubbl.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.facebook.FacebookSignInActivity;
import com.dorsator.mubbl.instagram.InstagramLoginActivity;
import com.dorsator.mubbl.managers.SignInManager;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.DeleteUserRequest;
import com.dorsator.mubbl.request.GetUserSettingsRequest;
import com.dorsator.mubbl.request.PatchUserSettingsRequest;
import com.dorsator.mubbl.service.DeleteUserService;
import com.dorsator.mubbl.service.GetUserSettingsService;
import com.dorsator.mubbl.service.PatchUserSettingsService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.DeleteUserProgress;
import com.dorsator.mubbl.service.progress.UserSettingsProgress;
import com.dorsator.mubbl.twitter.TwitterLoginActivity;
import com.dorsator.mubbl.util.Settings;
import com.facebook.Session;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import org.jraf.android.backport.switchwidget.Switch;
import org.springframework.http.HttpStatus;

public class UserSettingsFragment extends MubblFragment implements Observer
{

    /**
     * These view references are assigned in onCreateView and read by setSettings and every click
     * handler, so none of those may run before the views are found.
     */
    private Button mFacebookAddButton;
    private Button mTwitterAddButton;
    private Button mInstagramAddButton;
    private View mFacebookSelector;
    private View mTwitterSelector;
    private ViewGroup mNotificationOptions;
    private Switch mNotificationsSwitch;
    private Switch mInvitesSwitch;
    private Switch mAlertsSwitch;
    private Switch mAutoSyncSwitch;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The user id comes from PersistentStore under "USER_MUBBL_ID" and falls back to an empty
        // string when nothing is stored.
        Intent service = new Intent(getActivity(), GetUserSettingsService.class);
        service.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetUserSettingsRequest(PersistentStore.get(
                "USER_MUBBL_ID", "", getActivity())));
        getActivity().startService(service);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Paired with deleteObserver in onDestroyView. A notification that arrives before this
        // method returns finds getView() null in update and is ignored.
        Settings.getInstance().addObserver(this);

        View v = inflater.inflate(R.layout.fragment_user_settings, container, false);

        mFacebookAddButton = (Button) v.findViewById(R.id.facebookAdd);
        mFacebookAddButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /* close any active session */
                Session session = Session.getActiveSession();
                if (session != null)
                {
                    session.close();
                }

                /* start facebook authentication */
                session = FacebookSignInActivity.createSession(getActivity(), false);
                Session.setActiveSession(session);
                // The status callback comes from the host activity, so this fragment must be
                // hosted by a FacebookSignInActivity or the cast fails on click.
                session.openForRead(new Session.OpenRequest(getActivity())
                        .setCallback(((FacebookSignInActivity) getActivity()).getSessionStatusCallback()).setPermissions(
                                Arrays.asList(getResources().getStringArray(R.array.facebook_permissions_read))));
            }
        });

        mTwitterAddButton = (Button) v.findViewById(R.id.twitterAdd);
        mTwitterAddButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // check internet
                if (isOnline())
                {
                    /* start twitter authentication */
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    // The explicit class decides the target, so the ACTION_EDIT action is not used
                    // to resolve the activity.
                    intent.setClass(getActivity(), TwitterLoginActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getActivity(), "You need an active internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        mInstagramAddButton = (Button) v.findViewById(R.id.instagramAdd);
        mInstagramAddButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // check internet
                if (isOnline())
                {
                    /* start instagram authentication */
                    startActivity(new Intent(getActivity(), InstagramLoginActivity.class));
                }
                else
                {
                    Toast.makeText(getActivity(), "You need an active internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        mFacebookSelector = v.findViewById(R.id.facebook_selector);
        mTwitterSelector = v.findViewById(R.id.twitter_selector);
        mNotificationsSwitch = (Switch) v.findViewById(R.id.notificationSwitch);
        mInvitesSwitch = (Switch) v.findViewById(R.id.invitesSwitch);
        mAlertsSwitch = (Switch) v.findViewById(R.id.alertsSwitch);
        mAutoSyncSwitch = (Switch) v.findViewById(R.id.autosyncSwitch);
        mNotificationOptions = (ViewGroup) v.findViewById(R.id.notification_options);

        // setSettings runs before setClickFunctions, so the initial setChecked calls reach no
        // listener and send no patch request.
        setSettings(v);
        setClickFunctions(v);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops update from redrawing views that no longer exist.
        Settings.getInstance().deleteObserver(this);
    }

    private boolean isOnline()
    {
        // Returns true only when there is an active network and it reports connected; with no
        // active network the result is false.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Each Add button is disabled and labelled Added once its network is linked, so linking can
     * only be started from here while unlinked. Selectors are hidden with INVISIBLE rather than
     * GONE because the click handlers test for INVISIBLE to decide the toggle direction. When
     * called later from update, any setChecked that changes a switch's value runs that switch's
     * attached listener.
     */
    private void setSettings(View v)
    {
        boolean linked = Settings.getFacebookLinked(getActivity());
        mFacebookAddButton.setEnabled(!linked);
        mFacebookAddButton.setText(linked ? R.string.Added : R.string.Add);

        linked = Settings.getTwitterLinked(getActivity());
        mTwitterAddButton.setEnabled(!linked);
        mTwitterAddButton.setText(linked ? R.string.Added : R.string.Add);

        linked = Settings.getInstagramLinked(getActivity());
        mInstagramAddButton.setEnabled(!linked);
        mInstagramAddButton.setText(!linked ? R.string.Add : R.string.Added);

        if (Settings.getPostInFacebook(getActivity()))
            mFacebookSelector.setVisibility(View.VISIBLE);
        else
            mFacebookSelector.setVisibility(View.INVISIBLE);

        if (Settings.getPostInTwitter(getActivity()))
            mTwitterSelector.setVisibility(View.VISIBLE);
        else
            mTwitterSelector.setVisibility(View.INVISIBLE);

        mNotificationsSwitch.setChecked(Settings.getSendNotifications(getActivity()));
        // With notifications off, the sub-options are removed from the layout and the invite and
        // alert switches are disabled.
        mNotificationOptions.setVisibility(!Settings.getSendNotifications(getActivity()) ? View.GONE : View.VISIBLE);
        mInvitesSwitch.setChecked(Settings.getSendInvitationNotifications(getActivity()));
        mInvitesSwitch.setEnabled(Settings.getSendNotifications(getActivity()));

        mAlertsSwitch.setChecked(Settings.getSendAlertNotifications(getActivity()));
        mAlertsSwitch.setEnabled(Settings.getSendNotifications(getActivity()));

        mAutoSyncSwitch.setChecked(Settings.getAutoSyncIsOn(getActivity()));
    }

    private void setClickFunctions(View v)
    {
        ImageButton button = (ImageButton) v.findViewById(R.id.facebook_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When linked, the selector's visibility is the on/off state: INVISIBLE means off,
                // so a tap shows it and adds Facebook to the post-in targets, or hides it and
                // removes Facebook. When unlinked, a dialog names the network using the enum
                // constant's name.
                if (Settings.getFacebookLinked(getActivity()))
                {
                    if (mFacebookSelector.getVisibility() == View.INVISIBLE)
                    {
                        mFacebookSelector.setVisibility(View.VISIBLE);
                        Settings.addPostIn(Settings.SocialNetwork.Facebook, getActivity());
                    }
                    else
                    {
                        mFacebookSelector.setVisibility(View.INVISIBLE);
                        Settings.removePostIn(Settings.SocialNetwork.Facebook, getActivity());
                    }
                }
                else
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.unlinked_account_message_settings,
                            Settings.SocialNetwork.Facebook.name())).setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            }
        });

        button = (ImageButton) v.findViewById(R.id.twitter_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same toggle as Facebook: the selector's visibility holds the state, and an
                // unlinked account only gets the dialog.
                if (Settings.getTwitterLinked(getActivity()))
                {
                    if (mTwitterSelector.getVisibility() == View.INVISIBLE)
                    {
                        mTwitterSelector.setVisibility(View.VISIBLE);
                        Settings.addPostIn(Settings.SocialNetwork.Twitter, getActivity());
                    }
                    else
                    {
                        mTwitterSelector.setVisibility(View.INVISIBLE);
                        Settings.removePostIn(Settings.SocialNetwork.Twitter, getActivity());
                    }
                }
                else
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.unlinked_account_message_settings,
                            Settings.SocialNetwork.Twitter.name())).setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            }
        });

        mNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The setting is written before the patch request because that request reads all
                // three flags back from Settings. The invite and alert switches' enabled state is
                // set only in setSettings, not here.
                Settings.setSendNotifications(isChecked, getActivity());
                mNotificationOptions.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                startPatchUserSettingsRequest();
            }
        });

        mInvitesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Persisted first so the patch request, which reads every flag from Settings,
                // carries the new value.
                Settings.setSendInvitationNotifications(isChecked, getActivity());
                startPatchUserSettingsRequest();
            }
        });

        mAlertsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Settings.setSendAlertNotifications(isChecked, getActivity());
                startPatchUserSettingsRequest();
            }
        });

        mAutoSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // No patch request is started for auto-sync.
                Settings.setAutoSyncEnabled(isChecked, getActivity());
            }
        });

        View delete = v.findViewById(R.id.delete_account);
        delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deletion starts only from the positive button, using the same stored user id as
                // the other requests; cancel just closes the dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete Account?")
                        .setMessage(R.string.delete_account_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent service = new Intent(getActivity(), DeleteUserService.class);
                                service.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new DeleteUserRequest(
                                        PersistentStore.get("USER_MUBBL_ID", "", getActivity())));
                                getActivity().startService(service);
                            }
                        }).setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });
    }

    private void startPatchUserSettingsRequest()
    {
        // Always sends the full set of three notification flags as they are now in Settings, not
        // only the one that changed.
        Intent intent = new Intent(getActivity(), PatchUserSettingsService.class);
        intent.putExtra(
                "com.dorsator.mubbl.EXTRA_REQUEST",
                new PatchUserSettingsRequest(PersistentStore.get("USER_MUBBL_ID", "", getActivity()),
                        Settings.getSendNotifications(getActivity()), Settings.getSendInvitationNotifications(getActivity()),
                        Settings.getSendAlertNotifications(getActivity())));
        getActivity().startService(intent);
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // update settings
        if (getView() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setSettings(getView());
                }
            });
        }
    }

    public void onEventMainThread(DeleteUserProgress deleteUserProgress)
    {
        // Shows a modal dialog for the whole delete. Start shows it, End hides it, and any other
        // progress type is ignored.
        switch (deleteUserProgress.getProgressType())
        {
            case Start:
                showProgressDialog("Deleting account...");
                break;
            case End:
                hideProgressDialog();
                break;
        }
    }

    public void onEventMainThread(UserSettingsProgress userSettingsProgress)
    {
        // Settings loads use the activity's indeterminate progress bar instead of a dialog, so the
        // screen stays usable while they run.
        switch (userSettingsProgress.getProgressType())
        {
            case Start:
                getActivity().setProgressBarIndeterminateVisibility(true);
                break;
            case End:
                getActivity().setProgressBarIndeterminateVisibility(false);
                break;
        }
    }

    @Override
    public void onEventMainThread(RequestServiceStatus requestServiceStatus)
    {
        // Only Completed statuses from DeleteUserService are handled. Statuses from other
        // services, and non-completed delete statuses, are not passed to the superclass.
        if (requestServiceStatus.getServiceName().equals(DeleteUserService.getName()))
        {
            if (requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed)
            {
                hideProgressDialog();

                // signs out even when the delete did not succeed
                SignInManager.getInstance(getActivity()).signOut(true);
                getActivity().finish();

                // The status data is cast to HttpStatus. OK shows a toast, and any other value,
                // including null, goes to the superclass handler.
                HttpStatus status = (HttpStatus) requestServiceStatus.getData();

                if (status == HttpStatus.OK)
                    Toast.makeText(getActivity(), "Account deleted", Toast.LENGTH_SHORT).show();
                else
                    super.onEventMainThread(requestServiceStatus);
            }
        }
    }

}
