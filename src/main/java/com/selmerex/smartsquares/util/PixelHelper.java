package com.selmerex.smartsquares.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class PixelHelper {

    /**
     * dp times the display density, e.g. 8 dp on a 2.0 density screen gives 16 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * metrics.density;
    }

    public static int getScreenWidthPixel(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
