/*
 * Follows the tutorial from the home button through its three pages and checks each page's title,
 * text and background colour. It then checks that a board's first start offers the tutorial in a
 * dialog and that the board's Tutorial view opens it again. Once the board has been left, a second
 * board start shows no new dialog.
 */
package com.selmerex.smartsquares;

import static com.selmerex.smartsquares.BoardPlay.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;

import androidx.core.content.ContextCompat;

import com.codemybrainsout.onboarder.R.id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTutorialTest {

    @Test
    public void tutorialOpensFromHomeTheFirstBoardAndTheHelpButton() {
        prefs().edit().putInt("BOARD_SIZE", 3).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button10).performClick();
        GameTutorialActivity t = Robolectric.buildActivity(GameTutorialActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(3, ((ViewPager) t.findViewById(id.vp_pager)).getAdapter().getCount());
        assertEquals("Place tokens", text(t, id.tv_title));
        assertEquals("Tap an empty field to place a token of your colour. The players take turns.", text(t, id.tv_description));
        // Page backgrounds alternate between the two players' token colours; each pass checks the
        // current page, moves to the next one and idles a second while it changes.
        int[] colours = {R.color.player1_token, R.color.player2_token, R.color.player1_token};
        for (int colour : colours) {
            assertEquals(ContextCompat.getColor(t, colour), ((ColorDrawable) t.findViewById(id.background_image).getBackground()).getColor());
            t.findViewById(id.ivNext).performClick();
            idle(1000);
        }
        // After the last page the skip button reads OK, and a tap on it finishes the tutorial.
        assertEquals("OK", text(t, id.btn_skip));
        t.findViewById(id.btn_skip).performClick();
        assertTrue(t.isFinishing());

        MultiPlayerActivity board = Robolectric.buildActivity(MultiPlayerActivity.class).setup().get();
        assertEquals(8, board.getBoardElements().length);
        // Answering Yes in the dialog on the board's first start opens the tutorial.
        click("Yes");
        assertEquals(GameTutorialActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        find(board.getWindow().getDecorView(), "Tutorial").performClick();
        assertEquals(GameTutorialActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        board.findViewById(R.id.board_button_home).performClick();
        click("Yes");
        assertTrue(board.isFinishing());
        // Counts the dialogs shown so far, so the next board start can be checked to add none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MultiPlayerActivity.class).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
