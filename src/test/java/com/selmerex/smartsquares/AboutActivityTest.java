/*
 * Drives the about screen under Robolectric. One test checks the shown version, the licenses link,
 * the store link and its fallback to a web page, and the tap that clears the install-referrer
 * flag. The other counts taps on the second text view until developer mode turns on. Both tests
 * read their results from the default shared preferences, from the activity's next started intent
 * and from the latest toast.
 */
package com.selmerex.smartsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Returns the text of the most recent toast, read from its view with id text; it throws if no
     * toast has been shown.
     */
    private static String message() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndOpensLicensesAndStore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Sets the flag to true before the activity starts, so that the later tap on
        // aboutTextView6 can be seen to turn it to false.
        prefs.edit().putBoolean(MainActivity.INSTALL_REFERRER_PROCESSED, true).commit();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 2.4.25", ((TextView) about.findViewById(R.id.aboutTextView0)).getText().toString());

        MainActivityTest.viewWithText(about, R.string.ls_licenses).performClick();
        assertEquals(LicensesActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        MainActivityTest.viewWithText(about, R.string.ls_feedback).performClick();
        assertEquals("market://details?id=com.selmerex.smartsquares", shadowOf(about).getNextStartedActivity().getDataString());
        // no app takes the market link: the store's web page opens
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, starting an intent that nothing resolves fails, so the market
        // link now has no handler.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Uri page = Uri.parse("http://play.google.com/store/apps/details?id=com.selmerex.smartsquares");
        // Registers a browser for exactly this web intent, so the web page resolves while the
        // market link still does not.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        MainActivityTest.viewWithText(about, R.string.ls_feedback).performClick();
        assertEquals(page, shadowOf(about).getNextStartedActivity().getData());

        about.findViewById(R.id.aboutTextView6).performClick();
        // The default of true means this passes only if the key is stored as false, not merely
        // removed.
        assertFalse(prefs.getBoolean(MainActivity.INSTALL_REFERRER_PROCESSED, true));
        assertEquals("INSTALL_REFERRER_PROCESSED false", message());
    }

    @Test
    public void tenTapsTurnDeveloperModeOn() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(about);
        // Nine taps stay one short of ten; with true as the default, the assertion holds only if
        // DEVELOPER is stored as false at this point.
        for (int i = 0; i < 9; i++)
            about.findViewById(R.id.aboutTextView1).performClick();
        assertFalse(prefs.getBoolean("DEVELOPER", true));
        assertNull(ShadowToast.getLatestToast());
        about.findViewById(R.id.aboutTextView1).performClick();
        assertTrue(prefs.getBoolean("DEVELOPER", false));
        assertEquals(about.getString(R.string.play_all_quests_permission), message());
    }
}
