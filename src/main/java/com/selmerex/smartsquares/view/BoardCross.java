/*
 * A barrier view that draws its barrier as a diamond whose corners touch the midpoints of the
 * view's four edges. The diamond is filled with the animated barrier paint, and nothing is drawn
 * while no barrier is set.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

public class BoardCross extends BarrierView
{

    public BoardCross(Context context) {
        super(context);
        init();
    }

    public BoardCross(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoardCross(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A private method of this class, separate from BarrierView's private init, so the paints set
     * up by the superclass constructor are left as they are.
     */
    private void init() {
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw( canvas );
        super.onDraw(canvas);

        int x = canvas.getWidth();
        int y = canvas.getHeight();

        int centerX = x/2;
        int centerY = y/2;

        if( getBarrier() > -1 ) {

            // For a 100x60 view the corners are 50,0, 100,30, 50,60 and 0,30.
            Path bridgePath = new Path();
            bridgePath.moveTo(centerX, 0);
            bridgePath.lineTo(x, centerY);
            bridgePath.lineTo(centerX, y);
            bridgePath.lineTo(0, centerY);
            bridgePath.lineTo(centerX, 0);
            bridgePath.close();

            canvas.drawPath( bridgePath, getBarrierPaint() );
        }
    }

}
