/*
 * When the broadcast arrives, restarts location updates. If the user is signed in and has
 * internet, it also starts a background service that updates the auto-sync events on the mubbl
 * server.
 */
package com.dorsator.mubbl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsator.mubbl.managers.SignInManager;
import com.dorsator.mubbl.methods.DeviceMethods;
import com.dorsator.mubbl.methods.LocationMethods;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.UpdateAutoSyncEventsRequest;
import com.dorsator.mubbl.service.UpdateAutoSyncEventsService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //start location listening service
        LocationMethods.requestLocationUpdates(context);

        //Update our auto sync events with the mubbl server
        SignInManager manager = SignInManager.getInstance(context);

        // Both checks must pass before the service is queued. When either fails, only the server
        // update is skipped; location updates were already requested above.
        if (manager.isSignedIn() && DeviceMethods.haveInternet(context)) {
            Intent updateAutoSync = new Intent(context, UpdateAutoSyncEventsService.class);
            // The request carries the stored user id, read with an empty-string default when none
            // is stored, under the EXTRA_REQUEST key the service is started with.
            updateAutoSync.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new UpdateAutoSyncEventsRequest(PersistentStore.get("USER_MUBBL_ID", "", context)));
            context.startService(updateAutoSync);
        }
    }
}
