/*
 * Deletes the in-app notification records that match the broadcast's action extra and, when it is
 * present, its data2 extra; any exception is printed and swallowed.
 */
package com.dorsator.mubbl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsator.mubbl.notifications.InAppNotificationUtils;

public class DeleteNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String data2 = intent.getStringExtra("data2");
			// Example: with data2 set, the selection is "action=? AND data2=?" with two args;
			// without it, the selection is "action=?" with one arg, so placeholders and args match
			// in count.
			String selection = "action=?" + (data2 != null ? " AND data2=?" : "");

			String[] args = data2 != null ?
					new String[]{intent.getStringExtra("action"), data2} :
					new String[]{intent.getStringExtra("action")};

			InAppNotificationUtils.getInstance().deleteNotification(selection, args, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
