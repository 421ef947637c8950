/*
 * Long-running service whose only job is to keep an AutoSyncObserver attached to the external
 * images content URI while it runs.
 */
package com.dorsator.mubbl.autosync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.MediaStore;

public class AutoSyncService extends Service {

	private AutoSyncObserver mAutoSyncObserver;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mAutoSyncObserver = new AutoSyncObserver(this);
		// With notifyForDescendants set to true, changes to individual image URIs also reach the
		// observer, not just changes to the collection URI.
		getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mAutoSyncObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service if it is killed, so watching
		// resumes.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mAutoSyncObserver);
		// Also sets the observer's flag, so any callback still in flight does nothing.
		mAutoSyncObserver.unregister();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
