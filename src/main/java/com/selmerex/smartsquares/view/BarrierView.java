/*
 * Holds the display state of one barrier: a colour index into five paints, plus flags for solved,
 * part solved by red or blue, and failed. Each state setter resets or keeps the paints, then
 * starts an animation through executeAnimation. That method cancels any running animation and
 * drives a value from 1 to 0 over 900 ms into a listener, which changes the paint's alpha or
 * colour and invalidates the view. Subclasses draw with getBarrierPaint, so the animated paint is
 * what appears on screen. The generator position and enable flag are stored here, but this class
 * does not read them.
 */
package com.selmerex.smartsquares.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BarrierView extends View
{

    private static final String TAG = "BarrierView";
    private ValueAnimator solvedAnimator;

    private boolean generatorEnabled = true;
    /**
     * Index into barrierPaint, 0 to 4. The value -1 means no barrier, and getBarrierPaint then
     * returns null, so a barrier must be set before any animation runs.
     */
    protected int   barrier          = -1;
    private Paint[] barrierPaint;
    private boolean solved           = false;
    private boolean solvedRed        = false;
    private boolean solvedBlue       = false;

    private final int animationDuration = 900;
    private int generatorX;
    private int generatorY;
    private int generatorD;

    private boolean failed = false;

    public BarrierView(Context context) {
        super(context);
        generatorX = -1;
        generatorY = -1;
        generatorD = -1;
        init();
    }

    public BarrierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        generatorX = -1;
        generatorY = -1;
        generatorD = -1;
        init();
    }

    public BarrierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        generatorX = -1;
        generatorY = -1;
        generatorD = -1;
        init();
    }

    private void init() {
        barrierPaint = new Paint[ 5 ];
        barrierPaint[ 0 ] = new Paint();
        barrierPaint[ 0 ].setColor(Color.BLACK);
        barrierPaint[ 1 ] = new Paint();
        barrierPaint[ 1 ].setColor(Color.RED);
        barrierPaint[ 2 ] = new Paint();
        barrierPaint[ 2 ].setColor(Color.BLUE);
        barrierPaint[ 3 ] = new Paint();
        barrierPaint[ 3 ].setColor(Color.GRAY);
        barrierPaint[ 4 ] = new Paint();
        barrierPaint[ 4 ].setColor(Color.WHITE);
    }

    public Paint getBarrierPaint() {
        if( barrier == -1 ) return null;
        return barrierPaint[barrier];
    }

    public int getBarrier() {
        return this.barrier;
    }

    public void setBarrier(int barrier) {
        this.barrier = barrier;
    }

    public void setFailed() {
        // failed is not cleared by setOpen or by the solved setters, so the flashing plays only
        // once for a view.
        if( this.failed == true ) return;
        this.failed = true;
        startFailedAnimation();
    }

    public void setOpen() {
        this.solved = false;
        this.solvedRed = false;
        this.solvedBlue = false;
        // init rebuilds the paints, undoing any alpha and colour left by an earlier animation
        // before the fade-in starts.
        init();
        startNotSolvedAnimation();
    }

    public void setSolved() {
        if( this.solved == true ) return;
        this.solved = true;
        startSolvedAnimation();
    }

    public void setSolvedPartRed( boolean forceValue ) {
        // forceValue replays the red-part animation even when that state is already set.
        if( this.solvedRed == true && !forceValue ) return;
        this.solved = false;
        this.solvedRed = true;
        this.solvedBlue = false;
        init();
        startSolvedRedAnimation();
    }

    public void setSolvedPartBlue( boolean forceValue ) {
        if( this.solvedBlue == true && !forceValue ) return;
        this.solved = false;
        this.solvedBlue = true;
        this.solvedRed = false;
        init();
        startSolvedBlueAnimation();
    }

    private void startNotSolvedAnimation() {

        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // The value runs from 1 to 0, so alpha rises from 0 to 255 and the barrier fades
                // in.
                getBarrierPaint().setAlpha( (int)( 255 - (255 * value) ) );
                BarrierView.this.invalidate();
            }
        };

        executeAnimation( updateListener, false );
    }

    private void startSolvedAnimation() {

        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // Alpha falls from 255 to 0, fading the barrier out; passing true adds an end
                // listener that repaints the final frame.
                getBarrierPaint().setAlpha( (int)( 255 * value ) );
                BarrierView.this.invalidate();
            }
        };

        executeAnimation( updateListener, true );
    }

    private void startFailedAnimation() {

        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // Scaling by 5 before the modulo makes alpha sweep from 0 to 255 five times, which
                // gives a flash. For example, value 0.9 gives 1147.5 % 255 = 127.5, so alpha is
                // 127.
                getBarrierPaint().setAlpha( (int)( ( 255 * value * 5 ) % 255 ) );
                BarrierView.this.invalidate();
            }
        };

        executeAnimation( updateListener, false );
    }

    private void executeAnimation(ValueAnimator.AnimatorUpdateListener updateListener, boolean invalidateInEnd)
    {
        // Laufende Animation, falls schon vorhanden abbrechen.
        cancelAnimation();

        // One field holds whichever animation is running, so each new state first stops the
        // previous animation before it can overwrite the paint.
        solvedAnimator = ValueAnimator.ofFloat( 1f, 0f);
        solvedAnimator.setDuration( animationDuration );

        solvedAnimator.addUpdateListener( updateListener );

        if(invalidateInEnd) {
            // damit man sicher ist, dass am Ende sich nichts mehr verändert, wird das letzte Bild hier gemalt
            solvedAnimator.addListener( new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    BarrierView.this.invalidate();
                }
            } );
        }

        solvedAnimator.setRepeatCount( 0 );

        // Animation starten
        solvedAnimator.start();
    }

    private void cancelAnimation() {
        if( solvedAnimator!=null ) {
            solvedAnimator.cancel();
            solvedAnimator = null;
        }
    }

    private void startSolvedRedAnimation() {
        // The red part blends the barrier colour toward blue; the blue part, below, blends toward
        // red.
        starColorChangeAnimation( Color.BLUE );
    }

    private void startSolvedBlueAnimation() {
        starColorChangeAnimation( Color.RED );
    }

    private void starColorChangeAnimation(final int color) {

        // The start components are captured once, after init has reset the paint, so every frame
        // blends from the base colour rather than from the previous frame.
        final int cr = Color.red( getBarrierPaint().getColor() );
        final int cg = Color.green( getBarrierPaint().getColor() );
        final int cb = Color.blue( getBarrierPaint().getColor() );

        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                Paint p = getBarrierPaint();
                int nr = Color.red( color );
                int ng = Color.green( color );
                int nb = Color.blue( color );
                // 1 - value runs from 0 to 1, so the colour moves from the start colour to the
                // target.
                p.setColor( Color.rgb(
                    getCurrentColorValue( cr, nr, 1f - value ),
                    getCurrentColorValue( cg, ng, 1f - value ),
                    getCurrentColorValue( cb, nb, 1f - value )
                ) );
                BarrierView.this.invalidate();
            }
        };

        executeAnimation( updateListener, false );
    }

    private int getCurrentColorValue(int current, int target, Float value) {
        // A linear blend: current 255, target 0 and fraction 0.25 give 191.25, which is truncated
        // to 191.
        return (int) ( current + ( (target - current) * value ) );
    }

    public boolean isGeneratorEnabled() {
        return this.generatorEnabled;
    }

    public void setGeneratorEnabled(boolean generatorEnabled) {
        this.generatorEnabled = generatorEnabled;
    }

    /**
     * The constructors set each of these to -1, which marks a position not yet assigned.
     */
    public void setGeneratorPosition(int generatorX, int generatorY, int generatorD)
    {
        this.generatorX = generatorX;
        this.generatorY = generatorY;
        this.generatorD = generatorD;
    }

    public int getGeneratorX() {
        return this.generatorX;
    }

    public int getGeneratorY() {
        return this.generatorY;
    }

    public int getGeneratorD() {
        return this.generatorD;
    }

}
