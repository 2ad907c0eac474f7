/*
 * A TextView that adds letter spacing of 0.1 em each time a typeface is set.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class AboutTextView extends TextView
{
    public AboutTextView(Context context) {
        super(context);
        init();
    }

    public AboutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AboutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        // Paint.setLetterSpacing exists only from API 21, the first level above KITKAT_WATCH; on
        // older devices the typeface is applied without the extra spacing.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ) {
            getPaint().setLetterSpacing( .1f );
        }
    }
}
