package com.dorsator.mubbl;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.dorsator.mubbl.managers.SignInManager;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.views.AnimationsContainer;

/**
 * The launcher: plays the splash animation, then opens the intro screen on the first run,
 * the sign in screen when signed out, or the main screen. A shared link (the intent's data) is passed on.
 */
public class SplashScreenActivity extends MubblActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);

		// A new start of the app: screens are no longer closed for a deleted account
		PersistentStore.set("USER_DELETED", false, this);
		// The main screen asks for feedback on every third launch
		PersistentStore.set("APP_LAUNCH_COUNT", PersistentStore.get("APP_LAUNCH_COUNT", 0, this) + 1, this);

		ImageView splash = new ImageView(this);
		setContentView(splash);
		showCenteredWhiteLogo(getSupportActionBar(), this);

		// The next screen opens only when the animation ends.
		AnimationsContainer.getInstance().createSplashAnim(splash, new AnimationsContainer.AnimationEndListener() {
			@Override
			public void animationEnded() {
				openNextActivity();
			}
		}).start();
	}

	private void openNextActivity() {
		SignInManager signInManager = SignInManager.getInstance(this);
		Class<?> next;
		// The first run check comes first, so the intro shows even if the user is already signed
		// in.
		if (!signInManager.hasOpenedApp()) {
			next = IntroScreenActivity.class;
		} else if (!signInManager.isSignedIn()) {
			next = SignInActivity.class;
		} else {
			next = MainActivity.class;
		}

		startActivity(new Intent(this, next).setData(getIntent().getData()));
		// Finished so that back does not return to the splash.
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.none);
	}
}
