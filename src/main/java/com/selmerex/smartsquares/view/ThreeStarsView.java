/*
 * Draws three star slots centred in the view, the first anzStars as gold stars and the rest as
 * empty ones. Their size, spacing and opacity all follow starAnimationValue. startStarAnimation
 * moves that value from 0 to 1 over 1200 ms with a bounce and redraws on every step. Until it runs
 * the value is 0, so the stars are fully transparent.
 */
package com.selmerex.smartsquares.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.util.BitmapHelper;

public class ThreeStarsView extends View {

    private int anzStars;
    private Paint starPaint;

    private float starAnimationValue;

    public ThreeStarsView(Context context) {
        super(context);
        starAnimationValue = 0;
        init();
    }

    public ThreeStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        starAnimationValue = 0;
        init();
    }

    public ThreeStarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        starAnimationValue = 0;
        init();
    }

    private void init() {
        anzStars = 0;
        starPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = canvas.getWidth();
        float h = canvas.getHeight();

        // Distance between star centres; the 0.1 floor keeps the slots apart even at value 0.
        // Example: height 100 and value 1 give 70 px.
        float starSize = h * 0.7f * Math.max(starAnimationValue, 0.1f);

        // The bitmap side shrinks with the square of the value: 0.7 * 70 * 1 = 49 px at the end,
        // and 0.7 * 35 * 0.5 = 12.25, cast to 12 px, at value 0.5. The minimum of 1 keeps the
        // requested size above zero.
        float starBitmapSize = Math.max(1, 0.7f * starSize * starAnimationValue);

        float x1 = w / 2 - starSize;
        float x2 = w / 2;
        float x3 = w / 2 + starSize;
        float y = h / 2;

        // Both bitmaps are fetched at the current size on every frame, since the size changes
        // throughout the animation.
        Bitmap star = BitmapHelper.getScaledBitmap(getContext(), R.drawable.gold_star, (int) starBitmapSize, (int) starBitmapSize);
        Bitmap noStar = BitmapHelper.getScaledBitmap(getContext(), R.drawable.no_star, (int) starBitmapSize, (int) starBitmapSize);

        // Opacity follows the animation, from 0 to 255.
        starPaint.setAlpha((int) (starAnimationValue * 255));

        float[] xPositions = new float[]{x1, x2, x3};
        for (int i = 0; i < 3; i++) {
            float xPos = xPositions[i];
            // A count of 3 or more fills every slot, and 0 or less leaves all of them empty.
            if (anzStars > i) {
                canvas.drawBitmap(star, xPos - starBitmapSize / 2, y - starBitmapSize / 2, starPaint);
            } else {
                canvas.drawBitmap(noStar, xPos - starBitmapSize / 2, y - starBitmapSize / 2, starPaint);
            }
        }
    }

    public int getAnzStars() {
        return anzStars;
    }

    public void setAnzStars(int anzStars) {
        this.anzStars = anzStars;
    }

    public void startStarAnimation() {
        ValueAnimator starAnimator = ValueAnimator.ofFloat(0f, 1f);
        starAnimator.setInterpolator(new BounceInterpolator());
        starAnimator.setDuration(1200);
        starAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        setStarAnimationValue(value);
                    }
                });
        starAnimator.start();
    }

    /**
     * Can also be called directly to show the stars at a fixed state without animating, for
     * example 1 for full size.
     */
    public void setStarAnimationValue(Float x) {
        starAnimationValue = x;
        invalidate();
    }
}
