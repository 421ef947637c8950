package com.dorsator.mubbl.eventbus;

/**
 * Asks MainActivity to show one of its tabs.
 */
public class MainActivityEventAction {
	/**
	 * There is one value for each tab that can be asked for.
	 */
	public enum Action {
		ShowMeTab, ShowExporeTab, ShowFriendsTab
	}

	private Action mAction;

	public MainActivityEventAction(Action action) {
		mAction = action;
	}

	public Action getAction() {
		return mAction;
	}
}
