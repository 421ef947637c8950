/*
 * Loads the image named by the EXTRA_PHOTO_URL extra into an ImageView that fills the screen,
 * using the shared image fetcher from UIUtils. Up closes the screen.
 */
package com.dorsator.mubbl;

import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.util.UIUtils;

/**
 * Shows the photo at the EXTRA_PHOTO_URL extra on the whole screen.
 */
public class PhotoActivity extends MubblActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		ImageView photo = new ImageView(this);
		setContentView(photo);
		UIUtils.getImageFetcher(this).loadImage(getIntent().getStringExtra("com.dorsator.mubbl.EXTRA_PHOTO_URL"), photo);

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
