/*
 * A LinearLayout that estimates, on each measure pass inside a SherlockFragmentActivity, whether
 * the soft keyboard is up and reports that to a listener. It takes the display height and
 * subtracts the status bar height, read as the top of the visible window frame, and the support
 * action bar height. It compares that result with the height it is offered and treats a gap over
 * 128 px as a shown keyboard.
 */
package com.dorsator.mubbl.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class KeyboardDetectingLayout extends LinearLayout {

    private OnKeyboardChangeListener mOnKeyboardChangeListener;
    private Rect mVisibleRect;

    public KeyboardDetectingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVisibleRect = new Rect();
    }

    public interface OnKeyboardChangeListener {

        public void onSoftKeyboardShown(boolean isShown);
    }

    public void setOnKeyboardChageListener(OnKeyboardChangeListener keyboardListener) {
        this.mOnKeyboardChangeListener = keyboardListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getContext() instanceof SherlockFragmentActivity) {
            int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
            final SherlockFragmentActivity activity = (SherlockFragmentActivity) getContext();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(mVisibleRect);
            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            int actionbarHeight = activity.getSupportActionBar().getHeight();
            int statusBarHeight = mVisibleRect.top;
            int screenHeightWithoutStatusBar = screenHeight - statusBarHeight - actionbarHeight;
            // For example, a display of 1920 with a status bar of 75 and an action bar of 168
            // leaves 1677; an offered height of 900 gives 777 and is reported as shown, while 1677
            // gives 0 and is reported as hidden.
            int heightDiff = screenHeightWithoutStatusBar - proposedheight;
            // The listener is called on every measure pass, so it may get the same value many
            // times in a row.
            if (mOnKeyboardChangeListener != null)
                mOnKeyboardChangeListener.onSoftKeyboardShown(heightDiff > 128); // a gap above 128px counts as the keyboard being shown
        }
        // Measurement goes ahead the same way whatever the result; the check only reports and does
        // not change the spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
