/*
 * Shows one "no internet" dialog and queues actions to run once a connection returns.
 * showNoInternetAlert returns true when the device is online. Otherwise it queues the action and
 * posts it on the default EventBus; onEventMainThread then shows the dialog and registers a
 * connectivity receiver. Each connectivity broadcast calls connectionStateChanged. Once online, it
 * closes the dialog and spinner, stops listening, and runs and clears the queued actions. While
 * Wi-Fi is turning on or is on but not connected, it replaces the dialog with a "Connecting..."
 * spinner.
 */
package com.dorsator.mubbl.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.dorsator.mubbl.MubblApp;
import com.dorsator.mubbl.methods.AlertMethods;
import com.dorsator.mubbl.methods.DeviceMethods;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HasInternetUtils {
	private static HasInternetUtils instance;
	private boolean mIsInternetPopupShown = false;
	/**
	 * Guarded by synchronizing on the ADD_TO_ACTIONS constant in both showNoInternetAlert and
	 * internetRestored.
	 */
	private List<NoInternetAction> mActions;
	private Context mContext;
	/**
	 * Non-null while the dialog is showing. onEventMainThread creates a dialog only when this is
	 * null, so repeated posts show one dialog.
	 */
	private AlertDialog alert;
	private ProgressDialog spinner;
	
	private EventBus mEventBus;
	
	private final static String ADD_TO_ACTIONS = "ADD_TO_ACTIONS";

	/**
	 * Opens Wi-Fi settings but leaves the dialog and receiver in place, so a returning connection
	 * still closes them and runs the queue.
	 */
	private AlertMethods.AlertButton positive = new AlertMethods.AlertButton("Enable Internet") {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			Intent viewIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			MubblApp.getApp().getCurrentActivity().startActivity(viewIntent);
		}
	};

	/**
	 * Cancel closes the dialog and stops listening, but queued actions stay in mActions until a
	 * later internetRestored.
	 */
	private AlertMethods.AlertButton negative = new AlertMethods.AlertButton("Cancel") {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dismissAlert();
			unRegisterBroadcastReceivers();
		}
	};
	
	static public HasInternetUtils getInstance(Context context) {
		if(instance == null) instance = new HasInternetUtils(context);
		// Always keep the most recently passed context.
		else instance.mContext = context;
		return instance;
	}
	
	/**
	 * Registering with the default EventBus is what routes each posted NoInternetAction to
	 * onEventMainThread.
	 */
	private HasInternetUtils(Context context) {
		mActions = new ArrayList<HasInternetUtils.NoInternetAction>();
		mEventBus = EventBus.getDefault();
		mEventBus.register(this);
		mContext = context;
	}

	/**
	 * With a null action, a no-op is posted so the dialog still appears while nothing is queued.
	 */
	public boolean showNoInternetAlert(Context context, NoInternetAction action) {
		if (DeviceMethods.haveInternet(context)) {
			return true;
		} else {
			if (action != null) {
				synchronized (ADD_TO_ACTIONS) {
					mActions.add(action);
				}
			}
			mEventBus.post(action != null ? action : new NoInternetAction() {
				@Override
				public void doAction() {
				}
			});
			return false;
		}
	}

	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			connectionStateChanged();
		}
	};

	private void registerBroadcastReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered on the application object rather than mContext, and removed again by
		// unRegisterBroadcastReceivers.
		MubblApp.getApp().registerReceiver(connectionReceiver, filter);
	}

	private void unRegisterBroadcastReceivers() {
		// Unregistering a receiver that is not registered throws, so the
		// exception is ignored.
		try {
			MubblApp.getApp().unregisterReceiver(connectionReceiver);
		} catch (Exception e) {}
	}
	
	/**
	 * dismiss can throw once the dialog's window is gone. The field is cleared either way so a
	 * later event can show a new dialog.
	 */
	public void dismissAlert() {
		try {
			if(alert != null) alert.dismiss();
		} catch(Exception e) {
			e.printStackTrace();
		}
		alert = null;
	}
	
	public void dismisSpinner() {
		try {
			if(spinner != null && spinner.isShowing()) spinner.dismiss();
		} catch(Exception e) {
			e.printStackTrace();
		}
		spinner = null;
	}
	
	public void connectionStateChanged() {
		if(DeviceMethods.haveInternet(mContext)) {
			dismissAlert();
			dismisSpinner();
			unRegisterBroadcastReceivers();
			internetRestored();
		} else {
			// If Wi-Fi is off, the dialog stays up; only an enabling or enabled radio switches to
			// the spinner.
			int state = DeviceMethods.getWifiState(mContext);
			if (state == WifiManager.WIFI_STATE_ENABLING
					|| state == WifiManager.WIFI_STATE_ENABLED) {
				dismissAlert();
				showConnectingSpinner();
			}
		}
	}
	
	private void showConnectingSpinner() {
		if(spinner == null && mContext != null) {
			spinner = AlertMethods.showSpinner("Connecting...", mContext);
		}
	}
	
	/**
	 * EventBus calls this on the main thread, where dialogs must be created. The receiver is
	 * registered only together with a new dialog.
	 */
	public void onEventMainThread(NoInternetAction action) {
		if(alert == null) {
			alert = (AlertDialog) AlertMethods.showAlertDialog(
					"No Internet Connection",
					"Please enable your internet connection in order to use mubbl.",
					positive, negative, mContext);
			registerBroadcastReceivers();
		}
	}

	/**
	 * Runs the queued actions in the order they were added, on the caller's thread, then starts a
	 * new empty list.
	 */
	public void internetRestored() {
		synchronized (ADD_TO_ACTIONS) {
			for(NoInternetAction na : mActions) {
				na.doAction();
			}
			mActions = new ArrayList<HasInternetUtils.NoInternetAction>();
		}
	}

	public static interface NoInternetAction {
		void doAction();
	}
}
