/*
 * Each pass of the loop resolves the current intent against this app, builds that activity, and
 * lets two seconds of main-looper work run. It then takes whatever the activity started next as
 * the new intent, so the last activity built is the one reported. Its visible texts, any dialog
 * still showing and the latest toast are printed. Then every view is switched to a software layer
 * and the window is drawn into one bitmap.
 */
package com.selmerex.smartsquares;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way the launcher does (or on the link given by -Dlink=..., with the install
 * referrer given by -Dreferrer=...), follows the screens it opens, prints their visible texts and
 * saves a screenshot in target/screen.png. Kept out of the test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Installed before any activity starts, so the first screen can already read the referrer.
        if (System.getProperty("referrer") != null)
            PlayStore.install(System.getProperty("referrer"));
        String link = System.getProperty("link");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                : pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Ends when nothing further was started or the intent matches no activity.
        while (intent != null && intent.resolveActivity(pm) != null) {
            intent.setComponent(intent.resolveActivity(pm));
            System.out.println("== " + intent.getComponent().getShortClassName() + " " + intent);
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            // Runs looper work due within the next two seconds, so delayed starts happen before
            // the next started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null)
            System.out.println("== message: " + (toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                    : ((TextView) toast.getView().findViewById(R.id.text)).getText()));
        // Reports activities that closed themselves, as the quest player does on bad data.
        if (activity.isFinishing())
            System.out.println("== " + activity.getLocalClassName() + " closed");
        View root = activity.getWindow().getDecorView();
        softwareLayers(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream creates no folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screen.png");
    }

    /**
     * A device draws each view on a canvas of its own size; drawing the window into one bitmap needs
     * a layer per view for that.
     */
    private static void softwareLayers(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                softwareLayers(((ViewGroup) view).getChildAt(i));
    }

    private static void print(View view) {
        // isShown() is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown())
            return;
        // Buttons are TextViews too, so their labels print along with plain texts; empty texts are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
