/*
 * Main button variant with no background by default, an eight-character test string and the
 * small-button text colour; its onDraw leaves out the icon.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.R;

public class CustomSmallButton extends CustomMainButton {

	public CustomSmallButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDrawBackground(false);
		this.setTestString("XXXXXXXX");
		// Set before init runs on the first draw, so textPaint picks up this colour.
		this.textColor = ContextCompat.getColor(this.getContext(), R.color.button_text_small_color);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();

		this.init(width, height);

		float x = width / 2 - this.measuredRealTextWidth / 2.0f;

		float y = height / 2 + this.textSize / 3.0f;

		final float xOff = 0.0f + (Math.min(width, height) / 20);

		// If the background is turned back on, the right and bottom edges are inset twice as far
		// as the left and top: a 200x100 view gets a rectangle from (5,5) to (190,90).
		if (this.isDrawBackground()) {
			canvas.drawRect(xOff, xOff, width - xOff * 2.0f,
					height - xOff * 2.0f, this.buttonPaint);
			canvas.drawRect(xOff, xOff, width - xOff * 2.0f,
					height - xOff * 2.0f, this.buttonBorderPaint);
		}

		canvas.drawText(this.getText().toString(), x, y, this.textPaint);

	}

}
