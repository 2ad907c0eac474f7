/*
 * Main button with a background and a four-character test string, so its text fits larger than a
 * longer test string would allow.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomOKButton extends CustomMainButton {

	public CustomOKButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawBackground(true);
		setTestString("XXXX");
	}

}
