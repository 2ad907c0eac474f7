/*
 * Vertical counterpart of the horizontal board line: draws a bar down the view's horizontal
 * middle. When the BarrierView base reports a barrier above -1, it also fills a tall hexagon over
 * the bar with the base class's barrier paint. Geometry is recomputed from the canvas on every
 * draw.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.R;

public class BoardLineVert extends BarrierView {

	private float lineThickness = 0;
	private float lineSpace = 0;

	private Paint paint;
	private Path path;

	public BoardLineVert(Context context) {
		super(context);
		init();
	}

	public BoardLineVert(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BoardLineVert(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Every constructor runs this, so the thickness, spacing and colour are read once per
	 * instance.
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

		// Integer quarter of the width; a 40-pixel-wide canvas gives an inset of 10.
		final int size = canvas.getWidth() / 4;

		// The bar is lineThickness wide, centred on the middle column, and inset lineSpace from
		// the top and bottom.
		canvas.drawRect(canvas.getWidth() / 2 - this.lineThickness / 2,
				this.lineSpace, canvas.getWidth() / 2 + this.lineThickness / 2,
				canvas.getHeight() - this.lineSpace, this.paint);


		// The path is reset and rebuilt on each draw, so a resized canvas gets new points.
		if (this.getBarrier() > -1){

			path.reset();
			// For a 40x200 canvas the points are (20,10), (30,30), (30,170), (20,190), (10,170),
			// (10,30), back to (20,10).
			path.moveTo(canvas.getWidth() / 2, size);
			path.lineTo(canvas.getWidth() - size, canvas.getWidth() / 2 + size);
			path.lineTo(canvas.getWidth() - size, canvas.getHeight() - canvas.getWidth() / 2 - size);
			path.lineTo(canvas.getWidth() / 2, canvas.getHeight() - size);
			path.lineTo(size, canvas.getHeight() - canvas.getWidth() / 2 - size);
			path.lineTo(size, canvas.getWidth() / 2 + size);
			path.lineTo(canvas.getWidth() / 2, size);
			path.close();

			canvas.drawPath(path, getBarrierPaint());

		}

	}
}
