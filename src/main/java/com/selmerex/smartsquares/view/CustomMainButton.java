/*
 * Hand-drawn button with an optional filled, bordered rectangle, an optional icon from the layout
 * attributes, and the label centred in a shared font. init builds the paints and the text size
 * lazily on the first draw, because the size depends on the canvas. The text grows until a test
 * string nearly fills the width, so buttons that share a test string get equal text sizes whatever
 * their labels. A touch-down plays a press animation without consuming the event.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.util.PixelHelper;
import com.selmerex.smartsquares.util.Singleton;

public class CustomMainButton extends TextView implements
		View.OnTouchListener {

	private static final String TAG = "CustomMainButton";

	/**
	 * Protected so that subclasses can change it before the first draw, when init copies it into
	 * textPaint.
	 */
	protected int textColor = Color.WHITE;

	protected float textSize;

	protected Paint textPaint;
	protected Paint buttonPaint;
	protected Paint buttonBorderPaint;
	protected float measuredRealTextWidth;
	protected float measuredTestTextWidth;
	/**
	 * Sizes the text in place of the label; it is read from a string resource in the constructor,
	 * and subclasses override it.
	 */
	protected String testString = "";

	private boolean drawBackground;

	private Typeface type;

	Drawable icon = null;

	public CustomMainButton(final Context context, AttributeSet attrs) {
		super(context, attrs);

		// Starting size for the growth loop in init.
		this.textSize = 10;

		this.drawBackground = true;

		this.setDrawBackground(true);

		this.setOnTouchListener(this);
		this.testString = this.getContext().getResources()
				.getString(R.string.button_test_string);

        // Index 0 of the CustomMainButton styleable is read as the icon; any failure is logged and
        // leaves icon null.
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomMainButton);
            this.icon = a.getDrawable(0);
            a.recycle();
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
	}

	public void setDrawBackground(boolean drawBackground) {
		this.drawBackground = drawBackground;
	}

	public boolean isDrawBackground() {
		return this.drawBackground;
	}

	protected void init(final int w, final int h) {
		// type serves as the done flag, so the paints, text size and label width come from the
		// first canvas size and are not recomputed after a resize or a text change.
		if (this.type == null) {
			final float xmax = w * 0.80f;
			this.type = Singleton.getTypeface(this.getContext().getAssets());

			final int backgroundColor = ContextCompat.getColor(this
					.getContext(), R.color.button_background_main_color);
			this.buttonPaint = new Paint();
			this.buttonPaint.setColor(backgroundColor);

			final float strokeWidth = this.getContext().getResources()
					.getDimension(R.dimen.button_border);
			final int strokeColor = ContextCompat.getColor(this.getContext(),
					R.color.button_stroke_main_color);
			this.buttonBorderPaint = new Paint();
			this.buttonBorderPaint.setColor(strokeColor);
			this.buttonBorderPaint.setStrokeWidth(strokeWidth);
			this.buttonBorderPaint.setStyle(Paint.Style.STROKE);

			this.textPaint = new Paint();
			this.textPaint.setTypeface(this.type);
			this.textPaint.setTextSize(this.textSize);
			this.textPaint.setColor(this.textColor);
			this.textPaint.setAntiAlias(true);

			// grow the text until the test string fills the width or half the height
			while ((this.measuredTestTextWidth = this.textPaint
					.measureText(this.testString)) < xmax
					&& textSize < (h / 2)) {
				// Each pass adds 10%: 10, 11, 12.1 and so on; with w = 200, the test string must
				// measure 160 before the loop stops.
				this.textSize = this.textSize * 1.1f;
				this.textPaint.setTextSize(this.textSize);
			}

			// This width is measured only once, so a label set after the first draw is centred
			// using the old label's width.
			this.measuredRealTextWidth = this.textPaint.measureText(this
					.getText().toString());

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();

		this.init(width, height);


		float x = width / 2 - this.measuredRealTextWidth / 2.0f;

		// The baseline sits textSize / 3 below the middle; a 100-high view with text size 30 puts
		// it at 60.
		float y = height / 2 + this.textSize / 3.0f;

		// Integer inset of a twentieth of the smaller side; a 200x100 button is inset 5 on each
		// edge.
		final float xOff = 0.0f + (Math.min(width, height) / 20);

        if (this.isDrawBackground()) {
            // The fill comes first, then a stroke of the same rectangle, so the border stays on
            // top.
            canvas.drawRect(xOff, xOff, width - xOff, height - xOff, this.buttonPaint);
            canvas.drawRect(xOff, xOff, width - xOff, height - xOff, this.buttonBorderPaint);
        }

        if (this.icon != null) {
            drawIcon(canvas);
        }

		canvas.drawText(this.getText().toString(), x, y, this.textPaint);

	}

    private void drawIcon(final Canvas canvas) {
        // The icon is a square whose side is the smaller view side, anchored at the top-left
        // corner and shrunk by 8 dp on each edge.
        final int size = Math.min(canvas.getWidth(), canvas.getHeight());
        final int border = (int)PixelHelper.convertDpToPixel(8.0f, this.getContext());
        this.icon.setBounds(border, border, size - border, size - border);
        this.icon.draw(canvas);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			v.startAnimation(AnimationUtils.loadAnimation(this.getContext(),
					R.anim.quadbuttondownanimation));
			break;

		default:
			break;

		}
		// Returning false leaves the event to the view's normal click handling.
		return false;
	}

	public String getTestString() {
		return this.testString;
	}

	public void setTestString(final String testString) {
		this.testString = testString;
	}

}
