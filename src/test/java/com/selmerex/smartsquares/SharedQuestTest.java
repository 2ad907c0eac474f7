/*
 * Drives the shared-quest path under Robolectric. A view link whose quest query parameter holds
 * quest data must resolve, through the package manager, to SharedQuestPlayerActivity, which builds
 * its board from that data. A solved or failed quest is checked through the views shown
 * afterwards. Bad data is checked through the activity finishing with an error toast, and the
 * install referrer through what MainActivity starts next. The flag read by processed() lives in
 * the default shared preferences, so each check of it depends on which activities ran earlier in
 * the same test.
 */
package com.selmerex.smartsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharedQuestTest {
    /**
     * Base of every quest link; the quest data is appended as its quest query parameter.
     */
    private static final String LINK = "http://api.squares-app.example/launch/smart-squares";
    /** 4x4 board, a red barrier under cell (1, 1). */
    private static final String QUEST = "7;9;4;1:1:4:1:1";

    private static SharedQuestPlayerActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving the intent, instead of naming the class, checks that the manifest routes this
        // link to the quest player; the assert below fails if another activity, or none, answers
        // it.
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(SharedQuestPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the board exists before
        // the caller inspects it.
        return Robolectric.buildActivity(SharedQuestPlayerActivity.class, intent).setup().get();
    }

    /**
     * True once the install-referrer flag has been written as handled; a preference store where it
     * was never written gives false.
     */
    private static boolean processed() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(MainActivity.INSTALL_REFERRER_PROCESSED, false);
    }

    /** Taps the 2x2 square of cells (1, 1) to (2, 2) with the active (red) token. */
    private static void closeSquare(SharedQuestPlayerActivity activity) {
        // i runs 0..3, so i / 2 gives the offsets 0, 0, 1, 1 and i % 2 gives 0, 1, 0, 1; the taps
        // land on [1][1], [1][2], [2][1] and [2][2].
        for (int i = 0; i < 4; i++)
            activity.getBoardElements()[1 + i / 2][1 + i % 2].getMainView().performClick();
        // Runs the main-looper work the clicks posted, so the solved or failed views are current
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkPlaysTheQuestWithoutRestartOrContinueMenu() {
        SharedQuestPlayerActivity activity = open(LINK + "?quest=" + QUEST);
        assertFalse(activity.isFinishing());
        assertEquals(4, activity.getBoardElements().length);
        assertEquals(1, activity.getBoardElements()[1][1].getLineBottom().getBarrier());
        assertEquals(View.GONE, activity.findViewById(R.id.board_button_restart).getVisibility());
        // Opening a valid link is enough to mark the referrer as handled.
        assertTrue(processed());

        closeSquare(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quest_solved_view).getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.continue_layout).getVisibility());
        ColorDrawable undo = (ColorDrawable) ((ImageView) activity.findViewById(R.id.board_button_undo)).getDrawable();
        // Alpha 0: the undo button's drawable is fully transparent once the quest is solved.
        assertEquals(0, undo.getAlpha());

        // a black barrier crossed: failed, still no continue menu
        activity = open(LINK + "?quest=7;9;4;1:1:4:0:1");
        closeSquare(activity);
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.quest_solved_view).getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.continue_layout).getVisibility());
    }

    @Test
    public void missingOrInvalidDataClosesWithAnError() {
        // no quest data; a barrier off the board (fails after the board is set up); a board size
        // with no quest layout (fails before it)
        for (String link : new String[] {LINK, LINK + "?quest=7;9;4;1:9:4:1:1", LINK + "?quest=7;9;12;1:1:4:1:1"}) {
            // Cleared for each link, so the toast checked next is the one this link produced.
            ShadowToast.reset();
            assertTrue(open(link).isFinishing());
            assertEquals("Error: Invalid Mission", ShadowToast.getTextOfLatestToast());
        }
        // started with no link at all
        ShadowToast.reset();
        assertTrue(Robolectric.buildActivity(SharedQuestPlayerActivity.class).setup().get().isFinishing());
        assertEquals("Error: Invalid Mission", ShadowToast.getTextOfLatestToast());
        // None of the four failed openings set the referrer flag.
        assertFalse(processed());
    }

    /**
     * Launches MainActivity, runs its pending looper work so any referrer handling completes, and
     * returns the activity it started next, or null.
     */
    private static Intent startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void installReferrerOpensTheQuestOnce() {
        assertNull(startMain());

        // The utm_game value carries the quest data that MainActivity should forward.
        PlayStore.install("utm_source=friend&utm_game=" + QUEST);
        Intent intent = startMain();
        assertEquals(SharedQuestPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(QUEST, intent.getData().getQueryParameter("quest"));
        // Running the quest player marks the referrer as handled, so the next launch of
        // MainActivity starts nothing.
        Robolectric.buildActivity(SharedQuestPlayerActivity.class, intent).setup();
        assertNull(startMain());
    }
}
