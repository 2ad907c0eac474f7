/*
 * Exercises the settings screen. Each button opens an edit frame whose +, - and OK controls write
 * shared preferences. A recreated settings screen and the single and multi player boards then read
 * those values back. The first test checks that choices survive a new activity and reach the game
 * screens; the second checks the limits on the stepped values and on name length.
 */
package com.selmerex.smartsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Collects the views inside the given frame whose text matches and clicks the first one the
     * given number of times; when nothing matches, get(0) throws.
     */
    private static void click(SettingsActivity settings, int frame, String text, int times) {
        ArrayList<View> views = new ArrayList<>();
        settings.findViewById(frame).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (int i = 0; i < times; i++)
            views.get(0).performClick();
    }

    /**
     * Reads any TextView, and so also the EditText name fields.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsPersistAndTheBoardsUseThem() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.buttonNamePlayer1).performClick();
        assertTrue(settings.findViewById(R.id.editNamePlayer1Frame).isShown());
        ((EditText) settings.findViewById(R.id.editNamePlayer1)).setText("Alice");
        // opening another setting saves the name
        settings.findViewById(R.id.buttonBoardSize).performClick();
        // Two steps up and then OK; the new instance below shows the XXL size selected.
        click(settings, R.id.editBoardSizeFrame, "+", 2);
        click(settings, R.id.editBoardSizeFrame, "OK", 1);
        settings.findViewById(R.id.buttonComputerStrength).performClick();
        // No OK is pressed for strength, yet the new instance still shows Impossible, so each step
        // is stored as soon as it is pressed.
        click(settings, R.id.editComputerStrengthFrame, "+", 2);
        settings.findViewById(R.id.buttonNamePlayer2).performClick();
        ((EditText) settings.findViewById(R.id.editNamePlayer2)).setText("Bob");
        click(settings, R.id.editNamePlayer2Frame, "OK", 1);
        settings.findViewById(R.id.soundButton).performClick();
        assertEquals(settings.getString(R.string.sound_effect_on), text(settings, R.id.soundButton));

        // A new instance reads everything back from preferences: sound stays on, XXL shows in
        // place of Medium, and the name field holds Alice.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.sound_effect_on), text(settings, R.id.soundButton));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.boardSizeXXL).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.boardSizeMedium).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.computerStrengthImpossible).getVisibility());
        settings.findViewById(R.id.buttonNamePlayer1).performClick();
        assertEquals("Alice", text(settings, R.id.editNamePlayer1));

        // With these saved settings, the single player board reports 10 for both size and computer
        // level, and both boards show the saved player names.
        SinglePlayerActivity single = Robolectric.buildActivity(SinglePlayerActivity.class).setup().get();
        assertEquals(10, single.getBoardSize());
        assertEquals(10, single.getComputerLevel());
        assertEquals("Alice", text(single, R.id.player_1_name));
        MultiPlayerActivity multi = Robolectric.buildActivity(MultiPlayerActivity.class).setup().get();
        assertEquals("Bob", text(multi, R.id.player_2_name));
    }

    @Test
    public void valuesStayInOneToFourAndNamesAtTenCharacters() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The getInt default of 0 lies outside 1 to 4, so a missing key fails these checks instead
        // of passing them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        settings.findViewById(R.id.buttonBoardSize).performClick();
        // Three steps down stop at 1 and five steps up stop at 4, so the stored value is clamped
        // to the range 1 to 4.
        click(settings, R.id.editBoardSizeFrame, "-", 3);
        assertEquals(1, prefs.getInt(SettingsActivity.BOARD_SIZE_KEY, 0));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.boardSizeSmall).getVisibility());
        click(settings, R.id.editBoardSizeFrame, "+", 5);
        assertEquals(4, prefs.getInt(SettingsActivity.BOARD_SIZE_KEY, 0));
        settings.findViewById(R.id.buttonComputerStrength).performClick();
        click(settings, R.id.editComputerStrengthFrame, "-", 3);
        assertEquals(1, prefs.getInt(SettingsActivity.COMPUTER_STRENGTH_KEY, 0));
        click(settings, R.id.editComputerStrengthFrame, "+", 5);
        assertEquals(4, prefs.getInt(SettingsActivity.COMPUTER_STRENGTH_KEY, 0));

        settings.findViewById(R.id.buttonNamePlayer1).performClick();
        ((EditText) settings.findViewById(R.id.editNamePlayer1)).setText("ABCDEFGHIJKL");
        click(settings, R.id.editNamePlayer1Frame, "OK", 1);
        // The twelve letters entered are cut to the first ten when the name is saved.
        assertEquals("ABCDEFGHIJ", prefs.getString(SettingsActivity.NAME1_KEY, null));
    }
}
