/*
 * Wraps the Mixpanel client as a lazily created singleton that records screen starts and user
 * actions as named events. The first getInstance call builds the client with that call's context
 * and stores it in the static tracker; later calls reuse it whatever context they pass. Screen
 * events carry the activity's or fragment's simple class name, and actions carry the enum name
 * plus optional extras. Global properties registered here are super properties, attached to every
 * later event.
 */
package com.dorsator.mubbl.tracking;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanel {

    /**
     * Being public static, it is reachable without getInstance, but it stays null until the first
     * instance is created.
     */
    public static MixpanelAPI tracker;

    private static MixPanel instance;

    private String API_TOKEN = "YOUR_MIXPANEL_TOKEN";

    private static final String ACTIVITY_STARTED = "Activity Started";
    private static final String ACTIVITY_NAME = "Activity Name";

    private static final String FRAGMENT_STARTED = "Fragment Started";
    private static final String FRAGMENT_NAME = "Fragment Name";

    private static final String ACTION_PERFORMED = "Action Performed";

    private MixPanel(Context context) {
        tracker = MixpanelAPI.getInstance(context, API_TOKEN);
    }

    public static MixPanel getInstance(Context context) {
        if (instance == null) {
            instance = new MixPanel(context);
        }
        return instance;
    }

    public void addGlobalProperties(JSONObject properties) {
        tracker.registerSuperProperties(properties);
    }

    public void removeGlobalProperty(String key) {
        tracker.unregisterSuperProperty(key);
    }

    public void clearGlobalProperties() {
        tracker.clearSuperProperties();
    }

    public void onStartActivity(Activity activity) {
        try {
            JSONObject properties = getActivityProperties(activity);
            if (properties != null) {
                tracker.track(ACTIVITY_STARTED, properties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject getActivityProperties(Activity activity) throws JSONException {
        String name = activity.getClass().getSimpleName();

        JSONObject properties = null;

        // Anonymous classes have an empty simple name, so their starts produce null properties and
        // no event is tracked.
        if (name != null && name.length() != 0) {
            properties = new JSONObject();
            properties.put(ACTIVITY_NAME, name);
        }

        return properties;
    }

    public void onStartFragment(Fragment fragment) {
        try {
            JSONObject properties = getFragmentProperties(fragment);
            if (properties != null) {
                tracker.track(FRAGMENT_STARTED, properties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject getFragmentProperties(Fragment fragment) throws JSONException {
        String name = fragment.getClass().getSimpleName();

        JSONObject properties = null;

        if (name != null && name.length() != 0) {
            properties = new JSONObject();
            properties.put(FRAGMENT_NAME, name);
        }

        return properties;
    }

    /**
     * A JSONException from building the payload is printed and the event is dropped.
     */
    public void trackAction(Action action) {
        try {
            tracker.track(ACTION_PERFORMED, action.getJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends queued events now instead of waiting for the library's own batching.
     */
    public void flush() {
        tracker.flush();
    }
    
    public static class Action {

        private ActionType type;
        private JSONObject extras;

        public Action(ActionType type, JSONObject extras) {
            this.type = type;
            this.extras = extras;
        }

        /**
         * E.g. JoinEvent with null extras yields {"name":"JoinEvent"}; non-null extras nest under
         * "extras".
         */
        public JSONObject getJson() throws JSONException {
            JSONObject properties = new JSONObject();
            properties.put("name", type.name());
            if(extras !=null) {
                properties.put("extras", extras);
            }
            return properties;
        }

        public enum ActionType {
            CreateEvent,
            UpdateEvent,
            DeleteEvent,
            JoinEvent,
            UnJoinEvent,
            ExtendEvent,
            AddMediaPhoto,
            AddMediaGallery,
            AddMediaNote,
            InviteFriend
        }
    }
}
