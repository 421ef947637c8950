/*
 * Holds a cursor together with an Action value of Start, Finish or Restart in one mutable object.
 */
package com.dorsator.mubbl.util;

import android.database.Cursor;

public class LoaderHint {
	public Cursor cursor;
	public Action action;
	
	public enum Action {
		Start, Finish, Restart;
	}
	
	public LoaderHint(Cursor cursor, Action action) {
		this.cursor = cursor;
		this.action = action;
	}
}
