/*
 * Draws one board cell's token as a circle over an offset shadow, scaled by an animated factor.
 * setPlayer records the previous owner, then animateToken drives currentSize from 0 to 1 through
 * setCurrentSize, which invalidates on every step. When the cell is owned, onDraw grows the new
 * token with that factor. When the cell has been cleared to 0, it shrinks the previous owner's
 * token with the factor's complement. Call setPlayer before animateToken, because setPlayer does
 * not redraw by itself.
 */
package com.selmerex.smartsquares.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.animation.BounceInterpolator;

public class BoardMainView extends View {

    private Paint[] playerPaint;
    private Paint[] playerPaintShadow;

    /**
     * 0 marks an empty cell; 1 and 2 pick the two colour pairs.
     */
    private int player = 0;
    /**
     * Animation factor from 0 to 1; it scales the radius when a token appears, and 1 minus it
     * scales the radius when a token disappears.
     */
    private float currentSize = 0f;

    /**
     * Both positions start at -1 until their setters are called; this class only stores them.
     */
    private int boardXPos = -1;
    private int boardYPos = -1;

    /**
     * Owner before the latest setPlayer call, kept so that a cleared cell can shrink that token
     * away.
     */
    private int lastPlayer = 0;

    /**
     * Full radius as a fraction of half the view's smaller side.
     */
    final static float MAX = 0.6f;

    public BoardMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BoardMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoardMainView(Context context) {
        super(context);
        init();
    }

    public void init() {

        this.playerPaint = new Paint[2];
        this.playerPaint[0] = new Paint();
        this.playerPaint[0].setColor(ContextCompat.getColor(this.getContext(),
                R.color.player1_token));
        this.playerPaint[0].setAntiAlias(true);
        this.playerPaint[1] = new Paint();
        this.playerPaint[1].setColor(ContextCompat.getColor(this.getContext(),
                R.color.player2_token));
        this.playerPaint[1].setAntiAlias(true);

        this.playerPaintShadow = new Paint[2];
        this.playerPaintShadow[0] = new Paint();
        this.playerPaintShadow[0].setColor(ContextCompat.getColor(this.getContext(),
                R.color.player1_token_shadow));
        this.playerPaintShadow[0].setAntiAlias(true);

        this.playerPaintShadow[1] = new Paint();
        this.playerPaintShadow[1].setColor(ContextCompat.getColor(this.getContext(),
                R.color.player2_token_shadow));
        this.playerPaintShadow[1].setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.player > 0) {
            this.drawPlayer(canvas);
        } else {
            // A cleared cell keeps drawing while the previous token shrinks; once the animation
            // ends at 1.0, that token's radius is 0.
            if(this.lastPlayer>0) {
                this.drawPlayer(canvas);
            }
        }
    }

    private void drawPlayer(Canvas canvas) {
        if (this.player > 0) {
            final float centerX = canvas.getWidth() / 2;
            final float centerY = canvas.getHeight() / 2;
            // Example: a 100x80 view has its centre at (50,40), and a full token has radius 40 *
            // 0.6 = 24; the shadow's centre sits at 40 * 1.06 = 42.4.
            final float radius = Math.min(centerX, centerY) * MAX * this.currentSize;
            final Paint token = this.getPlayerPaint(this.player);
            final Paint tokenShadow = this.getPlayerShadowPaint(this.player);
            if (tokenShadow != null) {
                // The shadow is drawn first, so the token covers all of it except its lower edge.
                canvas.drawCircle(centerX, centerY * 1.06f, radius, tokenShadow);
            }
            if (token != null) {
                canvas.drawCircle(centerX, centerY, radius, token);
            }
        } else {
            final float centerX = canvas.getWidth() / 2;
            final float centerY = canvas.getHeight() / 2;
            final float radius = Math.min(centerX, centerY) * MAX * (1.0f - this.currentSize);

            final Paint token = this.getPlayerPaint(this.lastPlayer);
            final Paint tokenShadow = this.getPlayerShadowPaint(this.lastPlayer);

            if (tokenShadow != null) {
                canvas.drawCircle(centerX, centerY * 1.06f, radius, tokenShadow);
            }
            if (token != null) {
                canvas.drawCircle(centerX, centerY, radius, token);
            }
        }
    }

    /**
     * Maps players 1 and 2 to indices 0 and 1; any other value goes out of the array's bounds and
     * returns null, which drawPlayer treats as nothing to draw.
     */
    private Paint getPlayerShadowPaint(int playerToken) {
        try {
            return this.playerPaintShadow[playerToken - 1];
        } catch (Exception e) {
            return null;
        }
    }


    private Paint getPlayerPaint(int playerToken) {
        try {
            return this.playerPaint[playerToken - 1];
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Each update passes the animated value to setCurrentSize, which repaints. The end callback
     * pins the factor at exactly 1.0, so the last frame is full size, or zero size for a cleared
     * cell.
     */
    public void animateToken() {

        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

        animator.setDuration(800);

        animator.setInterpolator(new BounceInterpolator(0.3F, 5.0));

        final BoardMainView view = this;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final Float value = (Float) valueAnimator
                        .getAnimatedValue();
                view.setCurrentSize(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setCurrentSize(1.0f);
            }
        });

        animator.setRepeatCount(0);
        animator.start();


    }


    public int getPlayer() {
        return this.player;
    }

    /**
     * Calling this twice with the same value makes lastPlayer equal to that value, so clearing a
     * cell twice in a row leaves nothing to shrink.
     */
    public void setPlayer(final int player) {
        this.lastPlayer = this.player;
        this.player = player;
    }

    public void setCurrentSize(final float size) {
        this.currentSize = size;
        this.invalidate();
    }

    public int getBoardXPos() {
        return this.boardXPos;
    }

    public void setBoardXPos(final int boardXPos) {
        this.boardXPos = boardXPos;
    }

    public int getBoardYPos() {
        return this.boardYPos;
    }

    public void setBoardYPos(final int boardYPos) {
        this.boardYPos = boardYPos;
    }
}
