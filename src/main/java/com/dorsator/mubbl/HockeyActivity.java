/*
 * Base activity that adds update checks and crash reporting to every subclass. UpdateManager is
 * registered once per onCreate, and CrashManager is registered on each onResume with a listener
 * that toasts whether stored crash data was sent.
 */
package com.dorsator.mubbl;

import android.os.Bundle;
import android.widget.Toast;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;

public abstract class HockeyActivity extends MubblLocationActivity {
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		checkForUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkForCrashes();
	}

	private void checkForCrashes() {
		CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashManagerListener() {
		    @Override
		    public void onCrashesNotSent() {
		        // Both toasts go through runOnUiThread, so they appear on the UI thread whichever
		        // thread calls the listener.
		        runOnUiThread(new Runnable() {
		            public void run() {
		                Toast toast = Toast.makeText(getActivity(), "Crash data was NOT sent. Sorry!", Toast.LENGTH_LONG);
		                toast.show();
		            }
		        });
		    }
		    @Override
		    public void onCrashesSent() {
		        runOnUiThread(new Runnable() {
		            public void run() {
		                Toast toast = Toast.makeText(getActivity(), "Crash data was sent. Thanks!", Toast.LENGTH_LONG);
		                toast.show();
		            }
		        });
		    }
		});
	}
	
	private void checkForUpdates() {
		UpdateManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
	}
	
	/**
	 * Narrows MubblActivity.getActivity's return type, so code here, including the anonymous
	 * listener, gets a HockeyActivity.
	 */
	@Override
	public HockeyActivity getActivity() {
		return this;
	}
	
}
