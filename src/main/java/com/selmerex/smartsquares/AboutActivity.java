/*
 * Shows the About screen. It applies one shared typeface to nine text views and fills the first
 * view with a version label, hiding that view if the package info lookup fails. Click handlers
 * open the licenses screen and send feedback through the store app, falling back to a browser. Two
 * handlers write flags to default shared preferences: a developer flag turned on by repeated taps,
 * and the install referrer flag that MainActivity checks.
 */
package com.selmerex.smartsquares;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.selmerex.smartsquares.util.Singleton;
import com.selmerex.smartsquares.util.Toaster;
import com.selmerex.smartsquares.view.AboutTextView;

public class AboutActivity extends BaseActivity {

    private Typeface type;
    /**
     * Counts taps on the hidden view for this activity instance only; it starts at zero on each
     * creation and is never reset.
     */
    private int hiddenClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        type = Singleton.getTypeface(getAssets());
        ((AboutTextView) findViewById(R.id.aboutTextView0)).setTypeface(type);
        ((AboutTextView) findViewById(R.id.aboutTextView1)).setTypeface(type);
        ((AboutTextView) findViewById(R.id.aboutTextView2)).setTypeface(type);
        ((AboutTextView) findViewById(R.id.aboutTextView3)).setTypeface(type);
        ((AboutTextView) findViewById(R.id.aboutTextView4)).setTypeface(type);
        ((AboutTextView) findViewById(R.id.aboutTextView5)).setTypeface(type);
        ((AboutTextView) findViewById(R.id.aboutTextView6)).setTypeface(type);
        ((AboutTextView) findViewById(R.id.aboutTextView7)).setTypeface(type);
        ((AboutTextView) findViewById(R.id.aboutTextView8)).setTypeface(type);


        // Version
        String buildVersion = "";
        // If building the label throws, the view is hidden and the initial value of buildVersion
        // is still written to it below.
        try {
            buildVersion = Singleton.getText(this, R.string.version) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            findViewById(R.id.aboutTextView0).setVisibility(View.GONE);
        }
        ((AboutTextView) findViewById(R.id.aboutTextView0)).setText(buildVersion);
    }

    public void onMerlinClick(View v) {
        // MainActivity handles the install referrer only while this flag is false, so clearing it
        // lets that handling run again the next time the main screen is created.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("INSTALL_REFERRER_PROCESSED", false).commit();
        Toaster.makeText(this, "INSTALL_REFERRER_PROCESSED false");
    }

    public void onHiddenClick(View v) {
        hiddenClick++;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Taps one to nine write false; the tenth and every later tap write true and show a toast,
        // e.g. hiddenClick 10 > 9.
        if (hiddenClick > 9) {
            prefs.edit().putBoolean("DEVELOPER", true).commit();
            Toaster.makeText(this, Singleton.getText(this, R.string.play_all_quests_permission));
        } else {
            prefs.edit().putBoolean("DEVELOPER", false).commit();
        }
    }

    public void onBack(View v) {
        finish();
    }

    public void onLicenses(View v) {
        Intent i = new Intent(AboutActivity.this, LicensesActivity.class);
        startActivity(i);
    }

    public void onFeedback(View v) {
        playstoreFeedback();
    }

    private void playstoreFeedback() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // If no app handles the store scheme, ActivityNotFoundException is thrown and the catch
        // opens the store's web page for the same package instead.
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void emailFeedback() {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps handling that scheme; the
        // subject is prefilled and the body is empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@feedback.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, Singleton.getText(this, R.string.smart_squares_feedback));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, Singleton.getText(this, R.string.send_email)));
    }
}
