/*
 * Plays one whole game against the computer through the UI, using BoardPlay's static helpers. It
 * goes from the home button, through the strength and name dialogs, the computer's delayed turn
 * and undo, to the finish screen and retry. The preferences written first set the board size,
 * strength and first name, and later asserts read those same preferences back.
 */
package com.selmerex.smartsquares;

import static com.selmerex.smartsquares.BoardPlay.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selmerex.smartsquares.util.Singleton;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {

    @Test
    public void playerAgainstTheComputerFromHomeToRetry() throws Exception {
        // A stored board size of 1 is expected to give a 4x4 board, as asserted once the activity
        // is built.
        prefs().edit().putInt("BOARD_SIZE", 1).putInt("COMPUTER_STRENGTH", 1).putString("NAME_1", "Anna").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), "Single player").performClick();
        // The home button only records a started intent; the single-player activity is then built
        // from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SinglePlayerActivity a = Robolectric.buildActivity(SinglePlayerActivity.class, intent).setup().get();
        assertEquals(4, a.getBoardElements().length);
        // Declines the dialog the game opens at start.
        click("No");
        a.findViewById(R.id.player_2_name).performClick();
        click("4");
        click("OK");
        assertEquals(4, Singleton.getComputerStrength(a));
        a.findViewById(R.id.player_1_name).performClick();
        ((TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Anna")).setText("Maximilian2000");
        click("OK");
        // The digits typed after the name are not kept: the stored preference and the label both
        // hold only the letters.
        assertEquals("Maximilian", prefs().getString("NAME_1", null));
        assertEquals("Maximilian", text(a, R.id.player_1_name));

        long start = System.currentTimeMillis();
        tap(a, 0, 0);
        for (int i = 0; i < 100 && !a.isOnClickBlocked(); i++)
            Thread.sleep(10);
        tap(a, 1, 1);
        assertEquals(a.getString(R.string.please_wait_computer_turn), message());
        // A tap during the computer's turn places no token and shows the wait message.
        assertEquals(0, token(a, 1, 1));
        playRound(a);
        // The computer's move took at least one second, counted from the first tap.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(1, tokens(a, 2));
        tap(a, 0, 0);
        assertEquals(a.getString(R.string.field_occupied), message());
        // Plays on until the computer has scored, so the undo below has a computer square to take
        // back.
        while (text(a, R.id.player_2_score).equals("0"))
            playRound(a);
        // undo takes back the computer's square and the move before; a tap on a taken cell is no move
        int tokens = tokens(a, 1);
        tap(a, 0, 0);
        a.findViewById(R.id.board_button_undo).performClick();
        // Both token counts fall by exactly one, the computer's score is back to 0, and player 1
        // moves again.
        assertEquals(tokens - 1, tokens(a, 1));
        assertEquals(tokens - 1, tokens(a, 2));
        assertEquals("0", text(a, R.id.player_2_score));
        assertEquals(1, a.getCurrentPlayer());

        while (tokens(a, 0) > 0)
            playRound(a);
        idle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_finish_view).getVisibility());
        // the computer's picks are partly random, so the outcome follows the scores shown
        String score1 = text(a, R.id.player_1_score), score2 = text(a, R.id.player_2_score);
        int result = Integer.compare(Integer.parseInt(score1), Integer.parseInt(score2));
        // For example 5:7 compares to -1 and gives the loss text, 7:5 gives 1 and victory, and
        // equal scores give the draw text.
        assertEquals(a.getString(result < 0 ? R.string.you_loose : result > 0 ? R.string.victory : R.string.drawn), text(a, R.id.finish_text_line1));
        assertEquals(score1 + ":" + score2, text(a, R.id.finish_text_line2));
        assertNotEquals("00:00", text(a, R.id.player_2_timer));
        assertTrue(((KonfettiView) a.findViewById(R.id.viewKonfetti)).isActive());

        a.findViewById(R.id.finish_retry_button).performClick();
        idle(3000);
        assertTrue(a.isFinishing());
        // Feeds the retry result back to MainActivity, which answers by starting a new
        // single-player game.
        shadowOf(main).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(SinglePlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
