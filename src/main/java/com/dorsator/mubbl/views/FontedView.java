/*
 * Applies bundled font files to text views. An integer font id, read from the custom font XML
 * attribute or given directly, is mapped to an asset file name. The Typeface built from that asset
 * is cached by name, so each file is loaded once per process. The attribute-based setFont resolves
 * the id and delegates to the id-based one, which calls getFont.
 */
package com.dorsator.mubbl.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorsator.mubbl.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FontedView {
    /**
     * Keyed by asset file name and created lazily in getFont.
     */
    private static HashMap<String, Typeface> typeFaces;
    public static final int ROBOTO_REGULAR = 0;
    public static final String ROBOTO_REGULAR_FONT = "Roboto-Regular.ttf";

    public static final int ROBOTO_LIGHT = 1;
    public static final String ROBOTO_LIGHT_FONT = "Roboto-Light.ttf";

    public static final int ROBOTO_THIN = 2;
    public static final String ROBOTO_THIN_FONT = "Roboto-Thin.ttf";

    public static final int ROBOTO_BOLD = 3;
    public static final String ROBOTO_BOLD_FONT = "Roboto-Bold.ttf";

    public static final int ROBOTO_MEDIUM = 4;
    public static final String ROBOTO_MEDIUM_FONT = "Roboto-Medium.ttf";

    /**
     * Id used when the font attribute is absent or no attributes are given; 1 maps to the light
     * font.
     */
    public static final int DEFAULT_FONT = 1;
    public static final String ROBOTO_THIN_DEFAULT = "Roboto-Light.ttf";

    public static void setFont(View v, int fontId) {
        String font;
        switch(fontId) {
            case ROBOTO_REGULAR:
                font = ROBOTO_REGULAR_FONT;
                break;
            case ROBOTO_LIGHT:
                font = ROBOTO_LIGHT_FONT;
                break;
            case ROBOTO_THIN:
                font = ROBOTO_THIN_FONT;
                break;
            case ROBOTO_BOLD:
                font = ROBOTO_BOLD_FONT;
                break;
            case ROBOTO_MEDIUM:
                font = ROBOTO_MEDIUM_FONT;
                break;

            // Any id outside 0 to 4 falls back to the light font.
            default:
                font = ROBOTO_LIGHT_FONT;
        }
        // Other views are accepted but left unchanged, since setTypeface belongs to TextView.
        if(v instanceof TextView)
            ((TextView)v).setTypeface(getFont(v.getContext(), font));
    }

    public static void setFont(View v, AttributeSet attributeSet) {
        // Does nothing while isInEditMode is true, that is, in the layout editor preview.
        if(!v.isInEditMode()) {
            if(attributeSet != null) {
                TypedValue typedValue = new TypedValue();
                int attrs[] = {android.R.attr.textStyle};
                TypedArray ta = v.getContext().obtainStyledAttributes(typedValue.data, attrs);
                TypedArray styled = v.getContext().obtainStyledAttributes(attributeSet, R.styleable.FontTextView);
                // For example, a font attribute resolving to 3 gives fontId 3 and Roboto-Bold.ttf,
                // while leaving it out gives 1 and Roboto-Light.ttf.
                int fontId = styled.getInt(R.styleable.FontTextView_font, FontedView.DEFAULT_FONT);

                CharSequence[] textStyle = ta.getTextArray(0);
                int bold = Typeface.NORMAL;

                if(textStyle != null) {
                    List<CharSequence> textStyles = Arrays.asList(textStyle);
                    if(textStyles.contains("bold")) {
                        bold = Typeface.BOLD;
                    }
                }
                // Both TypedArrays are recycled before the font is applied.
                ta.recycle();
                styled.recycle();

                setFont(v, fontId);
            } else {
                setFont(v, FontedView.DEFAULT_FONT);
            }
        }
    }

    public static Typeface getFont(Context context, String font) {
        if(typeFaces == null) {
            typeFaces = new HashMap<String, Typeface>();
        }

        // The first request for a file name loads it from assets; later requests for the same name
        // reuse the stored Typeface.
        if(typeFaces.get(font) == null) {
            typeFaces.put(font, Typeface.createFromAsset(context.getAssets(), font));
        }

        return typeFaces.get(font);
    }
}
