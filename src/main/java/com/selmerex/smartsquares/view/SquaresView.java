/*
 * Draws a list of Square outlines over a board grid, optionally tracing them one after another.
 * updateSquares stores the list and either starts a ValueAnimator that runs one 0-to-1 pass per
 * square, or marks every square as finished. onDraw then calls drawSquares, which scales board
 * units to the view and picks a paint by player. Using the shared counters
 * showSquaresAnimationRepeat and showSquaresAnimationValue, it decides for each square whether to
 * draw nothing, a partial trace or the full outline. A sound plays as each square's trace begins.
 */
package com.selmerex.smartsquares.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.data.Square;
import com.selmerex.smartsquares.media.SoundPlayer;

import java.util.ArrayList;

public class SquaresView extends View {

    /**
     * Board layout in abstract units: each cell is elementSize wide, and borderSize separates and
     * frames the cells, so with the defaults a board of n cells spans 6n + 1 units.
     */
    private float elementSize;
    private float borderSize;

    private int boardSize = 0;
    private ArrayList<Square> squares = null;

    private Paint player1SquarePaint;
    private Paint player2SquarePaint;

    private Paint player1SquareIndicatorPaint;
    private Paint player2SquareIndicatorPaint;

    private float squareLineWidth;

    // animation
    private ValueAnimator squaresAnimator;
    private int squareAnimationTime;
    /**
     * Progress of the square currently being traced, from 0 to 1.
     */
    private float showSquaresAnimationValue;
    /**
     * Index of the square currently being traced: lower indices are drawn in full, and higher ones
     * are not drawn at all. It is compared against the int loop index.
     */
    private float showSquaresAnimationRepeat;
    private boolean animate;

    public SquaresView(Context context) {
        super(context);
        elementSize = 5;
        borderSize = 1;
        squareAnimationTime = 500;
        showSquaresAnimationValue = 0;
        showSquaresAnimationRepeat = 0;
        animate = true;
        init();
    }

    public SquaresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        elementSize = 5;
        borderSize = 1;
        squareAnimationTime = 500;
        showSquaresAnimationValue = 0;
        showSquaresAnimationRepeat = 0;
        animate = true;
        init();
    }

    public SquaresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        elementSize = 5;
        borderSize = 1;
        squareAnimationTime = 500;
        showSquaresAnimationValue = 0;
        showSquaresAnimationRepeat = 0;
        animate = true;
        init();
    }

    private void init() {
        squareLineWidth = getResources().getDimension(R.dimen.square_line_width);

        player1SquarePaint = new Paint();
        player1SquarePaint.setColor(ContextCompat.getColor(getContext(), R.color.player1_square));
        player1SquarePaint.setStrokeWidth(squareLineWidth);
        player1SquarePaint.setStyle(Paint.Style.STROKE);
        player1SquarePaint.setAntiAlias(true);

        player2SquarePaint = new Paint();
        player2SquarePaint.setColor(ContextCompat.getColor(getContext(), R.color.player2_square));
        player2SquarePaint.setStrokeWidth(squareLineWidth);
        player2SquarePaint.setStyle(Paint.Style.STROKE);
        player2SquarePaint.setAntiAlias(true);

        player1SquareIndicatorPaint = new Paint();
        player1SquareIndicatorPaint.setColor(ContextCompat.getColor(getContext(), R.color.player1_square_indicator));
        player1SquareIndicatorPaint.setStyle(Paint.Style.FILL);
        player1SquareIndicatorPaint.setAntiAlias(true);

        player2SquareIndicatorPaint = new Paint();
        player2SquareIndicatorPaint.setColor(ContextCompat.getColor(getContext(), R.color.player2_square_indicator));
        player2SquareIndicatorPaint.setStyle(Paint.Style.FILL);
        player2SquareIndicatorPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (squares != null)
            drawSquares(canvas, squares);
    }

    private void drawSquares(Canvas canvas, ArrayList<Square> squares) {
        // Example: boardSize 4 gives 5*4 + 1*4 + 1 = 25 units, and a 500 px wide view then has a
        // scale of 20.
        float wOriginal = elementSize * boardSize + borderSize * boardSize + borderSize;
        float hOriginal = wOriginal;

        float wReal = getWidth();
        float hReal = getHeight();

        float scaleX = wReal / wOriginal;
        float scaleY = hReal / hOriginal;
        // Offset to the centre of the first cell; with scale 20 this is 20 * (2.5 + 1) = 70 px.
        float deltaX = scaleX * (elementSize / 2 + borderSize);
        float deltaY = scaleY * (elementSize / 2 + borderSize);
        // Despite the name, this stays in board units. It is the distance between neighbouring
        // cell centres (6 with the defaults), and getPath receives it next to the scale.
        float elementSizeScaled = elementSize + borderSize;

        int i = 0;
        for (Square square : squares) {
            // Only players 1 and 2 map to a paint; any other value yields null.
            Paint paint = getPaint(square.player);
            Paint indicatorPaint = getIndicatorPaint(square.player);
            if (showSquaresAnimationRepeat == i) {
                // Only scaleX is passed, so getPath gets no separate vertical scale, and scaleY
                // only affects deltaY.
                Path path = square.getPath(deltaX, deltaY, scaleX, elementSizeScaled, getContext());

                // Below 0.95 the trace is partial. From 0.95 on, including the final value 1, the
                // full outline is drawn, so the end of a pass shows a closed path.
                if (showSquaresAnimationValue < 0.95f) {
                    PathMeasure pathMeasure = new PathMeasure();
                    pathMeasure.setPath(path, false);
                    float length = pathMeasure.getLength();

                    Path partialPath = new Path();
                    // Copies the first fraction of the outline; at value 0.5 on a 400 px path this
                    // is the first 200 px.
                    pathMeasure.getSegment(0, length * showSquaresAnimationValue, partialPath, true);

                    canvas.drawPath(partialPath, paint);
                    float[] position = new float[2];
                    float[] posTan = new float[2];
                    pathMeasure.getPosTan(length * showSquaresAnimationValue, position, posTan);
                    // A filled dot with a radius of twice the line width marks the tip of the
                    // trace.
                    canvas.drawCircle(position[0], position[1], 2 * squareLineWidth, indicatorPaint);
                } else {
                    canvas.drawPath(path, paint);
                }
            } else if (showSquaresAnimationRepeat > i) {
                Path path = square.getPath(deltaX, deltaY, scaleX, elementSizeScaled, getContext());
                canvas.drawPath(path, paint);
            }
            i++;
            // Without animation this moves the counter to the next index, so each following square
            // hits the equal branch with value 1 and is drawn whole. A leftover counter larger
            // than i sends the square to the full-draw branch instead.
            if (!animate) showSquaresAnimationRepeat = i;
        }
    }

    private Paint getPaint(int player) {
        switch (player) {
            case 1:
                return player1SquarePaint;
            case 2:
                return player2SquarePaint;
            default:
                return null;
        }
    }

    private Paint getIndicatorPaint(int player) {
        switch (player) {
            case 1:
                return player1SquareIndicatorPaint;
            case 2:
                return player2SquareIndicatorPaint;
            default:
                return null;
        }
    }

    public int getBoardSize() {
        return boardSize;
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }

    /**
     * Any call cancels the running animator before a new one starts, so two animators never
     * advance the same counters. An empty or null list only triggers a redraw, and null draws
     * nothing.
     */
    public void updateSquares(ArrayList<Square> squares, boolean animate) {
        this.animate = animate;
        this.squares = squares;
        cancleSquaresAnimation();
        if (squares != null) {
            if (squares.size() > 0) {
                if (animate) {
                    startSquaresAnimation();
                }
                else {
                    // Value 1 passes the 0.95 check, so the square that matches the counter is
                    // drawn in full.
                    showSquaresAnimationValue = 1f;
                    invalidate();
                }
            }
            else
                invalidate();
        }
        else
            invalidate();
    }

    private void cancleSquaresAnimation() {
        try {
            if (squaresAnimator != null) {
                squaresAnimator.cancel();
                squaresAnimator = null;
            }
        }catch (Exception e){}
    }

    private void startSquaresAnimation() {
        // This is the first square's sound; later ones play from the update listener as each
        // repeat begins.
        SoundPlayer.getInstance(getContext()).playNewSquareSound(getContext());
        // Resets both counters so the trace restarts at the first square.
        showSquaresAnimationRepeat = 0;
        showSquaresAnimationValue = 0;
        squaresAnimator = ValueAnimator.ofFloat(0f, 1f);
        squaresAnimator.setDuration(squareAnimationTime);
        squaresAnimator.setInterpolator(new LinearInterpolator());
        squaresAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        // In a linear 0-to-1 pass, a value lower than the previous one means the
                        // animator has wrapped into its next repeat, which belongs to the next
                        // square.
                        if (value < showSquaresAnimationValue) {
                            showSquaresAnimationRepeat++;
                            SoundPlayer.getInstance(getContext()).playNewSquareSound(getContext());
                        }
                        showSquaresAnimationValue = value;
                        invalidate();
                    }
                });
        // Repeats size - 1 times, giving one pass of squareAnimationTime per square. Three squares
        // give repeat count 2, three 500 ms passes and counter values 0, 1 and 2. updateSquares
        // only calls this with a non-empty list, so the count is never negative.
        squaresAnimator.setRepeatCount(squares.size() - 1);
        squaresAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Requests one more redraw after the last pass.
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        squaresAnimator.start();
    }
}
