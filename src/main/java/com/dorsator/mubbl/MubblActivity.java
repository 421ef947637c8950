/*
 * Common base for the app's activities. It styles the action bar, requests portrait, wires the
 * activity to the default EventBus and handles app-wide events. When pauseEventBus() returns true,
 * the default, the activity is registered only between onResume and onPause; subclasses returning
 * false register once in onCreate. onResume also takes sticky RequestServiceStatus and
 * UserDeletedEvent posts off the bus and delivers them by hand. In intro mode, set by the
 * two-argument onCreate, every setContentView places the layout inside activity_mubbl above a
 * gradient strip.
 */
package com.dorsator.mubbl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorsator.mubbl.managers.SignInManager;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.methods.ScreenMethods;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.tracking.MixPanel;
import com.dorsator.mubbl.util.EventHint;
import com.dorsator.mubbl.util.HasInternetUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.springframework.http.HttpStatus;

public abstract class MubblActivity extends SherlockFragmentActivity {
	
	/**
	 * Height in pixels of the coloured band at the top of the action bar background;
	 * getMubblDrawable insets its lower layers by this much.
	 */
	public static final int TOP_GRADIENT_HEIGHT = 11;
	
	private static Calendar sLastErrorDialogTime;
	
	protected EventBus mEventBus;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Must be set by onCreate before any setContentView call, because all three overloads branch
	 * on it.
	 */
	private boolean isIntro = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The one-argument onCreate always means normal, non-intro styling.
		onCreate(savedInstanceState, false);
	}
	
	public void onCreate(Bundle savedInstanceState, boolean isIntro) {
		super.onCreate(savedInstanceState);
		
		this.isIntro = isIntro;
		
		if (getSupportActionBar() != null) {
			if (!isIntro) {
				styleActionBar(getSupportActionBar(), getResources());	
			} else {
				styleIntroActionBar(getSupportActionBar(), getResources());
			}
		}
		
		// Portrait is requested, but the activity may still be landscape at this point, so the
		// action bar is hidden in that case too; onConfigurationChanged handles later changes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if(ScreenMethods.isLandscape(getActivity())){
			getSupportActionBar().hide();
		}

		mEventBus = EventBus.getDefault();
		// Activities that keep the bus across pauses register here once; the rest register in
		// onResume.
		if (!pauseEventBus()) {
			mEventBus.register(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    getSupportActionBar().hide();
		} else {
			getSupportActionBar().show();
		}
	}
	
    @Override
    public void setContentView(int layoutResID) {
    	if (!isIntro) {
			super.setContentView(layoutResID);		
    	} else {
	    	super.setContentView(R.layout.activity_mubbl);		
	    	// The inflated layout goes to the two-argument overload, which sets activity_mubbl
	    	// again and then adds the view through setMubblContentView.
	    	setContentView(LayoutInflater.from(this).inflate(layoutResID, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	}
    }
    
    @Override
    public void setContentView(View view) {
    	if (!isIntro) {
			super.setContentView(view);
    	} else {
    		super.setContentView(R.layout.activity_mubbl);		
	    	setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	}
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    	if (!isIntro) {
    		super.setContentView(view, params);
    	} else {
    		super.setContentView(R.layout.activity_mubbl);		
    		setMubblContentView(this, view, params);
    	}
    }

    public static void setMubblContentView(Activity activity, View view, ViewGroup.LayoutParams params) {
    	// Copies the caller's size parameters and adds a rule placing the view above
    	// gradient_view, so the strip stays below the content. The current layout must contain
    	// root_view and gradient_view.
    	RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(params);
    	newParams.addRule(RelativeLayout.ABOVE, R.id.gradient_view); 
    	
    	ViewGroup rootView = (ViewGroup) activity.findViewById(R.id.root_view);
		rootView.addView(view, newParams);
    	
		// The strip gets the same five-colour gradient that the intro action bar uses.
		activity.findViewById(R.id.gradient_view).setBackgroundDrawable(getMubblGradient(activity.getResources()));
    }
    
    public static void styleActionBar(ActionBar bar, Resources res) {
    	bar.setDisplayShowTitleEnabled(false);
		bar.setBackgroundDrawable(getMubblDrawable(res));
		bar.setStackedBackgroundDrawable(getStackedDrawable(res));
		bar.setIcon(res.getDrawable(R.drawable.logo));
    }
    
    public static void styleIntroActionBar(ActionBar bar, Resources res) {
    	bar.setDisplayShowTitleEnabled(false);
		bar.setBackgroundDrawable(getMubblGradient(res));
		bar.setIcon(res.getDrawable(R.drawable.white_logo));
    }

	/**
	 * Layers stack bottom to top: the full gradient, then grey, white and basic-gradient layers,
	 * all inset 11 px from the top with bottom insets of 0, 1 and 2. For a bar 56 px high, rows
	 * 0–10 show the gradient and rows 11–53 the basic gradient, with a white line at row 54 and a
	 * grey line at row 55.
	 */
	protected static LayerDrawable getMubblDrawable(Resources res) {
		Drawable[] layers = new Drawable[] {getMubblGradient(res), getGreyLine(res), getWhiteLine(res), getBasicGradient(res)};
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setLayerInset(1, 0, TOP_GRADIENT_HEIGHT, 0, 0);
		layerDrawable.setLayerInset(2, 0, TOP_GRADIENT_HEIGHT, 0, 1);
		layerDrawable.setLayerInset(3, 0, TOP_GRADIENT_HEIGHT, 0, 2);
		return layerDrawable;
	}
	
	protected static LayerDrawable getStackedDrawable(Resources res) {
		// Grey sits under white, and the white is inset 1 px from the bottom, giving a white fill
		// with a 1 px grey bottom edge.
		Drawable[] layers = new Drawable[] {getGreyLine(res), getWhiteLine(res)};
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setLayerInset(0, 0, 0, 0, 0);
		layerDrawable.setLayerInset(1, 0, 0, 0, 1);
		return layerDrawable;
	}

	private static Drawable getWhiteLine(Resources res) {
		// Both gradient stops are white, so this is a solid white fill.
		GradientDrawable line = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.WHITE, Color.WHITE});
		return line;
	}

	private static Drawable getGreyLine(Resources res) {
		GradientDrawable line = new GradientDrawable();
		line.setColor(Color.parseColor("#d9d9d9"));
		return line;
	}
	
	protected static PaintDrawable getMubblGradient(final Resources res) {
    	ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
    	    // The colours are resolved once, when the factory is created, not on each resize.
    	    private int color1 = res.getColor(R.color.purple);
    	    private int color2 = res.getColor(R.color.blue);
    	    private int color3 = res.getColor(R.color.teal_blue);
    	    private int color4 = res.getColor(R.color.green);
    	    private int color5 = res.getColor(R.color.light_green);

    	    // Rebuilt on every resize, so the gradient runs diagonally from the top-left to the
    	    // bottom-right corner of the current bounds, with the five colours at quarter steps.
    	    public Shader resize(int width, int height) {
    	        LinearGradient lg = new LinearGradient(0, 0, width, height,                            
    	            new int[] { color1, color2, color3, color4, color5},
    	            new float[] { 0, 0.25f, 0.5f, 0.75f, 1},
    	            Shader.TileMode.REPEAT);

    	            return lg;
    	    }                      
    	};  

    	PaintDrawable mubblGradient = new PaintDrawable();
    	mubblGradient.setShape(new RectShape());
    	mubblGradient.setShaderFactory(sf);
    	return mubblGradient;
    }
	
	protected static PaintDrawable getBasicGradient(final Resources res) {
    	ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
    	    private int color1 = Color.parseColor("#ebebeb");
    	    private int color2 = Color.parseColor("#ffffff");
    	    private int color3 = Color.parseColor("#f5f5f5");

    	    public Shader resize(int width, int height) {
    	        // Vertical only, because x stays 0; the white peak sits just above the middle, at
    	        // 47% of the height.
    	        LinearGradient lg = new LinearGradient(0, 0, 0, height,                            
    	            new int[] { color1, color2, color3},
    	            new float[] { 0, 0.47f, 1},
    	            Shader.TileMode.REPEAT);

    	            return lg;
    	    }                      
    	};  

    	PaintDrawable mubblGradient = new PaintDrawable();
    	mubblGradient.setShape(new RectShape());
    	mubblGradient.setShaderFactory(sf);
    	// Sets only the reported padding, in pixels, and does not change what is drawn.
    	mubblGradient.setPadding(0, 7, 0, 0);
    	return mubblGradient;
    }
	
	/**
	 * Replaces the home icon with a centred white logo shown as a custom view; a later
	 * showActionBarTitle call replaces it.
	 */
	public static void showCenteredWhiteLogo(ActionBar mActionBar, Context context) {
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);

	    ImageView imageView = new ImageView(context);
	    imageView.setImageResource(R.drawable.white_logo);
	
	    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
	            ActionBar.LayoutParams.WRAP_CONTENT, 
	            ActionBar.LayoutParams.WRAP_CONTENT,
	            Gravity.CENTER);
	
	    mActionBar.setCustomView(imageView, layoutParams);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each activity start is reported to the MixPanel tracker.
		MixPanel.getInstance(this).onStartActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recorded on every resume, so MubblApp is given the activity that most recently came to
		// the front.
		MubblApp.getApp().setCurrentActivity(this);

		if (pauseEventBus()) {
			mEventBus.register(this);
		}
		
		// Plain registration does not replay sticky posts, so the last RequestServiceStatus is
		// removed and passed to the handler by hand. Removing it also keeps a later resume from
		// handling it again.
		RequestServiceStatus serviceStatus = mEventBus.removeStickyEvent(RequestServiceStatus.class);
		HasInternetUtils.getInstance(getActivity()).connectionStateChanged();
		if (serviceStatus != null) {
			onEventMainThread(serviceStatus);
		}
		
		// The USER_DELETED flag outlives the sticky event, so every activity resumed after a
		// deletion closes itself.
		if (PersistentStore.get("USER_DELETED", false, this)) {
			finish();
		}
		
		// Taking the sticky UserDeletedEvent off the bus here means only the first activity to
		// resume after the push shows the deletion dialog.
		GCMIntentService.UserDeletedEvent userDeletedEvent = mEventBus.removeStickyEvent(GCMIntentService.UserDeletedEvent.class);
		if (userDeletedEvent != null) {
			onEventMainThread(userDeletedEvent);
		}
	}
	
	
	public void onEventMainThread(GCMIntentService.UserDeletedEvent userDeleted) {
		// The user is signed out and the flag is stored before the dialog is built, so the
		// deletion holds even if the dialog is never dismissed; dismissing it finishes this
		// activity.
		SignInManager.getInstance(getActivity()).signOut(true);
		PersistentStore.set("USER_DELETED", true, this);
		
		Dialog dialog = new AlertDialog.Builder(this).setTitle("Account deleted").setMessage("This mubbl account was deleted on another device.").setPositiveButton(R.string.ok, null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialogInterface) { finish(); }});
		dialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (pauseEventBus()) {
			mEventBus.unregister(this);
		}
	}

	/**
	 * Subclasses return false to stay registered from onCreate to onDestroy instead of only while
	 * resumed.
	 */
	protected boolean pauseEventBus(){
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters regardless of what pauseEventBus() returns.
		mEventBus.unregister(this);
	}
	
	/**
	 * Empty hooks for subclasses; the onEventMainThread name makes the bus call them on the main
	 * thread.
	 */
	public void onEventMainThread(RequestServiceStatus requestServiceStatus) {
	}
	
	public void onEventMainThread(HttpStatus status) {
	}
	
	public void onEventMainThread(EventHint hint) {
		// Only Created hints produce a toast, built from the event title plus the was_created
		// string; other actions are ignored.
		if (hint.action == EventHint.Action.Created) {
			Toast.makeText(getActivity(), hint.event.getTitle() + " " + getActivity().getString(R.string.was_created), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns this, so anonymous inner classes can reach the activity; HockeyActivity narrows the
	 * type.
	 */
	public MubblActivity getActivity() {
		return this;
	}
	

	protected void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}
	
	protected void showProgressDialog(String message) {
		try {
			// A dialog is created only when none is showing, so repeated calls do not stack
			// dialogs, and a new message does not replace the text of a dialog already up.
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = ProgressDialog.show(this, "", message);
				// Not cancelable, so the dialog stays until hideProgressDialog is called.
				mProgressDialog.setCancelable(false);
			}
		} catch (Exception ex) {
			// Any failure while showing is printed and dropped, so callers never see it.
			ex.printStackTrace();
			// swallow this exception down the sink
		}
	}
	
	protected void hideProgressDialog() {
		try {
			// Does nothing when no dialog exists or it is already hidden; a failure to dismiss is
			// printed and dropped.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception ex) {
			// swallow this exception down the sink
			ex.printStackTrace();
		}
	}
	
	public void showActionBarTitle(String str) {
	    // Turns off the standard title and sets the inflated action_bar_title view as the custom
	    // view, replacing any earlier one such as the centred logo.
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflator.inflate(R.layout.action_bar_title, null);
	    TextView t = (TextView) v.findViewById(R.id.title);
	    t.setText(str);
	    getSupportActionBar().setCustomView(v);
	}
}
