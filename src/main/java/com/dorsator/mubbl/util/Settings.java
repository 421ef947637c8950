/*
 * Keeps app preferences in PersistentStore under fixed string keys and broadcasts each write
 * through one shared Observable. Every setter writes its key and then calls notifyChanged with
 * that same key as the hint. An Observer added to getInstance() can therefore tell which setting
 * changed and reread it through the matching static getter. Some setters cascade: switching
 * notifications off also clears two sub-flags, and enabling auto sync can switch AUTO_SYNC on.
 * Each call passes its Context through to PersistentStore, and no value is cached in this class.
 */
package com.dorsator.mubbl.util;

import android.content.Context;

import com.dorsator.mubbl.methods.PersistentStore;

import java.util.ArrayList;
import java.util.Observable;

public class Settings extends Observable {

    public static Settings instance;

    private Settings() {
    }

    /**
     * Created lazily on the first call; observers must register on this same object, because
     * notifyChanged notifies through it.
     */
    public static Settings getInstance() {
        if(instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /**
     * The second argument is the default handed to PersistentStore: the link and auto sync keys
     * use false, the notification flags use true.
     */
    public static boolean getFacebookLinked(Context context) {
        return PersistentStore.get("FACEBOOK_LINKED", false, context);
    }

    public static boolean getFacebookWritePermissionObtained(Context context) {
        return PersistentStore.get("FACEBOOK_WRITE_PERMISSION", false, context);
    }

    public static boolean getTwitterLinked(Context context) {
        return PersistentStore.get("TWITTER_LINKED", false, context);
    }

    public static boolean getInstagramLinked(Context context) {
        return PersistentStore.get("INSTAGRAM_LINKED", false, context);
    }

    /**
     * The overloads that take only a Context always store true; unlinking needs the boolean
     * versions below.
     */
    public static void setFacebookLinked(Context context) {
        PersistentStore.set("FACEBOOK_LINKED", true, context);
        Settings.notifyChanged("FACEBOOK_LINKED");
    }

    public static void setTwitterLinked(Context context) {
        PersistentStore.set("TWITTER_LINKED", true, context);
        Settings.notifyChanged("TWITTER_LINKED");
    }

    public static void setInstagramLinked(Context context) {
        PersistentStore.set("INSTAGRAM_LINKED", true, context);
        Settings.notifyChanged("INSTAGRAM_LINKED");
    }

    public static void setFacebookLinked(boolean linked, Context context) {
        PersistentStore.set("FACEBOOK_LINKED", linked, context);
        Settings.notifyChanged("FACEBOOK_LINKED");
    }

    public static void setTwitterLinked(boolean linked, Context context) {
        PersistentStore.set("TWITTER_LINKED", linked, context);
        Settings.notifyChanged("TWITTER_LINKED");
    }

    public static void setInstagramLinked(boolean linked, Context context) {
        PersistentStore.set("INSTAGRAM_LINKED", linked, context);
        Settings.notifyChanged("INSTAGRAM_LINKED");
    }

    public static boolean getPostInFacebook(Context context) {
        return getPostIn(context).contains(SocialNetwork.Facebook);
    }

    public static boolean getPostInTwitter(Context context) {
        return getPostIn(context).contains(SocialNetwork.Twitter);
    }

    public static boolean getPostInInstagram(Context context) {
        return getPostIn(context).contains(SocialNetwork.Instagram);
    }

    /**
     * The default selection comes from the link flags: Facebook and Twitter are included when
     * linked, and Instagram never is. For example, with only Facebook linked and PersistentStore
     * returning that default, the default list is ["Facebook"], which maps to [Facebook].
     */
    public static ArrayList<SocialNetwork> getPostIn(Context context) {
        ArrayList<String> defaultPostInValues = new ArrayList<String>();
        if (getFacebookLinked(context))
            defaultPostInValues.add(SocialNetwork.Facebook.name());
        if (getTwitterLinked(context))
            defaultPostInValues.add(SocialNetwork.Twitter.name());
        ArrayList<String> snStrings = PersistentStore.get("POST_IN", defaultPostInValues, context);
        ArrayList<SocialNetwork> snEnums = new ArrayList<SocialNetwork>();
        for (int i = 0; i < snStrings.size(); i++) {
            // valueOf throws IllegalArgumentException if a stored string is not exactly the name
            // of an enum constant.
            snEnums.add(SocialNetwork.valueOf(snStrings.get(i)));
        }
        return snEnums;
    }

    /**
     * Read-modify-write: the whole list is rebuilt and stored again, and a network already present
     * is not added twice.
     */
    public static void addPostIn(SocialNetwork sn, Context context) {
        ArrayList<SocialNetwork> sns = getPostIn(context);
        if(!sns.contains(sn))
            sns.add(sn);
        setPostIn(sns, context);
    }

    public static void removePostIn(SocialNetwork sn, Context context) {
        ArrayList<SocialNetwork> sns = getPostIn(context);
        // ArrayList.remove(Object) drops only the first match; the list is stored and observers
        // are notified even when nothing was removed.
        sns.remove(sn);
        setPostIn(sns, context);
    }

    /**
     * Stores enum names rather than ordinals, so that getPostIn can map them back with valueOf.
     */
    public static void setPostIn(ArrayList<SocialNetwork> socialNetowrks, Context context) {
        ArrayList<String> snStrings = new ArrayList<String>();
        for(SocialNetwork sn : socialNetowrks) {
            snStrings.add(sn.name());
        }
        PersistentStore.set("POST_IN", snStrings, context);
        Settings.notifyChanged("POST_IN");
    }

    public static void setSendNotifications(boolean sendNotifications, Context context) {
        PersistentStore.set("SEND_NOTIFICATIONS", sendNotifications, context);
        // Turning notifications off forces both sub-flags off and notifies each before the master
        // key; turning them on leaves the sub-flags as they were.
        if (!sendNotifications) {
            PersistentStore.set("SEND_INVITATION_NOTIFICATIONS", false, context);
            notifyChanged("SEND_INVITATION_NOTIFICATIONS");
            PersistentStore.set("SEND_ALERT_NOTIFICATIONS", false, context);
            notifyChanged("SEND_ALERT_NOTIFICATIONS");
        }
        notifyChanged("SEND_NOTIFICATIONS");
    }

    public static boolean getSendNotifications(Context context) {
        return PersistentStore.get("SEND_NOTIFICATIONS", true, context);
    }

    public static void setSendInvitationNotifications(boolean sendNotifications, Context context) {
        PersistentStore.set("SEND_INVITATION_NOTIFICATIONS", sendNotifications, context);
        notifyChanged("SEND_INVITATION_NOTIFICATIONS");
    }

    public static boolean getSendInvitationNotifications(Context context) {
        return PersistentStore.get("SEND_INVITATION_NOTIFICATIONS", true, context);
    }

    public static void setSendAlertNotifications(boolean sendNotifications, Context context) {
        PersistentStore.set("SEND_ALERT_NOTIFICATIONS", sendNotifications, context);
        notifyChanged("SEND_ALERT_NOTIFICATIONS");
    }

    public static boolean getSendAlertNotifications(Context context) {
        return PersistentStore.get("SEND_ALERT_NOTIFICATIONS", true, context);
    }

    public static void setAutoSyncIsOn(boolean autoSyncOn, Context context) {
        PersistentStore.set("AUTO_SYNC", autoSyncOn, context);
        Settings.notifyChanged("AUTO_SYNC");
    }

    public static boolean getAutoSyncIsOn(Context context) {
        return PersistentStore.get("AUTO_SYNC", false, context);
    }

    public static void setAutoSyncEnabled(boolean autoSyncEnabled, Context context) {
        PersistentStore.set("AUTO_SYNC_ENABLED", autoSyncEnabled, context);
        Settings.notifyChanged("AUTO_SYNC_ENABLED");
        // Enabling switches AUTO_SYNC on only when at least one event is listed, and enabling with
        // an empty list leaves AUTO_SYNC unchanged. Disabling always forces it off.
        // AUTO_SYNC_ENABLED is notified before AUTO_SYNC.
        if(autoSyncEnabled && getAutoSyncEvents(context).size() > 0) {
            setAutoSyncIsOn(true, context);
        } else if(!autoSyncEnabled){
            setAutoSyncIsOn(false, context);
        }
    }

    public static boolean getAutoSyncEnabled(Context context) {
        return PersistentStore.get("AUTO_SYNC_ENABLED", false, context);
    }

    public static void addAddEventToAutoSync(String eventId, Context context) {
        ArrayList<String> events = getAutoSyncEvents(context);
        // Duplicates are skipped, but the list is still stored and notified when the id was
        // already present.
        if (!events.contains(eventId))
            events.add(eventId);
        setAutoSyncEvents(events, context);
    }

    public static void removeEventFromAutoSync(String eventId, Context context) {
        ArrayList<String> events = getAutoSyncEvents(context);
        // remove returns true while a match exists, so the loop clears every copy of the id, not
        // just the first.
        while(events.remove(eventId)) {
        }
        setAutoSyncEvents(events, context);
    }

    public static ArrayList<String> getAutoSyncEvents(Context context) {
        return PersistentStore.get("AUTO_SYNC_EVENTS", new ArrayList<String>(), context);
    }

    public static void setAutoSyncEvents(ArrayList<String> events, Context context) {
        PersistentStore.set("AUTO_SYNC_EVENTS", events, context);
        Settings.notifyChanged("AUTO_SYNC_EVENTS");
    }

    public static void notifyChanged(String hint) {
        // setChanged must come first: Observable.notifyObservers does nothing unless the changed
        // flag is set, and it clears that flag after notifying, so each call needs both steps.
        getInstance().setChanged();
        getInstance().notifyObservers(hint);
    }

    /**
     * The constant names are what gets persisted under POST_IN, so renaming a constant makes the
     * stored values fail in valueOf.
     */
    public enum SocialNetwork {

        Facebook, Twitter, Instagram
    }
}
