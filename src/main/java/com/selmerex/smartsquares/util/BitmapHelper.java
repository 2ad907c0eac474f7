/*
 * Returns drawable resources scaled to a given size and keeps each result in a static table keyed
 * by resource id and size, so repeated requests share one Bitmap. Nothing removes entries, so
 * every distinct size requested stays in memory.
 */
package com.selmerex.smartsquares.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.Hashtable;

public class BitmapHelper {
 
    private static Hashtable<String, Bitmap> cache = new Hashtable();

    public static Bitmap getScaledBitmap(Context context, int drawableId, int width, int height) {

        // createScaledBitmap rejects sizes below 1, so such sizes are raised to 1; the clamped
        // size also forms the cache key.
        width = Math.max(1, width);
        height = Math.max(1, height);
        Bitmap cacheImage = getCache(drawableId, width, height);
        
        if (cacheImage == null) {

            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            // drawableId must name a bitmap drawable; other drawable types fail this cast.
            Bitmap drawableImage = ((BitmapDrawable) drawable).getBitmap();
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(drawableImage, width, height, false);

            addCache(scaledBitmap, drawableId, width, height);
            return scaledBitmap;
        } else {

            return cacheImage;
        }
    }

    private static Bitmap getCache(int drawableId, int width, int height) {
        try {

            String key = getKey(drawableId, width, height);
            return cache.get(key);
        } catch (Exception e) {
            // nothing to do
        }
        return null;
    }

    private static void addCache(Bitmap bitmap, int drawableId, int width, int height) {

        String key = getKey(drawableId, width, height);
        cache.put(key, bitmap);
    }

    private static String getKey(int drawableId, int width, int height) {

        // Example key: resource id 7 at 120 by 80 gives 7_120_80.
        return drawableId + "_" + width + "_" + height;
    }
}
