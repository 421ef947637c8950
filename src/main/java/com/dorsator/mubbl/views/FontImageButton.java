/*
 * ImageButton that routes each constructor through FontedView.setFont with its XML attributes or
 * null; FontedView sets a typeface only when the view is a TextView.
 */
package com.dorsator.mubbl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FontImageButton extends ImageButton {

    public FontImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontedView.setFont(this, attrs);
    }

    public FontImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontedView.setFont(this, attrs);
    }

    public FontImageButton(Context context) {
        super(context);
        FontedView.setFont(this, null);
    }
}
