/*
 * Abstract base for list fragments that filter by social network. It puts All, Facebook and
 * Twitter tabs on the action bar and forwards a tab selection to one of three abstract hooks. Tabs
 * are built in onActivityCreated; onDestroyView removes them and restores standard navigation.
 * Selections are ignored while a hosting EventDetailsActivity shows its add-media layout.
 * Subclasses that make warnAboutUnlinked return true also get a dialog pointing to the settings
 * screen when the chosen network is not linked. Sync helpers start a service and turn the action
 * bar's progress spinner on and off.
 */
package com.dorsator.mubbl.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.UserSettingsActivity;
import com.dorsator.mubbl.util.Settings;

public abstract class SnsFilteredListFragment extends MubblListFragment implements ActionBar.TabListener {

	public static final int ALL = 0;
	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;

	private ActionBar.Tab mAllTab;
	private ActionBar.Tab mFacebookTab;
	private ActionBar.Tab mTwitterTab;
	/**
	 * Set to the All tab when the tabs are built; only its label gets the selected state at the
	 * end of onActivityCreated.
	 */
	private ActionBar.Tab mCurrentTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance survives configuration changes. Tabs are still rebuilt on each
		// onActivityCreated, because onDestroyView removes them.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Existing tabs are cleared first, so building again after a recreate does not add
		// duplicates.
		bar.removeAllTabs();

		mAllTab = mCurrentTab = bar.newTab();
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_tab, null);
		((TextView)v.findViewById(R.id.label)).setText(R.string.show_all);
		mAllTab.setCustomView(v);
		mAllTab.setTabListener(this);
		bar.addTab(mAllTab);

		mFacebookTab = bar.newTab();
		v = LayoutInflater.from(getActivity()).inflate(R.layout.view_tab, null);
		((TextView)v.findViewById(R.id.label)).setText(R.string.Facebook);
		// The Facebook tab shows the image view with whatever image the layout gives it; the
		// Twitter tab below replaces that image.
		v.findViewById(R.id.tabImage).setVisibility(View.VISIBLE);
		mFacebookTab.setCustomView(v);
		mFacebookTab.setTabListener(this);
		bar.addTab(mFacebookTab);

		mTwitterTab = bar.newTab();
		v = LayoutInflater.from(getActivity()).inflate(R.layout.view_tab, null);
		((TextView)v.findViewById(R.id.label)).setText(R.string.Twitter);
		v.findViewById(R.id.tabImage).setVisibility(View.VISIBLE);
		((ImageView)v.findViewById(R.id.tabImage)).setImageResource(R.drawable.twitter);
		mTwitterTab.setCustomView(v);
		mTwitterTab.setTabListener(this);
		bar.addTab(mTwitterTab);

		((TextView)mCurrentTab.getCustomView().findViewById(R.id.label)).setSelected(true);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.removeAllTabs();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Defaults to true for any other host activity. It is false only when the host is
		// EventDetailsActivity and its add-media layout is shown, and then no hook runs.
		boolean isCurrentlyPlaying = true;
		if(getActivity() instanceof EventDetailsActivity) {
			if(((EventDetailsActivity) getActivity()).addMediaLayoutIsShown())
				isCurrentlyPlaying = false;
			else
				isCurrentlyPlaying = true;
		}
		if(isCurrentlyPlaying){
			if(tab.equals(mAllTab)) {
				onShowAllTabSelected();
			} else if(tab.equals(mFacebookTab)) {
				// The dialog does not block: onFacebookTabSelected runs right after it is shown,
				// whatever the user picks.
				if(warnAboutUnlinked() && !Settings.getFacebookLinked(getActivity())) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.unlinked_account_message_add_media, Settings.SocialNetwork.Facebook.name()))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(getActivity(), UserSettingsActivity.class));
						}
					}).setNegativeButton(R.string.cancel, null);

					builder.show();
				}
				onFacebookTabSelected();
			} else {
				if(warnAboutUnlinked() && !Settings.getTwitterLinked(getActivity())) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.unlinked_account_message_add_media, Settings.SocialNetwork.Twitter.name()))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(getActivity(), UserSettingsActivity.class));
						}
					}).setNegativeButton(R.string.cancel, null);

					builder.show();
				}
				onTwitterTabSelected();
			}
		}
	}

	/**
	 * Returns false here, so no unlinked-account dialog appears unless a subclass overrides this.
	 */
	protected boolean warnAboutUnlinked() {
		return false;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	protected abstract void onShowAllTabSelected();
	protected abstract void onFacebookTabSelected();
	protected abstract void onTwitterTabSelected();

	/**
	 * The spinner is turned on as the service starts; subclasses call onSyncFinished to hide it
	 * again.
	 */
	protected void onSyncData(Intent syncIntent) {
		getSherlockActivity().startService(syncIntent);
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
	}

	protected void onSyncFinished() {
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
	}

}
