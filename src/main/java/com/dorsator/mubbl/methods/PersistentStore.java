/*
 * Typed get and set for one private SharedPreferences file named "mubbl". Dates are stored as
 * milliseconds in a long and string lists as JSON array text. Every write commits at once, and
 * every read takes a default for a missing key.
 */
package com.dorsator.mubbl.methods;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;

/**
 * The app's preferences: typed values kept under a key, each read with a default.
 */
public class PersistentStore {
	private static final String PREFERENCES = "mubbl";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static String get(String key, String def, Context context) {
		return preferences(context).getString(key, def);
	}

	public static boolean get(String key, boolean def, Context context) {
		return preferences(context).getBoolean(key, def);
	}

	public static int get(String key, int def, Context context) {
		return preferences(context).getInt(key, def);
	}

	public static Date get(String key, Date def, Context context) {
		SharedPreferences preferences = preferences(context);
		// contains() is checked first so that a missing key returns def rather than a date built
		// from 0.
		return preferences.contains(key) ? new Date(preferences.getLong(key, 0)) : def;
	}

	public static ArrayList<String> get(String key, ArrayList<String> def, Context context) {
		// A missing key and malformed JSON both return def; "[\"a\",\"b\"]" gives a list of a and
		// b.
		String json = preferences(context).getString(key, null);
		if (json == null) {
			return def;
		}
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			return list;
		} catch (JSONException e) {
			return def;
		}
	}

	public static void set(String key, String value, Context context) {
		// commit() writes synchronously and returns only after the write is done.
		preferences(context).edit().putString(key, value).commit();
	}

	public static void set(String key, boolean value, Context context) {
		preferences(context).edit().putBoolean(key, value).commit();
	}

	public static void set(String key, int value, Context context) {
		preferences(context).edit().putInt(key, value).commit();
	}

	public static void set(String key, Date value, Context context) {
		// Stored as milliseconds since the epoch; value must be non-null.
		preferences(context).edit().putLong(key, value.getTime()).commit();
	}

	public static void set(String key, ArrayList<String> value, Context context) {
		// Stored as JSON array text, the form that get(String, ArrayList, Context) parses back.
		preferences(context).edit().putString(key, new JSONArray(value).toString()).commit();
	}

	public static void unset(String key, Context context) {
		preferences(context).edit().remove(key).commit();
	}

	public static void clearAll(Context context) {
		// Removes every key in this preferences file only.
		preferences(context).edit().clear().commit();
	}
}
