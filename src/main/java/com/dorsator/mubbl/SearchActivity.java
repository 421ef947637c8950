/*
 * Hosts a SearchFragment in R.id.fragment_view of the shared pager layout, and Up closes the
 * screen.
 */
package com.dorsator.mubbl;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.fragments.SearchFragment;

/**
 * Searches events and friends (SearchFragment).
 */
public class SearchActivity extends MubblActivity {

	/**
	 * Implemented by code that reacts to a new search term; term is the new text.
	 */
	public interface SearchInterface {
		void searchChanged(String term);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_media_pager);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_view, new SearchFragment());
		ft.commit();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
