/*
 * Checks that the licenses screen shows its text and that it reopens the release notes in a new
 * dialog on request. It then checks that a later home start shows no further notes.
 */
package com.selmerex.smartsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicensesActivityTest {

    @Test
    public void licensesShowTheTextAndTheReleaseNotesAgain() {
        // The first home start shows the release notes, which is the dialog kept as first.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        LicensesActivity licenses = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        assertTrue(MainActivityTest.viewWithText(licenses, R.string.ls_licenses_text).isShown());

        MainActivityTest.viewWithText(licenses, R.string.ls_release_notes).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        assertNotSame(first, notes);
        assertTrue(notes.isShowing());
        assertEquals(licenses.getString(R.string.release_notes), ((TextView) notes.findViewById(android.R.id.message)).getText().toString());

        // shown again on request, they stay seen for this version
        Robolectric.buildActivity(MainActivity.class).setup();
        // The two dialogs are the first start's notes and the ones reopened here; the second home
        // start added none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
