/*
 * Text view variant whose constructors run CustomTextView's paint setup again and then set white
 * text.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class CustomCounterView extends CustomTextView {

	public CustomCounterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.init();
        // White is set after init, so it reaches textPaint1; a later setTestString(..., true)
        // would run init again and swap white for custom_text_color.
        this.setCustomTextColor(Color.WHITE);
	}

	public CustomCounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.init();
        this.setCustomTextColor(Color.WHITE);
	}

	public CustomCounterView(Context context) {
		super(context);
        this.init();
        this.setCustomTextColor(Color.WHITE);
	}

}
