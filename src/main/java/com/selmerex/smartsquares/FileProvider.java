package com.selmerex.smartsquares;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stores the board screenshot as a PNG in the app's external files folder and offers it to other
 * apps as a content URI of the manifest's AndroidX FileProvider (res/xml/file_paths.xml).
 */
public class FileProvider {

    private static final String TAG = "FileProvider";
    private static final String IMAGE_NAME = "board.png";

    private static File getImageFile(Context context) {
        return new File(context.getExternalFilesDir(null), IMAGE_NAME);
    }

    /**
     * Overwrites the previous screenshot. Errors are logged only.
     */
    public static void saveImage(Bitmap bitmap, Context context) {
        try {
            FileOutputStream out = new FileOutputStream(getImageFile(context));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public static void shareImage(Context context) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/png");
            Uri uri = androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", getImageFile(context));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(sharingIntent, "choose one"));
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
