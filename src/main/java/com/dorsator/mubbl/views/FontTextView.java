/*
 * TextView that picks its typeface from the custom font attribute through FontedView.setFont in
 * every constructor, with null attributes when built in code.
 */
package com.dorsator.mubbl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontedView.setFont(this, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontedView.setFont(this, attrs);
    }

    public FontTextView(Context context) {
        super(context);
        FontedView.setFont(this, null);
    }
}
