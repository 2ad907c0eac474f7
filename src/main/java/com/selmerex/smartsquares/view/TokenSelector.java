/*
 * Draws one token as a rounded square centred in the view. Its colour comes from a shared paint
 * array, indexed by a token number read from the view's tag. Token 5 also gets a delete icon drawn
 * over it.
 */
package com.selmerex.smartsquares.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.util.BitmapHelper;
import com.selmerex.smartsquares.util.Singleton;

public class TokenSelector extends View {

    private static final String TAG = "TokenSelector";

    private Paint[] tokenPaint;
    public TokenSelector(Context context) {
        super(context);
        init();
    }
    public TokenSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public TokenSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        tokenPaint = Singleton.getTokenPaintArray(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        w = w/2;
        h = h/2;
        // Example: a 200 x 100 view gives centre (100, 50) and r = 0.7 * 50 = 35, so the square
        // spans (65, 15) to (135, 85) with corners of radius 3.5.
        float r = Math.min(w, h);

        r *= 0.7f;

        RectF rf = new RectF(w-r,h-r, w+r, h+r);

        float rAbgerundet = r*0.1f;
        canvas.drawRoundRect(rf, rAbgerundet, rAbgerundet, tokenPaint[getCurrentToken()]);

        // The r > 0 check avoids asking for a zero-size icon when the view has no size yet.
        if (getCurrentToken() == 5 && r > 0) {
            Bitmap minus1 = BitmapHelper.getScaledBitmap(getContext(), R.drawable.ic_delete_black_48dp, (int) (r*2), (int) (r*2));
            canvas.drawBitmap(minus1, null, rf, null);
        }
    }

    public int getCurrentToken(){
        int tokenPosition = 0;
        // The tag must be a String holding an integer. A missing tag or any other tag throws, the
        // exception is logged, and the token falls back to 0.
        try {
            String tokenSelectorTag = (String) getTag();
            tokenPosition = Integer.parseInt(tokenSelectorTag);
        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return tokenPosition;
    }
}
