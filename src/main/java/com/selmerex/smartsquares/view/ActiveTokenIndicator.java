/*
 * Draws the selected token as a rounded square centred in the view, with the previously selected
 * token behind it. When the selection changes, the new square grows from nothing to full size over
 * 300 ms. setActiveToken starts the animator, the animator drives setCurrentSize, and each size
 * change invalidates the view so that onDraw repaints at the new scale. Token numbers index the
 * paint array from Singleton, and token 5 is drawn as a delete icon.
 */
package com.selmerex.smartsquares.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.util.BitmapHelper;
import com.selmerex.smartsquares.util.Singleton;

public class ActiveTokenIndicator extends View
{
    private int      activeToken = 0;
    private Paint[]  tokenPaint;
    private float    currentSize = 1f;

    public ActiveTokenIndicator(Context context) {
        super(context);
        init();
    }

    public ActiveTokenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActiveTokenIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The token drawn behind the growing square; after each change it holds the previous active
     * token.
     */
    private int inactiveToken   = 1;

    private void init() {
        tokenPaint = Singleton.getTokenPaintArray(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw( canvas );
        int x = canvas.getWidth()/2;
        int y = canvas.getHeight()/2;

        // The half side of the square is a quarter of the smaller view dimension. A 200x100 view
        // gives centre 100,50 and r 25, so the square is 50 px wide with 2.5 px corners.
        float r = Math.min(x,y) * 0.5f;

        RectF box = new RectF( x-r,y-r,x+r,y+r );
        float factor = 0.1f;

        // Token 5 ist das Löschen-Symbol
        if(getActiveToken()!=5){
            canvas.drawRoundRect( box, r * factor, r * factor, tokenPaint[getInactiveToken()] );
        }

        float d = r * currentSize;
        RectF box2 = new RectF( x-d,y-d,x+d,y+d );
        canvas.drawRoundRect( box2, d * factor, d * factor, tokenPaint[getActiveToken()] );

        // The d > 0 test skips the icon on the first animation frame, where the scaled bitmap
        // would be 0 by 0.
        if(getActiveToken()==5 && d > 0) {
            Bitmap icon = BitmapHelper.getScaledBitmap( this.getContext(), R.drawable.ic_delete_black_48dp, (int)(2 * d), (int)(2 * d) );
            canvas.drawBitmap( icon, null, box2, null );
        }

    }

    public int getInactiveToken() {
        return inactiveToken;
    }

    public int getActiveToken() {
        return activeToken;
    }

    public void setActiveToken(int activeToken) {
        // The old token is saved before the new one is stored. Choosing the same token again
        // neither animates nor resets the size.
        inactiveToken = this.activeToken;
        if(inactiveToken!=activeToken) {
            setCurrentSize( 0f );
            ActiveTokenIndicator.animate( this );
        }
        this.activeToken = activeToken;
    }

    public float getCurrentSize() {
        return this.currentSize;
    }

    public void setCurrentSize(float current) {
        this.currentSize = current;
        invalidate();
    }

    /**
     * Startet die Animation für diesen Indikator
     */
    public static void animate(final ActiveTokenIndicator btn)
    {
        ValueAnimator colorAnim = ValueAnimator.ofFloat( 0.0f, 1.0f );
        colorAnim.setDuration( 300 );

        colorAnim.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                btn.setCurrentSize( value );
            }
        } );

        colorAnim.addListener( new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                btn.setCurrentSize( 1f );
            }
        } );

        colorAnim.setRepeatCount( 0 );
        colorAnim.start();
    }
}
