package com.dorsator.mubbl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dorsator.mubbl.autosync.AutoSyncManager;

/**
 * The application: reachable from anywhere through getApp(), it keeps the activity in front
 * and owns what lives as long as the app does.
 */
public class MubblApp extends Application {
	/**
	 * Set in onCreate; getApp returns null before that.
	 */
	private static MubblApp instance;
	private Activity mCurrentActivity;

	public static MubblApp getApp() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Turns the auto-sync notification and service on and off as the settings change
		AutoSyncManager.getInstance(this);
	}

	public Context getAppContext() {
		return getApplicationContext();
	}

	/**
	 * Only setCurrentActivity changes this field; nothing here clears it.
	 */
	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
	}
}
