/*
 * Base for the app's list fragments, with the same pattern as the plain fragment base: default
 * EventBus taken in onCreate, registration only while resumed, a MixPanel report on start and one
 * progress dialog. It also wraps custom transition animations so their start and end are posted on
 * the bus as FragmentAnimationStartEvent and FragmentAnimationEndEvent.
 */
package com.dorsator.mubbl.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.tracking.MixPanel;

import de.greenrobot.event.EventBus;

public abstract class MubblListFragment extends SherlockListFragment {

    private ProgressDialog mProgressDialog;
    protected EventBus mEventBus = null;

    public MubblListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventBus = EventBus.getDefault();
    }

    @Override
    public void onStart() {
        super.onStart();
        MixPanel.getInstance(getActivity()).onStartFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mEventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }     
    
    /**
     * Empty default handler that also gives subclasses an onEvent method for EventBus to find on
     * register.
     */
    public void onEventMainThread(RequestServiceStatus requestServiceStatus) {
        
    }
    
    protected void showProgressDialog(int stringResource) {
        showProgressDialog(getString(stringResource));
    }
    
    protected void showProgressDialog(String message) {
        // The dialog is created with an empty title and cannot be cancelled; while one is showing,
        // later calls leave it and its message unchanged.
        if(mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(getActivity(), "", message);
            mProgressDialog.setCancelable(false);
        }
    }
    
    protected void hideProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }
    
    
    public class FragmentAnimationStartEvent { }
    public class FragmentAnimationEndEvent { }
    
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // A positive nextAnim is an animation resource id to load; zero means no custom animation,
        // and the superclass decides.
        if (nextAnim > 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if ( animation != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Subscribers get these events only if registered at that moment;
                        // fragments built on this class are registered only while resumed.
                        mEventBus.post(new FragmentAnimationStartEvent());
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mEventBus.post(new FragmentAnimationEndEvent());
                    }
                });
            }
            
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }        
        return animation;       
    }

}
