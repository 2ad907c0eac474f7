/*
 * Turns a drag across the layout into a growth ratio. The layout takes every touch away from its
 * children, draws a translucent rectangle from its top-left corner to the finger, and reports each
 * move as the finger's larger coordinate divided by the layout's larger side. Touch handling sets
 * dragging and fills right and bottom, and onDraw reads them and stores size. Move and up only
 * call the DragListener once a draw has set size above zero.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.R;

public class QuestSizeSelectorLayout extends LinearLayout {

    /**
     * Receives the raw move event with its ratio on each move, and onActionUp once the finger
     * lifts.
     */
    public interface DragListener {
        void onDrag(MotionEvent event, float growingFactor);
        void onActionUp();
    }

    private boolean dragging = false;
    private Paint dragPaint;
    /**
     * Corner of the drawn rectangle in view pixels, and the larger canvas side from the last draw;
     * size stays 0 until the first onDraw.
     */
    private float right = 0, bottom = 0, size = 0;

    private DragListener dragListener;

    public QuestSizeSelectorLayout(Context context) {
        super(context);
        init();
    }

    public QuestSizeSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuestSizeSelectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // ViewGroups skip onDraw by default, and without this call the drag rectangle would never
        // appear.
        setWillNotDraw(false);
        dragPaint = new Paint();
        dragPaint.setColor(ContextCompat.getColor(getContext(), R.color.board_button_background));
        // 51 of 255, about 20% opacity.
        dragPaint.setAlpha(51);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return onActionDown(event.getX(), event.getY());
                    case MotionEvent.ACTION_MOVE:
                        return onActionMove(event);
                    case MotionEvent.ACTION_UP:
                        return onActionUp(event.getX(), event.getY());
                }

                return false;
            }
        });
    }

    private boolean onActionUp(float x, float y) {
        dragging = false;
        postInvalidate();

        if (dragListener != null && size > 0)
            dragListener.onActionUp();

        return true;
    }

    private boolean onActionMove(MotionEvent event) {

        dragging = true;
        right = event.getX();
        bottom = event.getY();

        if (dragListener != null && size > 0) {
            // Example: size 400 and a finger at (100, 300) give 300 / 400 = 0.75; dragging past
            // the layout's edge gives values above 1.
            float growingFactor = Math.max(right, bottom) / size;
            dragListener.onDrag(event, growingFactor);
        }

        postInvalidate();

        return true;
    }

    private boolean onActionDown(float x, float y) {
        dragging = true;

        right = x;
        bottom = y;

        postInvalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        size = Math.max(canvas.getWidth(), canvas.getHeight());

        if (dragging) {
            // The rectangle is anchored at the origin, not at the down point, so it always grows
            // from the top-left corner.
            canvas.drawRect(0, 0, right, bottom, dragPaint);
        }
    }

    public DragListener getDragListener() {
        return dragListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
