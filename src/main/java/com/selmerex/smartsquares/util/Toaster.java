/*
 * Shows a custom toast with an icon and text in the app typeface. The current toast is kept in a
 * static field, so each new message cancels the previous one instead of queuing behind it, and
 * tapping the icon dismisses the toast early.
 */
package com.selmerex.smartsquares.util;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerex.smartsquares.R;

public class Toaster
{
    private static final String TAG = "Toaster";

    private static Toast toast;

    public static void makeText(Context context, String text) {

        // Cancels the toast from the previous call, if there is one, before the field is
        // overwritten below.
        if(toast!=null) {
            toast.cancel();
        }

        LayoutInflater inflater = getLayoutInflater( context );
        View layout = inflater.inflate( R.layout.toast, null, false );

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        // Reads the static field at click time, so it cancels whichever toast is current then.
        image.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(toast!=null) {
                    toast.cancel();
                }
            }
        } );
        image.setImageResource( R.drawable.playstore_icon_48 );

        TextView toastText = (TextView) layout.findViewById(R.id.text);
        toastText.setText(text);
        toastText.setTypeface(Singleton.getTypeface(context.getAssets()));

        toast = new Toast(context);

        float yOffset = context.getResources().getDimension( R.dimen.toast_yoffset );
        // Anchors the toast to the top of the screen, moved down by the toast_yoffset dimension
        // truncated to whole pixels.
        toast.setGravity( Gravity.TOP | Gravity.DISPLAY_CLIP_VERTICAL, 0, (int) yOffset );
        toast.setDuration( Toast.LENGTH_LONG );
        toast.setView( layout );
        toast.show();
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // This only logs; the null is still returned, and makeText uses the result directly.
        if(inflater==null)
            Log.e( TAG, "LayoutInflater not found." );
        return inflater;
    }
}
