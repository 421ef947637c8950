/*
 * Base for the app's fragments: it takes the default EventBus in onCreate, keeps the fragment
 * registered on it only between onResume and onPause, reports each start to MixPanel, and manages
 * a single progress dialog that subclasses show and hide.
 */
package com.dorsator.mubbl.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.tracking.MixPanel;

import de.greenrobot.event.EventBus;

public abstract class MubblFragment extends SherlockFragment {

    private ProgressDialog mProgressDialog;
    protected EventBus mEventBus = null;

    public MubblFragment() {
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
    public void onSaveInstanceState(Bundle outState) {
        // Puts one fixed key/value pair into the state bundle before the superclass saves its own
        // state, so the bundle always holds at least this entry.
        outState.putString("workaround_for_bug_19917_key", "workaround_for_bug_19917_value");
        super.onSaveInstanceState(outState);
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
     * Empty default handler, which also gives every subclass a public onEvent method for
     * greenrobot EventBus to find when register is called in onResume.
     */
    public void onEventMainThread(RequestServiceStatus requestServiceStatus) {
        
    }
    
    protected void showProgressDialog(int stringResource) {
        showProgressDialog(getString(stringResource));
    }
    
    protected void showProgressDialog(String message) {
        showProgressDialog(message, false, null);
    }
    
    protected ProgressDialog showProgressDialog(String message, boolean withCancel, DialogInterface.OnClickListener onClickListener) {
        // A dialog that is still showing is reused as is, so a new message, cancel button or
        // listener passed while it is up is ignored; the returned dialog is then the old one.
        if(mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(getActivity());
            if(withCancel) {
                mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", onClickListener);
            }
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(withCancel);
            mProgressDialog.show();
        }
        return mProgressDialog;
    }
    
    protected void hideProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    
}
