/*
 * Text view that paints its own label centred in the shared font. It picks a text size at which a
 * test string, or the label itself when no test string is set, just fits the view width.
 * invalidate resets the size to 20 and remeasures. The next onDraw then grows or shrinks the size
 * in 5% steps inside initTextSize. The colour comes from a layout attribute; init maps white to
 * the custom_text_color resource.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.util.Singleton;

public class CustomTextView extends TextView {

	/**
	 * Width from the latest measurement; it also guards the loop in initTextSize.
	 */
	private float measuredWidth = 0.0f;
	private boolean isTextSizeInit = false;
	private String testString = null;


	private Paint textPaint1;
	private Paint textPaint2;

	private Typeface type = null;

	protected int customTextColor = Color.WHITE;

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
		// Styleable index 0 holds the test string and index 1 the colour; when no colour is given
		// the value stays white, which init then replaces.
		final String testStr = a.getString(0);
		if(testStr != null) {
			setTestString(testStr, false);
		}
		customTextColor = a.getColor(1, Color.WHITE);
		a.recycle();
		init();
	}

	public CustomTextView(Context context) {
		super(context);
		init();
	}

	/**
	 * Passing true rebuilds both paints at the view's current text size.
	 */
	public void setTestString(String testString, final boolean init) {
		this.testString = testString;
		this.isTextSizeInit = false;
		if(init) {
			init();
		}
	}

	@Override
	public void invalidate() {

		if(this.textPaint1 != null) {
			// Fitting restarts from size 20 with the current label's width, so calling invalidate
			// after a text change fits the new text afresh.
			this.textPaint1.setTextSize(20.0f);
			this.textPaint2.setTextSize(20.0f);
			this.measuredWidth = this.textPaint1.measureText(this.getText()
					.toString());
		}
		
		isTextSizeInit = false;

		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		initTextSize(canvas.getWidth(), canvas.getHeight());

		float x = 0;

		x = (canvas.getWidth() / 2.0f)
				- (this.textPaint1.measureText(this.getText().toString()) / 2.0f);


		// The baseline is half the text size below the middle, scaled by 0.95: a 100-high view at
		// size 40 gives (20 + 50) * 0.95 = 66.5.
		final float y = (textPaint1.getTextSize() / 2.0f + (canvas
				.getHeight() / 2)) * 0.95f;

		if (this.getVisibility() == View.VISIBLE) {
            canvas.drawText(this.getText().toString(), x, y, this.textPaint1);
        }

	}

	private String getTestString(){
		if (testString==null){
			return this.getText().toString();
		}
		return testString;
	}

	private void initTextSize(long width, long height) {

		final String testStr = getTestString();

		if(!isTextSizeInit) {

			// scale the text until the test string fits the width
			while (this.textPaint1.getTextSize() < height
					&& this.measuredWidth < width) {
	
	
				float size = 0.0f;
	
	
				// The size grows 5% while the test string is narrower than the view. The first
				// measurement at or past the width shrinks it one step and ends the loop.
				// measuredWidth then stays at or past the width, so the loop does not run again
				// until invalidate resets it. Example: a string 250 wide at size 20 in a 300-wide
				// view grows through 21, 22.05 and so on until it measures 300 or more, then steps
				// back one size.
				if ((this.measuredWidth = this.textPaint1
						.measureText(testStr)) < width) {
					size = this.textPaint1.getTextSize() * 1.05f;
				} else {
					size = this.textPaint1.getTextSize() / 1.05f;
				}
	
				this.textPaint1.setTextSize(size);
				this.textPaint2.setTextSize(size);
	
			}

		}
	}
	
	
	protected void init() {

        // The default colour, or an explicit white, is replaced here by custom_text_color.
        if (this.customTextColor == Color.WHITE) {
            this.customTextColor = ContextCompat.getColor(this.getContext(),
                    R.color.custom_text_color);
        }

        // The font is loaded once and kept across later init calls.
        if (type==null) {
        	this.type = Singleton.getTypeface(this.getContext().getAssets());
        }

		this.textPaint1 = new Paint();
		this.textPaint1.setColor(this.customTextColor);
		this.textPaint1.setTextSize(this.getTextSize());
		this.textPaint1.setTypeface(this.type);


		this.textPaint2 = new Paint();
		this.textPaint2.setColor(ContextCompat.getColor(this.getContext(),
				R.color.player2_token));
		this.textPaint2.setTextSize(this.getTextSize());
		this.textPaint2.setTypeface(this.type);
	}

    @Override
    public void setTypeface(Typeface type) {
        super.setTypeface(type);
        this.type = type;
		// Both paints are rebuilt at the current text size and the fit flag is cleared;
		// measuredWidth stays as it was.
		this.textPaint1 = new Paint();
		this.textPaint1.setColor(this.customTextColor);
		this.textPaint1.setTextSize(this.getTextSize());
		this.textPaint1.setTypeface(this.type);


		this.textPaint2 = new Paint();
		this.textPaint2.setColor(ContextCompat.getColor(this.getContext(),
				R.color.player2_token));
		this.textPaint2.setTextSize(this.getTextSize());
		this.textPaint2.setTypeface(this.type);
        
        isTextSizeInit = false;
    }

    public int getCustomTextColor() {
        return customTextColor;
    }

    public void setCustomTextColor(int customTextColor) {
        // textPaint1 takes the colour now if it exists; otherwise init applies the colour when it
        // builds the paint.
        this.customTextColor = customTextColor;
        if (this.textPaint1 != null) {
            this.textPaint1.setColor(customTextColor);
        }
    }

	public boolean isTextSizeInit() {
		return isTextSizeInit;
	}

	public void setTextSizeInit(boolean isTextSizeInit) {
		this.isTextSizeInit = isTextSizeInit;
	}

}
