/*
 * Draws a horizontal board line as a bar across the view's vertical middle. When the BarrierView
 * base reports a barrier above -1, it also fills a flat hexagon over the bar with the base class's
 * barrier paint. Sizes and colour are read in init, and onDraw derives all geometry from the
 * canvas.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.R;

public class BoardLineHor extends BarrierView {

	private float lineThickness = 0;
	private float lineSpace = 0;

	private Paint paint;
	private Path path;

	public BoardLineHor(Context context) {
		super(context);
		init();
	}

	public BoardLineHor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BoardLineHor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Every constructor runs this, so each instance has its paint and reusable path before the
	 * first draw.
	 */
	private void init() {

		this.lineThickness = this.getContext().getResources()
				.getDimension(R.dimen.borad_line_thickness);
		this.lineSpace = this.getContext().getResources()
				.getDimension(R.dimen.board_line_space);
		this.paint = new Paint();
		final int lineColor = ContextCompat.getColor(this.getContext(),
				R.color.board_line_color);
		this.paint.setColor(lineColor);

		path = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Integer quarter of the height, used as the hexagon's inset; a 200x40 canvas gives 10.
		final int size = canvas.getHeight() / 4;

		// The bar is lineThickness tall, centred on the middle row, and stops lineSpace short of
		// each end.
		canvas.drawRect(this.lineSpace, canvas.getHeight() / 2 - this.lineThickness / 2, canvas.getWidth()-this.lineSpace,
				 canvas.getHeight() / 2 + this.lineThickness/2, this.paint);

		if (this.getBarrier() > -1){


			path.reset();
			// For a 200x40 canvas the points are (10,20), (30,10), (170,10), (190,20), (170,30),
			// (30,30), and back to (10,20).
			path.moveTo(size, canvas.getHeight() / 2);
			path.lineTo(canvas.getHeight() / 2 + size, size);
			path.lineTo(canvas.getWidth() - canvas.getHeight() / 2 - size, size);
			path.lineTo(canvas.getWidth() - size, canvas.getHeight() / 2);
			path.lineTo(canvas.getWidth() - canvas.getHeight() / 2 - size, canvas.getHeight() - size);
			path.lineTo(canvas.getHeight() / 2 + size, canvas.getHeight() - size);
			path.lineTo(size, canvas.getHeight() / 2);
			path.close();

			canvas.drawPath(path, getBarrierPaint());


		}

	}


}
