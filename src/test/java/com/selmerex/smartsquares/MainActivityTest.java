/*
 * Checks the home screen: the release notes dialog on first start, each of six buttons starting
 * its screen, and the exit button finishing the activity. It also checks that a second start shows
 * no notes. viewWithText is shared with other tests to find a view by a string resource.
 */
package com.selmerex.smartsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * findViewsWithText matches any view that contains the text, ignoring case, so the candidates
     * are filtered to the one whose text is exactly equal. It returns null if none matches, and
     * every candidate is cast to TextView.
     */
    static View viewWithText(android.app.Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View view : views)
            if (((TextView) view).getText().toString().equals(activity.getString(text)))
                return view;
        return null;
    }

    @Test
    public void homeOpensEveryScreenAndShowsTheReleaseNotesOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog notes = ShadowDialog.getLatestDialog();
        assertTrue(notes.isShowing());
        assertEquals(main.getString(R.string.release_notes), ((TextView) notes.findViewById(android.R.id.message)).getText().toString());

        // Buttons and expected screens are paired by index, and each click is checked through the
        // next started intent.
        View[] buttons = {viewWithText(main, R.string.ls_quests), viewWithText(main, R.string.ls_single_player),
                viewWithText(main, R.string.ls_multiplayer), main.findViewById(R.id.button10),
                main.findViewById(R.id.button11), main.findViewById(R.id.button12)};
        Class<?>[] screens = {QuestListActivity.class, SinglePlayerActivity.class, MultiPlayerActivity.class,
                GameTutorialActivity.class, SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.exit_button).performClick();
        assertTrue(main.isFinishing());

        // the next start of the same version shows no release notes
        Robolectric.buildActivity(MainActivity.class).setup();
        // One dialog in all, the first start's notes.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
